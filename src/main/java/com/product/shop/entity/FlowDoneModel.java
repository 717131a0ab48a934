/*
 * Gathers payment, shipping, bonus, message and points choices and serializes them into one JSON
 * post body through makePostData.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowDoneModel implements Serializable {
	
	public int pay_id;
	public int shipping_id; 
	public int bonus_id = 0;     // 红包id
	public String postscript ;    // 留言
	public int integral = 0; //积分

	
  public JSONObject makePostData() throws JSONException{
  	
  	JSONObject obj = new JSONObject();
  	obj.put("pay_id", pay_id);
  	obj.put("shipping_id", shipping_id);
  	obj.put("bonus_id", bonus_id);
  	// postscript has no initializer, so it may be null; JSONObject.put with a null value removes
  	// the key instead of storing it.
  	obj.put("postscript", postscript);
  	obj.put("integral", integral);
  	// The three inv_ keys are always sent with fixed values, whatever the fields hold.
  	obj.put("inv_type", 0);//发票
  	obj.put("inv_content", "");//发票内容
  	obj.put("inv_payee", "");//发票抬头
  	
  	return obj;
  }
}

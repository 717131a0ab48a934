/*
 * Holds an order entry with goods details and back_money, read from a JSON object; the only
 * constructor takes JSON.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BackOrderModel implements Serializable {

	public int		  order_id      = 0 ;      
	public int 		  back_id       = 0;      
	public int        goods_id ;           
	public String     goods_name    = ""; 
	public String 	  status_back  = "";       
	public String	 order_sn	 ="";
	public String 	order_time="";
	public String goods_img="";
	public double 	  back_money;        
	
	public BackOrderModel(JSONObject json) throws JSONException {
		order_id         = json.optInt("order_id");       
		back_id         = json.optInt("back_id");        
		goods_id         = json.optInt("goods_id");       
		// optDouble gives NaN when back_money is missing, while the int fields fall back to 0 and
		// the strings to "", replacing the declared defaults.
		back_money = json.optDouble("back_money");        
		order_sn        = json.optString("order_sn");     
		goods_name         = json.optString("goods_name");        
		order_time         = json.optString("order_time");        
		goods_img         = json.optString("goods_img");        
		status_back         = json.optString("status_back");        
	}

}

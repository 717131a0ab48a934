/*
 * Holds one activity ticket record. The JSON constructor fills it from a server object, and
 * makePostData turns it back into a request body. The no-arg constructor keeps the declared
 * defaults so a new request can be built by hand. makePostData sends only part of the fields:
 * activity_id, country, status, saleman_name and activity_img are read but never sent, and the
 * ticket id goes out under the key ticket_id instead of activity_ticket_id.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActvityDetailModel implements Serializable{

	/**
	 * Has no initializer, so it starts at 0 like the other int fields.
	 */
	public int        activity_ticket_id;        
	public int 		  saleman_id         = 0;     
	public int        activity_id        = 0;     
	public int        country            = 0;     
	public int        province           = 0;     
	public int        city               = 0;     
	public int        district           = 0;     
	public String     address            = "";    
	public String     status             = "";    
	public String     mobile             = "";    
	public String     postscript         = "";    
	public String     activity_time      = "";    

	public String     saleman_name       = "";    
	public List<String> activity_img      = new ArrayList<String>();
	
	
	
	/**
	 * Builds a new object on each call from the current field values, with no checks, so whatever
	 * the fields hold is sent as it stands.
	 */
	public JSONObject makePostData() throws JSONException {

		JSONObject obj = new JSONObject();
		obj.put("saleman_id", saleman_id);        // → 导购ID
		obj.put("postscript", postscript);        // → 备注
		obj.put("mobile", mobile);  // → 手机号码
		obj.put("activity_time", activity_time);    // → 预计赴约日期
		obj.put("province", province);   // → 省份
		obj.put("city", city);       // → 城市
		obj.put("district", district);	// → 县区
		obj.put("address", address);   // → 详细收货地址
		obj.put("ticket_id", activity_ticket_id);   // → 票据id

		return obj;
	}
	
	


public ActvityDetailModel(){
	
	
}

	/**
	 * optString and optInt give an empty string or 0 for missing keys, so absent fields never
	 * throw; only the image loop below can fail.
	 */
	public ActvityDetailModel(JSONObject json) throws JSONException {
		status         = json.optString("status");        
		activity_ticket_id = json.optInt("activity_ticket_id");        
		saleman_id = json.optInt("saleman_id");        
		activity_id        = json.optInt("activity_id");        
		country            = json.optInt("country");     
		province           = json.optInt("province");     
		city               = json.optInt("city");     
		district           = json.optInt("district");     
		address            = json.optString("address");    
		mobile             = json.optString("mobile");    
		postscript         = json.optString("postscript");    
		activity_time      = json.optString("activity_time");    
		saleman_name       = json.optString("saleman_name");    

		// If the key is present but its value is null or not an array, optJSONArray returns null
		// and the image list stays empty.
		if (json.has("activity_img")) {
			JSONArray jsonImages = json.optJSONArray("activity_img");
			if (jsonImages != null) {
				for (int i = 0; i < jsonImages.length(); i++) {
					// Each element is expected to be a string; any other type fails this cast with
					// ClassCastException and ends construction.
					String image = (String) jsonImages.get(i);
					activity_img.add(image);
				}
			}
		}
	}

}

/*
 * Holds a shipping address that is created empty or parsed from a JSON object, then turned back
 * into a JSON post body by postData.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressModel implements Serializable {
	
	public int        id                  ;  
	public String     consignee            = "";         
	public int        country            ;
	public String     country_name         = ""; ; 
	public int        province           ;     
	public String     province_name       = ""; ;
	public int        city               ;     
	public String     city_name           = ""; 
	public int        district           ;     
	public String     district_name       = ""; 
	public String     mobile               = "";    
	public String     address             = ""; ; 
	public int       default_address ;//是否为默认地址 1,是，0，否
	
	/**
	 * Sets id to 0 and country to 1; the other ints stay 0 and the strings stay "".
	 */
	public AddressModel(){
		id = 0;
		country =1;
	}

	public AddressModel(JSONObject json) throws JSONException {
		consignee         = json.optString("consignee");        
		mobile = json.optString("mobile");        
		country_name        = json.optString("country_name");     
		address         = json.optString("address");        


		province_name         = json.optString("province_name");
		city_name         = json.optString("city_name");
		district_name         = json.optString("district_name");    
		id = json.optInt("id");        
		city        = json.optInt("city");     
		country           = json.optInt("country");     
		province               = json.optInt("province");     
		district            = json.optInt("district");     
		// Unlike the opt reads above, getInt throws JSONException when default_address is absent
		// or cannot be read as an int, so the whole constructor fails for such input.
		default_address         = json.getInt("default_address");     
	
	}
	
	/**
	 * Builds a new JSONObject from id, consignee, mobile, address and the four region ids; the
	 * *_name fields and default_address are not included.
	 */
	public JSONObject postData() throws JSONException {

		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("consignee", consignee);
		// The same mobile value is written under both the tel and mobile keys.
		obj.put("tel", mobile);
		obj.put("mobile", mobile);
		obj.put("address", address);
		obj.put("country", country);
		obj.put("province", province);
		obj.put("city", city);
		obj.put("district", district);

		return obj;
	}


	
}

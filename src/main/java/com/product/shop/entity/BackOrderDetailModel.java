/*
 * Parses one back-order detail from a JSON object into public fields. It also builds a list of
 * image strings and a list of BackReplay entries, each made from its own nested object. Instances
 * can only be created from JSON, since there is no no-arg constructor.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackOrderDetailModel implements Serializable {

	public int		  order_id      = 0 ;      
	public int 		  back_id       = 0;      
	public int        goods_id ;           
	public int        goods_number  = 0;         
	public String     goods_name    = ""; 
	public String 	  order_status  = "";       
	public String	 order_sn	 ="";
	public String 	order_time="";
	public String goods_img="";
	/**
	 * optDouble returns NaN when back_money is missing, so test with Double.isNaN rather than
	 * comparing to 0.
	 */
	public double 	  back_money;        
	
	public String 	  desc  ="";       
	public List<String> back_img   =new ArrayList<String>();

	public List<BackReplay> back_replay   =new ArrayList<BackReplay>();
	
	public BackOrderDetailModel(JSONObject json) throws JSONException {
		order_id         = json.optInt("order_id");       
		back_id         = json.optInt("back_id");        
		goods_id         = json.optInt("goods_id");       
		goods_number         = json.optInt("goods_number");       
		back_money = json.optDouble("back_money");        
		order_sn        = json.optString("order_sn");     
		desc         = json.optString("desc");        
		goods_name         = json.optString("goods_name");        
		order_time         = json.optString("order_time");        
		goods_img         = json.optString("goods_img");        
		order_status         = json.optString("order_status");        

		// The has() check and the null check together leave the list empty when the key is absent
		// or its value is not an array.
		if (json.has("back_img")) {
			JSONArray jsonImages = json.optJSONArray("back_img");
			if (jsonImages != null) {
				for (int i = 0; i < jsonImages.length(); i++) {
					String image = (String) jsonImages.get(i);
					back_img.add(image);
				}
			}
		}

		if (json.has("back_replay")) {
			JSONArray jsonReplays = json.optJSONArray("back_replay");
			if (jsonReplays != null) {
				for (int i = 0; i < jsonReplays.length(); i++) {
					// getJSONObject throws JSONException if an entry is not an object, and that
					// exception ends the outer constructor. Entries keep the array's order.
					BackReplay replay = new BackReplay(jsonReplays.getJSONObject(i));
					back_replay.add(replay);
				}
			}
		}


	}

	/**
	 * Static nested class, so it can be built without an outer instance. It keeps each entry's
	 * add_time and message, which are empty strings when missing.
	 */
	public static class BackReplay implements Serializable {


		public BackReplay (JSONObject json) throws JSONException {
			add_time         = json.optString("add_time");
			message      = json.optString("message");
		}


		public String		message = "" ;
		public String	add_time	 ="";
	}
}

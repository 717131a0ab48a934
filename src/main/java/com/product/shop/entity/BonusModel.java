/*
 * Holds one bonus record, created empty or parsed from a JSON object with matching keys.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusModel implements Serializable {
	
	public int        bonus_id            ;        
	public String     bonus_sn            = "";
	public String     type_name           = "";
	public double 	  type_money;
	/**
	 * The long dates and the string dates (use_enddate, use_startdate) are read from separate keys
	 * and are not kept in step.
	 */
	public long       use_end_date;
	public long       use_start_date;
	public String     use_enddate         = "";   
	public String     use_startdate       = "";   
	public String     bonus_decs          = "";      
	public int 		  order_id            = 0  ;
	public double     min_goods_amount;    
	
	public  BonusModel(){
		
		
	}

	/**
	 * Every read uses an opt method: a missing string becomes "", ints and longs 0, and
	 * min_goods_amount and type_money NaN, so absent keys never make parsing fail.
	 */
	public BonusModel(JSONObject json) throws JSONException {
		bonus_sn         = json.optString("bonus_sn");        
	type_name         = json.optString("type_name");       
	use_enddate        = json.optString("use_enddate");      
	use_startdate      = json.optString("use_startdate");      
	bonus_decs         = json.optString("bonus_decs");      
	bonus_id           = json.optInt("bonus_id");       
	order_id           = json.optInt("order_id");       
	min_goods_amount   = json.optDouble("min_goods_amount");    
	type_money         = json.optDouble("type_money");
		use_end_date    = json.optLong("use_end_date");
		use_start_date  = json.optLong("use_start_date");
	}

}

/*
 * Holds one activity ticket record, created empty through the no-argument constructor or filled
 * from a JSON object whose keys match the field names.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActvityTicketModel implements Serializable {
	
	public int        activity_ticket_id;         
	public int 		  activity_id    = 0;     
	public String     activity_ticket_sn = "";    
	public String     used_time          = "";    
	public String     type_name          = "";    
	public double 	  type_money;         
	public long       use_end_date      ;
	public long       use_start_date    ;
	/**
	 * use_startdate and use_enddate are read from their own string keys, apart from the numeric
	 * use_start_date and use_end_date; nothing here derives one from the other.
	 */
	public String     use_startdate      = "";    
	public String     use_enddate        = "";    
	public String     ticket_decs        = "";    
	public String     status             = "";    

	
	public ActvityTicketModel(){
		
		
	}

	/**
	 * Each field uses an opt read, so a missing key gives "" for strings, 0 for ints and longs,
	 * and NaN for type_money instead of throwing, replacing the field initializers.
	 */
	public ActvityTicketModel(JSONObject json) throws JSONException {
		activity_ticket_sn         = json.optString("activity_ticket_sn");       
		 type_name          = json.optString("type_name");       
		   used_time        =   json.optString("used_time");      
		 use_startdate      =   json.optString("use_startdate");      
		 use_enddate        =   json.optString("use_enddate");      
		 ticket_decs        =   json.optString("ticket_decs");      
		status              =   json.optString("status");       
		activity_ticket_id       =   json.optInt("activity_ticket_id");
		
		activity_id              =   json.optInt("activity_id");      
		 type_money         = json.optDouble("type_money");      
		  use_end_date        = json.optLong("use_end_date");      
		  use_start_date      = json.optLong("use_start_date");      
	
	}

}

/*
 * Holds one comment with author, content, create text and a numeric point, created empty or from
 * JSON.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentModel implements Serializable {
	
	public int        id            ;           
	public String     author    = ""       ; 
	public String     content    		= ""     ; 
	public String     create    	= "" 	 ; 
	public double 	  point ;       

	public CommentModel(){
		
		
	}
	
  public CommentModel(JSONObject json) throws JSONException{

	  author   = json.optString("author");
	  content = json.optString("content");
	  create   = json.optString("create");
	  id = json.optInt("id");
	  // point becomes NaN when its key is missing, whereas id falls back to 0 and the strings to
	  // "".
	  point = json.optDouble("point");
	  
  }
	

}

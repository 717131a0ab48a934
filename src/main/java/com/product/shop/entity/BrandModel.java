/*
 * Holds one brand, built only from a JSON object.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandModel implements Serializable {
  public int    brand_id;
  public String brand_name;
  public String brand_img;
  public String brand_logo;
  public String brand_desc;
  
  public BrandModel(JSONObject json) throws JSONException{
  	brand_id = json.optInt("brand_id");
  	// The explicit "" fallbacks keep each string field non-null when its key is missing; brand_id
  	// falls back to 0.
  	brand_logo = json.optString("brand_logo", "");
  	brand_name = json.optString("brand_name", "");
  	brand_img = json.optString("brand_img", "");
  	brand_desc = json.optString("brand_desc", "");
  }
}

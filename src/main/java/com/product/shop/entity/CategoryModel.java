/*
 * Parses a category with its brands and subcategories from JSON. The category id and name come
 * from the camelCase keys catId and catName, while each child uses id, logo and name. Each brand
 * is parsed by BrandModel's JSON constructor. checkStatus is reset to 0 on every construction and
 * otherwise changes only through callers.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryModel implements Serializable {
  public List<BrandModel> brands;
  public List<SubCategoryModel> children;
	public int          cat_id;
	public String       cat_name;
	
	public int          flash_action;
	public String       flash_img;
	public String       flash_link;

	public int checkStatus;
  
  public CategoryModel(JSONObject json) throws JSONException{
  	cat_id = json.optInt("catId");
  	cat_name = json.optString("catName");
  	flash_action = json.optInt("flash_action");
  	flash_img = json.optString("flash_img");
  	flash_link = json.optString("flash_link");
  	
  	checkStatus = 0;
  	
  	// brands and children are never null after construction; each is empty when its key is absent.
  	brands = new ArrayList<BrandModel>();
  	if (json.has("brands")) {
  		JSONArray jsonBrands = json.optJSONArray("brands");
  		for (int i = 0; i < jsonBrands.length(); i++) {
  			BrandModel brand = new BrandModel(jsonBrands.getJSONObject(i));
  			brands.add(brand);
  		}
  	}  	
  	
  	children = new ArrayList<CategoryModel.SubCategoryModel>();
  	if (json.has("children")) {
  		JSONArray jsonChildren = json.optJSONArray("children");
  		for (int i = 0; i < jsonChildren.length(); i++) {
  			SubCategoryModel child = new SubCategoryModel(jsonChildren.getJSONObject(i));
  			children.add(child);
  		}
  	}
  }
  
  /**
   * Non-static inner class, so every instance holds a reference to its CategoryModel and must be
   * created through one. Serializing a child also serializes that outer category.
   */
  public class SubCategoryModel implements Serializable{
  	public int    subcat_id;
  	public String subcat_logo;
  	public String subcat_name;
  	
  	public SubCategoryModel(JSONObject json) throws JSONException{
  		subcat_id = json.optInt("id");
  		subcat_logo = json.optString("logo");
  		subcat_name = json.optString("name");
  	}
  }
}

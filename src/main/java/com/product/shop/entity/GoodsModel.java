/*
 * Represents one product's details parsed from a JSON object: ids, prices, counters, text, and
 * lists of pictures, property pairs and selectable specifications. The JSON constructor reads the
 * scalars with zero or empty defaults and then fills the three lists. Those lists are created at
 * declaration, so they are empty rather than null when keys are missing. Nested static classes
 * each parse one element of those lists, and SpecModel also offers a factory for a single fallback
 * spec.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsModel implements Serializable {

	public int supplier_id;
	public int goods_id;
	public int cat_id;
	public int brand_id;
	/**
	 * package_id and package_num are not read by either constructor, so they stay 0 unless
	 * assigned directly.
	 */
	public int package_id;
	public int package_num;
	
	public double market_price;
	public double shop_price;
	public boolean is_favourable = false;
	
	public int collected; //收藏
	public int goods_invertory; //库存
	public int sale_num; //销量
	public int comment_num;
	public double comment_point; //好评
	
	public String goods_name = "";
	public String brand_name = "";
	public String goods_desc = "";
	public ArrayList<PhotoModel> pictures = new ArrayList<PhotoModel>();
	public ArrayList<SpecModel> specs = new ArrayList<SpecModel>();
	
	public ArrayList<PropertiesModel> properties = new ArrayList<PropertiesModel>();

	public int getSupplier_id() {
		return supplier_id;
	}


	public void setSupplier_id(int supplier_id) {
		this.supplier_id = supplier_id;
	}


	public GoodsModel() {
		
	}
	
	public GoodsModel(JSONObject jsonObject) throws JSONException {
		this.supplier_id = jsonObject.optInt("supplier_id", 0);
	    this.goods_id = jsonObject.optInt("goods_id", 0);
	    this.cat_id = jsonObject.optInt("cat_id", 0);
	    this.brand_id = jsonObject.optInt("brand_id", 0);
	    this.market_price = jsonObject.optDouble("market_price", 0);
	    this.shop_price = jsonObject.optDouble("shop_price", 0);
	    // With no default given, optBoolean returns false for a missing or non-boolean value.
	    this.is_favourable = jsonObject.optBoolean("is_favourable");
	    this.collected = jsonObject.optInt("collected", 0);
	    // The inventory count is read from the goods_number key, not from a key matching the field
	    // name.
	    this.goods_invertory = jsonObject.optInt("goods_number", 0);
	    this.sale_num = jsonObject.optInt("sale_num", 0);
	    this.comment_num = jsonObject.optInt("comment_num", 0);
	    this.comment_point = jsonObject.optDouble("comment_point", 0);
	    this.goods_name = jsonObject.optString("goods_name");
	    this.brand_name = jsonObject.optString("brand_name");
	    this.goods_desc = jsonObject.optString("goods_desc");
	    
	    if (jsonObject.has("pictures")) {
	    	JSONArray array = jsonObject.optJSONArray("pictures");
	    	for (int i = 0; i < array.length(); i++) {
	    		PhotoModel model = new PhotoModel(array.getJSONObject(i));
	    		pictures.add(model);
	    	}
	    }
	    
	    if (jsonObject.has("properties")) {
	    	JSONArray array = jsonObject.optJSONArray("properties");
	    	for (int i = 0; i < array.length(); i++) {
	    		PropertiesModel model = new PropertiesModel(array.getJSONObject(i));
	    		properties.add(model);
	    	}
	    }
	    
	    // The specification array holds groups; each group object carries its options under the
	    // key value, and each option becomes one SpecModel.
	    if (jsonObject.has("specification")) {
	    	JSONArray array = jsonObject.optJSONArray("specification");
	    	// An empty specification array adds nothing, leaving specs empty.
	    	if (array.length() > 0) {
	    		// only the first specification group is used
		    	JSONArray array2 = array.getJSONObject(0).optJSONArray("value");
		    	for (int i = 0; i < array2.length(); i++) {
		    		SpecModel model = new SpecModel(array2.getJSONObject(i));
		    		specs.add(model);
		    	}
	    	}
	    	
	    }
	    
	}
	
	
    public static class PropertiesModel implements Serializable {
    	public String value;
    	public String name;
    	
    	public PropertiesModel(JSONObject jsonObject) throws JSONException {
    		this.value = jsonObject.optString("value");
    		this.name = jsonObject.optString("name");
    	}
    	
    }
    
    public static class SpecModel implements Serializable {
    	public int id;
    	public String label;
    	public int invertory;
    	
    	public SpecModel() {
    		
    	}
    	
    	/**
    	 * Reads the key spelled invertory; missing keys give 0 or an empty string.
    	 */
    	public SpecModel(JSONObject jsonObject) throws JSONException {
    		this.id = jsonObject.optInt("id");
    		this.invertory = jsonObject.optInt("invertory");
    		this.label = jsonObject.optString("label");
    	}
    	
    	/**
    	 * Creates a spec with id 0, a fixed label and the given stock; for example, defalutSpec(5)
    	 * yields an option whose invertory is 5. It is not added to specs here.
    	 */
    	public static SpecModel defalutSpec(int invertory) {
    		SpecModel model = new SpecModel();
    		model.id = 0;
    		model.label = "默认";
    		model.invertory = invertory;
    		return model;
    	}
    	
    }

    /**
     * Holds the three image strings read from thumb, goods and original, each empty when missing.
     */
    public static class PhotoModel implements Serializable {
    	public String thumb;
    	public String goods;
    	public String original;
    	
    	public PhotoModel(JSONObject jsonObject) throws JSONException {
    		this.thumb = jsonObject.optString("thumb");
    		this.goods = jsonObject.optString("goods");
    		this.original = jsonObject.optString("original");
    	}
    	
    }

	
	
}

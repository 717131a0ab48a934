/*
 * Holds one name-value string pair, built either directly from two strings or from a JSON object,
 * where missing keys become empty strings.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KVModel implements Serializable {

	//name 和 value字段
	
	public String name = "";
	public String value = "";

	
	public KVModel(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	
	public KVModel(JSONObject jsonObject) throws JSONException {
		
		this.name = jsonObject.optString("name");
		this.value = jsonObject.optString("value");

	}

}

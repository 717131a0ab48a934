/*
 * Holds one record parsed from JSON: change_time and change_desc as strings, empty when missing,
 * and pay_points as an int, 0 when missing.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分变动
 */
public class IntegralChangeModel implements Serializable {

	public String change_time = "";
	public String change_desc = "";
	public int pay_points;

	public IntegralChangeModel(JSONObject jsonObject) throws JSONException {
		change_time = jsonObject.optString("change_time");
		change_desc = jsonObject.optString("change_desc");
		pay_points = jsonObject.optInt("pay_points");
	}

}

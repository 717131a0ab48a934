/*
 * Holds a salesperson's profile, filled from JSON by flat key-for-key reads with no nesting or
 * validation.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SalemanModel implements Serializable {

    public int saleman_id;
    public int city;
    public int province;
    public int order_num;
    public double score;
    public String saleman_name;
    public String province_name;
    public String city_name;
    public String mobile;
    public String head_img;

    /**
     * Leaves every field at its Java default: numbers are 0 and strings are null.
     */
    public SalemanModel() {

    }

    public SalemanModel(JSONObject json) throws JSONException {

        this.saleman_id = json.optInt("saleman_id");
        this.city = json.optInt("city");
        this.province = json.optInt("province");
        this.order_num = json.optInt("order_num");
        // A missing score becomes NaN rather than 0, unlike the integer fields, which default to
        // 0. Missing text fields become empty strings.
        this.score = json.optDouble("score");
        this.saleman_name = json.optString("saleman_name");
        this.province_name = json.optString("province_name");
        this.city_name = json.optString("city_name");
        this.mobile = json.optString("mobile");
        this.head_img = json.optString("head_img");
    }
}

package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** A customer the user brought in (signed up with the user's referral code). */
public class CustomersData implements Serializable {

    public int user_id;
    public String user_name = "";

    public CustomersData(JSONObject json) throws JSONException {
        user_id = json.optInt("user_id");
        user_name = json.optString("user_name");
    }
}

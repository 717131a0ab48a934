/*
 * Holds the fields of one order's detail view. They are filled one by one through the no-argument
 * constructor, or all at once from a JSON object whose keys mostly match the field names. Being
 * Serializable, an instance can be passed whole wherever Java serialization is used.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailModel implements Serializable{
    public String order_status;
    public String order_time;
    public double coupon_fee;
    public double deposit;
    public int district;
    public String address;
    public int shipping_status_code;
    public String mobile;
    public String consignee;
    public String formated_add_time;
    public String formated_order_amount;
    public String formated_shipping_fee;
    public String pay_name;
    public String order_sn;
    public int order_id;
    public String pay_status;
    public String shipping_status;
    public String postscript;
    public double should_pay;
    public double coupon_value;
    public double order_amount;
    public double goods_amount;
    public String pay_code;
    public String shipping_name;
    public int pay_status_code;
    public int city;
    public int province;
    /**
     * Starts as an empty string rather than null, and the JSON constructor keeps that by passing
     * "" as the fallback.
     */
    public String extension_code="";

    public OrderDetailModel(){

    }

    /**
     * Each opt call returns a fallback instead of throwing when a key is missing: "" for strings
     * and 0 for ints. Doubles read without a default fall back to NaN, so a missing should_pay or
     * coupon_fee leaves NaN rather than 0.
     */
    public OrderDetailModel(JSONObject json) throws JSONException{
        this.order_status = json.optString("order_status");
        this.order_time = json.optString("order_time");
        this.coupon_fee = json.optDouble("coupon_fee");
        // Unlike the other amounts, deposit falls back to 0 when the key is absent.
        this.deposit = json.optDouble("deposit",0);
        this.district = json.optInt("district");
        this.province = json.optInt("province");
        this.address = json.optString("address");
        this.city = json.optInt("city");
        this.shipping_status_code = json.optInt("shipping_status_code");
        // The phone number arrives under the "tel" key, not "mobile".
        this.mobile = json.optString("tel");
        this.consignee = json.optString("consignee");
        this.formated_add_time = json.optString("formated_add_time");
        this.formated_order_amount = json.optString("formated_order_amount");
        this.formated_shipping_fee = json.optString("formated_shipping_fee");
        this.pay_name = json.optString("pay_name");
        this.order_sn = json.optString("order_sn");
        this.order_id = json.optInt("order_id");
        this.pay_status = json.optString("pay_status");
        this.shipping_status = json.optString("shipping_status");
        this.postscript = json.optString("postscript");
        this.should_pay = json.optDouble("should_pay");
        this.coupon_value = json.optDouble("coupon_value");
        this.order_amount = json.optDouble("order_amount");
        this.goods_amount = json.optDouble("goods_amount");
        this.pay_code = json.optString("pay_code");
        this.extension_code = json.optString("extension_code","");
    }
}

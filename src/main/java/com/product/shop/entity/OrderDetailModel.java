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
    public String extension_code="";

    public OrderDetailModel(){

    }

    public OrderDetailModel(JSONObject jsonComments) throws JSONException{
        this.order_status = jsonComments.optString("order_status");
        this.order_time = jsonComments.optString("order_time");
        this.coupon_fee = jsonComments.optDouble("coupon_fee");
        this.deposit = jsonComments.optDouble("deposit",0);
        this.district = jsonComments.optInt("district");
        this.province = jsonComments.optInt("province");
        this.address = jsonComments.optString("address");
        this.city = jsonComments.optInt("city");
        this.shipping_status_code = jsonComments.optInt("shipping_status_code");
        this.mobile = jsonComments.optString("tel");
        this.consignee = jsonComments.optString("consignee");
        this.formated_add_time = jsonComments.optString("formated_add_time");
        this.formated_order_amount = jsonComments.optString("formated_order_amount");
        this.formated_shipping_fee = jsonComments.optString("formated_shipping_fee");
        this.pay_name = jsonComments.optString("pay_name");
        this.order_sn = jsonComments.optString("order_sn");
        this.order_id = jsonComments.optInt("order_id");
        this.pay_status = jsonComments.optString("pay_status");
        this.shipping_status = jsonComments.optString("shipping_status");
        this.postscript = jsonComments.optString("postscript");
        this.should_pay = jsonComments.optDouble("should_pay");
        this.coupon_value = jsonComments.optDouble("coupon_value");
        this.order_amount = jsonComments.optDouble("order_amount");
        this.goods_amount = jsonComments.optDouble("goods_amount");
        this.pay_code = jsonComments.optString("pay_code");
        this.extension_code = jsonComments.optString("extension_code","");
    }
}

/*
 * Builds an order-list entry from JSON. Top-level fields give the status, fees and id, the nested
 * order_info object gives the payment data, and each element of goods_list becomes one CartModel.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel  implements Serializable{
    public String order_status;
    public String order_time;
    public double shipping_fee;
    public double total_fee;
    public int shipping_status;
    public int pay_status;
    public String order_sn;
    public int order_id;
    public double order_amount;
    public String pay_code;
    public boolean online_pay;

    public List<CartModel> goods_list;

    public OrderModel(){

    }

    public OrderModel(JSONObject json) throws JSONException{
        this.order_status = json.optString("order_status");
        this.order_time = json.optString("order_time");
        // The shipping fee is parsed from the formated_shipping_fee key, and a value there that is
        // not numeric yields NaN.
        this.shipping_fee = json.optDouble("formated_shipping_fee");
        this.total_fee = json.optDouble("total_fee");
        this.shipping_status = json.optInt("shipping_status");
        this.pay_status = json.optInt("pay_status");
        this.order_sn = json.optString("order_sn");
        this.order_id = json.optInt("order_id");

        if(json.has("order_info")){
            JSONObject jsonOrderInfo = json.optJSONObject("order_info");
            this.order_amount = jsonOrderInfo.optDouble("order_amount");
            this.pay_code = jsonOrderInfo.optString("pay_code");
            // Only the exact code "cod" marks an order as not paid online. When order_info is
            // absent, pay_code stays null and online_pay keeps its default of false.
            this.online_pay = !this.pay_code.equals("cod");
        }


        // The list is created even when goods_list is missing, so callers get an empty list rather
        // than null.
        goods_list = new ArrayList<CartModel>();
        if(json.has("goods_list")){
            JSONArray jsonCarts = json.optJSONArray("goods_list");
            for(int index=0;index<jsonCarts.length();++index){
                CartModel rec = new CartModel(jsonCarts.getJSONObject(index));
                this.goods_list.add(rec);
            }
        }
    }

}

/*
 * Builds a pre-sale activity record from a JSON object and formats its price, deposit and status
 * for display. The constructor reads every field once, and the getters only read them back.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PreSaleModel implements Serializable {
    public int act_count;
    public int act_id;
    public int goods_id;
    public int cur_status;
    public int daysleft;
    public int restrict_amount;
    public int is_finished;
    public int total_goods;
    public int total_order;
    public double deposit;
    public double cur_price;
    public String act_name;
    public String activity_img;
    public String end_time;
    public String start_time;
    public String deliver_goods;
    public String act_desc;

    public PreSaleModel(JSONObject json ) throws JSONException {
        act_count = json.optInt("act_count");
        act_id = json.optInt("act_id");
        goods_id = json.optInt("goods_id");
        // The status code comes from the key "status", not "cur_status". A missing key gives 0,
        // which getStatus shows as the not-started label.
        cur_status = json.optInt("status");
        daysleft = json.optInt("daysleft");
        restrict_amount = json.optInt("restrict_amount");
        is_finished = json.optInt("is_finished");
        total_goods = json.optInt("total_goods");
        total_order = json.optInt("total_order");
        // optDouble yields NaN for a missing or non-numeric value, so getDeposit and getPrice
        // would then print "￥NaN".
        deposit = json.optDouble("deposit");
        cur_price = json.optDouble("cur_price");
        act_name = json.optString("act_name");
        activity_img = json.optString("activity_img");
        end_time = json.optString("end_time");
        start_time = json.optString("start_time");
        deliver_goods = json.optString("deliver_goods");
        act_desc = json.optString("act_desc");
    }

    /**
     * Always shows two decimals; for example, 12.5 becomes "￥12.50".
     */
    public String getPrice(){
        return String.format("￥%.2f",cur_price);
    }

    public String getDeposit(){
        return String.format("￥%.2f",deposit);
    }

    /**
     * Maps codes 0, 1 and 2 to fixed labels; any other code returns an empty string.
     */
    public String getStatus(){
        String status = "";
        if(cur_status==0){
            status = "未开始";
        }else if(cur_status==1){
            status = "进行中";
        }else if(cur_status==2){
            status = "已结束";
        }
        return status;
    }

}

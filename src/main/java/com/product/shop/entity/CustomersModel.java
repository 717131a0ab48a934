/*
 * Wraps a list of CustomersData entries parsed from the user_list array of a JSON object. Only the
 * list is read from JSON; affiliate_count and total stay 0 unless set through their setters. The
 * list starts empty, so a missing user_list leaves it empty.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomersModel implements Serializable {

    private List<CustomersData> user_list = new ArrayList<CustomersData>(); // 下线列表
    private int affiliate_count ;               //下线人数
    private int total    ;

    public List<CustomersData> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<CustomersData> user_list) {
        this.user_list = user_list;
    }

    public int getAffiliate_count() {
        return affiliate_count;
    }

    public void setAffiliate_count(int affiliate_count) {
        this.affiliate_count = affiliate_count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public CustomersModel(JSONObject json) throws JSONException {
        if(json.has("user_list")){
            JSONArray jsonUsers = json.optJSONArray("user_list");
            // Each entry must be a JSON object. It is parsed by CustomersData's constructor and
            // added in array order.
            for (int i = 0; i < jsonUsers.length(); i++) {
                CustomersData user = new CustomersData(jsonUsers.getJSONObject(i));
                user_list.add(user);
            }
        }
    }


}

/*
 * Turns a JSON package entry into a bundle of SimpleGoodModel items with its price and quantity,
 * and formats its two money fields for display.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageModel implements Serializable {

    public String package_name;
    public String package_desc;
    public double package_price;
    public double subtotal;
    public int package_id;
    public int package_number;
    public String package_img;

    public List<SimpleGoodModel> goods_list;

    public PackageModel(JSONObject json) throws JSONException{
        goods_list = new ArrayList<SimpleGoodModel>();

        this.package_desc = json.optString("package_desc");
        // The name, id and image come from act_ and activity_ keys, and a missing image becomes
        // "".
        this.package_name = json.optString("act_name");
        this.package_img = json.optString("activity_img","");
        this.package_price = json.optDouble("package_price");
        this.subtotal = json.optDouble("subtotal");
        this.package_id = json.optInt("act_id");
        this.package_number = json.optInt("package_number");

        // goods_list is already an empty list, so a package without this key simply has no items.
        if(json.has("goods_list")){
            JSONArray jsonGood = json.optJSONArray("goods_list");
            for(int index=0;index<jsonGood.length();++index){
                SimpleGoodModel rec = new SimpleGoodModel(jsonGood.getJSONObject(index));
                this.goods_list.add(rec);
            }
        }

    }

    /**
     * Adds the yuan sign and rounds to two decimals, so 12.5 becomes "￥12.50". The decimal
     * separator follows the default locale.
     */
    public String getPackagePrice(){
        return String.format("￥%.2f",this.package_price);
    }

    public String getPackageTotalPrice(){
        return  String.format("￥%.2f",this.subtotal);
    }

}

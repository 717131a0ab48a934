/*
 * Parses a timed flash-sale activity and its goods from JSON. The outer constructor reads the
 * activity fields, then builds one inner goods record per element of "goods_list", in array order.
 * Each goods record resolves alternative key names for its id, price and image, and formats price
 * and sales count for display.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondBuyModel implements Serializable {
    public int act_id;
    public String act_name;
    public int status;
    public String start_time;
    public String end_time;

    public List<SecondBuyGoodModel> goods_list;

    /**
     * Leaves goods_list null; only the JSON constructor creates the list.
     */
    public SecondBuyModel(){
    }

    public SecondBuyModel(JSONObject json) throws JSONException {
        this.act_id = json.optInt("act_id");
        this.act_name = json.optString("act_name");
        // Created before the "goods_list" check, so an activity without goods gets an empty list
        // rather than null.
        this.goods_list =  new ArrayList<SecondBuyGoodModel>();
        this.start_time = json.optString("start_time");
        this.end_time = json.optString("end_time","");
        this.status =  json.optInt("status");
        if(json.has("goods_list")){
            JSONArray jsonGoodArray = json.optJSONArray("goods_list");
            for(int index=0;index<jsonGoodArray.length();++index){
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // parsing of the whole activity.
                SecondBuyGoodModel rec = new SecondBuyGoodModel(jsonGoodArray.getJSONObject(index));
                this.goods_list.add(rec);
            }
        }
    }

    /**
     * This is a non-static inner class, so it can only be created with an enclosing SecondBuyModel
     * instance, as the outer constructor does.
     */
    public class SecondBuyGoodModel  implements Serializable{
        public int goods_id;
        public int favourable_number;
        public int limit_number;
        public int goods_attr_id;
        public double market_price;
        public double shop_price;
        public String goods_name ="";
        public String goods_thumb = "";
        public int has_sale;
        public int  salesnum;

        public SecondBuyGoodModel(JSONObject json) throws JSONException{
            this.goods_id = json.optInt("id");
            // "id" wins; "goods_id" is used only when "id" is absent or 0.
            if(this.goods_id==0){
                this.goods_id = json.optInt("goods_id");
            }
            this.favourable_number = json.optInt("favourable_number");
            this.limit_number = json.optInt("limit_number");
            this.market_price = json.optDouble("market_price");
            this.goods_attr_id = json.optInt("goods_attr_id");
            this.shop_price = json.optDouble("shop_price");
            // A present "favourable_price" replaces "shop_price", so getPrice shows the discounted
            // price.
            if(json.has("favourable_price")){
                this.shop_price = json.optDouble("favourable_price");
            }
            this.goods_name  = json.optString("goods_name");
            this.has_sale  = json.optInt("has_sale",0);
            this.salesnum  = json.optInt("salesnum",0);
            // Later checks override earlier ones, giving the priority order image, img,
            // goods_thumb, thumb. For example, with both "thumb" and "img" present, the img value
            // is kept. With none present, the field stays "".
            if(json.has("thumb")){
                this.goods_thumb = json.optString("thumb");
            }
            if(json.has("goods_thumb")){
                this.goods_thumb = json.optString("goods_thumb");
            }
            if(json.has("img")){
                this.goods_thumb = json.optString("img");
            }
            if(json.has("image")){
                this.goods_thumb = json.optString("image");
            }
        }

        public String getPrice(){
            return String.format("￥%.2f",this.shop_price);
        }

        public String getImage(){
            return this.goods_thumb;
        }

        public String getSaleNum(){
            return String.format("已销售%d件",this.salesnum);
        }
    }
}

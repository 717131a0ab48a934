/*
 * Parses a goods list entry from JSON, resolving alternative key names for id, price and image,
 * and formats its values as display strings.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleGoodModel implements Serializable {
    public int goods_id;
    public double shop_price;
    public double market_price;
    public String goods_name ="";
    public int sale_num;
    public String goods_thumb = "";
    public int brand_id;
    public int goods_number;
    public KVModel goods_attr;

    public SimpleGoodModel(JSONObject json) throws JSONException {
        this.goods_id = json.optInt("id");
        // Falls back to "goods_id" only when "id" is missing or 0.
        if(this.goods_id==0){
            this.goods_id = json.optInt("goods_id");
        }
        this.sale_num  = json.optInt("salesnum");
        this.brand_id  = json.optInt("brand_id");
        this.goods_number  = json.optInt("goods_number");
        this.shop_price = json.optDouble("shop_price");
        // A present "rank_price" overrides "shop_price". A missing price leaves NaN, which
        // getPrice shows as "￥NaN".
        if(json.has("rank_price")){
            this.shop_price = json.optDouble("rank_price");
        }
        this.market_price = json.optDouble("market_price");
        this.goods_name  = json.optString("goods_name");
        // Each later key overrides the earlier ones, so image beats img, which beats goods_thumb,
        // which beats thumb. With none present, the thumbnail stays "".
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

        // Only the first attribute in the array is kept. An empty or non-array value gets a fixed
        // default pair, and an absent key leaves goods_attr null.
        if(json.has("goods_attr")){
            JSONArray jsonGoodsAttr = json.optJSONArray("goods_attr");
            if(jsonGoodsAttr!=null&&jsonGoodsAttr.length()>=1){
                this.goods_attr = new KVModel(jsonGoodsAttr.getJSONObject(0));
            } else{
                this.goods_attr = new KVModel("类别","默认");
            }
        }
    }

    public String getName(){
        return this.goods_name;
    }

    public String getPrice(){
       return String.format("￥%.2f",this.shop_price);
    }

    public String getMarketPrice(){
        return String.format("￥%.2f",this.market_price);
    }


    public String getImage(){
        return this.goods_thumb;
    }



    /**
     * For example, sale_num 3 gives "已销售3件"; the count comes from the "salesnum" key.
     */
    public String getSaleNum(){
        return String.format("已销售%d件",this.sale_num);
    }

    public String getGoodNumber(){
        return String.format("%d",this.goods_number);
    }
}

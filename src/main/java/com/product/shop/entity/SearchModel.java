/*
 * Collects search filters and turns them into the JSON body for a search request.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchModel implements Serializable {

    public String keywords;
    public int category_id;
    public int brand_id;
    public int price_range;

    public SearchModel(){
        keywords = "";
        category_id = 0;
        brand_id = 0;
    }

    /**
     * Writes only keywords, category id and brand id. With untouched defaults, that is an empty
     * keyword and two zero ids.
     */
    public JSONObject makePostData() throws JSONException{
        JSONObject json = new JSONObject();
        json.put("keywords",this.keywords);
        json.put("category_id",this.category_id);
        json.put("brand_id",this.brand_id);
        return json;
    }

}

/*
 * Holds a title and link read from JSON. Missing keys become empty strings, while the no-argument
 * constructor leaves both fields null.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionModel implements Serializable {

    public String title;
    public String url;

    public QuestionModel(){

    }

    public QuestionModel(JSONObject json)throws  JSONException{
        this.title = json.optString("title");
        this.url = json.optString("url");

    }

}

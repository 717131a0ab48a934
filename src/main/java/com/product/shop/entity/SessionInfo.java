/*
 * Holds a login session read from JSON. Each missing key falls back to an empty string or, for
 * is_validated, to 0.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class SessionInfo implements Serializable {

    public int is_validated;
    public String password;
    public String sessionId;
    public String userId;
    public String username;

    /**
     * Leaves all strings null and is_validated at 0.
     */
    public SessionInfo(){

    }

    public SessionInfo(JSONObject json){
        this.userId = json.optString("userId","");
        this.username = json.optString("username","");
        this.sessionId = json.optString("sessionId","");
        this.password = json.optString("password","");
        this.is_validated = json.optInt("is_validated",0);
    }

}

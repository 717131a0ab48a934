/*
 * Holds a province id and name pair, set once through the constructor.
 */
package com.product.shop.entity;

public class ProvinceModel {

    public int ProvinceID;
    public String ProvinceName;
    public ProvinceModel(int id,String name){
        this.ProvinceID = id;
        this.ProvinceName = name;
    }
}

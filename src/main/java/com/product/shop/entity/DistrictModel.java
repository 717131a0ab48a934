/*
 * Plain district entry; the constructor leaves CityID at 0 until set directly.
 */
package com.product.shop.entity;

public class DistrictModel{

  public int   DistrictID;
  public String DistrictName;
  public int          CityID;
  
  public DistrictModel(int id, String name){
  	DistrictID = id;
  	DistrictName = name;
  }
}

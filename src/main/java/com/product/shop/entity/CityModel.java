/*
 * Plain city entry; the constructor leaves ProvinceID at 0 until assigned.
 */
package com.product.shop.entity;

public class CityModel{

  public int   CityID;
  public String CityName;
  public int          ProvinceID;
  
  public CityModel(int id, String name){
  	CityID = id;
  	CityName = name;
  }
  
}

/*
 * Groups one seller's cart items with that seller's freight and free-shipping figures. The JSON
 * constructor reads the seller fields with fallbacks and builds a CartModel for each goods_list
 * entry. The no-arg constructor and the setters build the same shape by hand. default_money,
 * choose, type, pack_bonus, packpack_discount and pack_integral are never read from JSON, so
 * callers set them after parsing. pack_integral is public and also has accessors.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardForSupplierModel implements Serializable {
    

    private int                    supplier_id;              // 卖家id
    private int                    supplier_type  ;            //卖家类型
    private String                 supplier_name;            //卖家名称
    private int                    goods_count    ;             //卖家单品数量
    private double                 goods_price;               //单品总价格
    /**
     * Not filled by the JSON constructor; the JSON key default_money goes into local_freight
     * instead.
     */
    private double                 default_money;
    private double                 foreign_freight;           // 外邦运费
    private double                 local_freight;             //本地运费
    private double                 free_money;                //商家设置的包邮门槛
    private boolean                 choose;                    //是否选择店铺商品
    /**
     * Starts as an empty list, so both constructors give a usable list when there is no
     * goods_list.
     */
    private List<CartModel> goodsList = new ArrayList<CartModel>(); //商品列表
    public  double                  pack_integral=0;             //套装积分
    private boolean                 type=false;              //是否为套装商品
    private double                  pack_bonus;              //套装红包
    private double                  packpack_discount;      //单品折扣
  
    /**
     * Leaves numbers at 0, booleans false, supplier_name null and goodsList empty.
     */
    public CardForSupplierModel (){


    }


    public double getPackpack_discount() {
        return packpack_discount;
    }

    public void setPackpack_discount(double packpack_discount) {
        this.packpack_discount = packpack_discount;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public double getPack_bonus() {
        return pack_bonus;
    }

    public void setPack_bonus(double pack_bonus) {
        this.pack_bonus = pack_bonus;
    }

    public double getPack_integral() {
        return pack_integral;
    }

    public void setPack_integral(double pack_integral) {
        this.pack_integral = pack_integral;
    }

    public int getSupplier_id() {
        return supplier_id;
    }



    public void setSupplier_id(int supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public int getSupplier_type() {
        return supplier_type;
    }

    public void setSupplier_type(int supplier_type) {
        this.supplier_type = supplier_type;
    }

    public int getGoods_count() {
        return goods_count;
    }

    public void setGoods_count(int goods_count) {
        this.goods_count = goods_count;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public double getDefault_money() {
        return default_money;
    }

    public void setDefault_money(double default_money) {
        this.default_money = default_money;
    }

    public double getForeign_freight() {
        return foreign_freight;
    }

    public void setForeign_freight(double foreign_freight) {
        this.foreign_freight = foreign_freight;
    }

    public double getLocal_freight() {
        return local_freight;
    }

    public void setLocal_freight(double local_freight) {
        this.local_freight = local_freight;
    }

    public double getFree_money() {
        return free_money;
    }

    public void setFree_money(double free_money) {
        this.free_money = free_money;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    /**
     * Returns the live list, so adding or removing through it changes this model.
     */
    public List<CartModel> getGoodsList() {
        return goodsList;
    }

    /**
     * Replaces the list reference; the old list is no longer held.
     */
    public void setGoodsList(List<CartModel> goodsList) {
        this.goodsList = goodsList;
    }




    public CardForSupplierModel(JSONObject json) throws JSONException {

        this.supplier_id     = json.optInt("supplier_id",0);
        // The fallbacks apply when a key is absent. For example, {"supplier_id":3} gives
        // supplier_name 自营, supplier_type 0, goods_count 1, goods_price 0, local_freight 5,
        // foreign_freight 15 and free_money NaN.
        this.supplier_name   = json.optString("supplier_name","自营");
        this.supplier_type   = json.optInt("supplier_type",0);
        this.goods_count     = json.optInt("goods_count",1);
        this.goods_price     = json.optDouble("goods_price",0);
        // The JSON key names differ from the field names: default_money fills local_freight and
        // default_money_other fills foreign_freight.
        this.local_freight   = json.optDouble("default_money",5);
        this.foreign_freight = json.optDouble("default_money_other",15);
        // Has no fallback, so a missing key gives NaN, unlike the other money fields here.
        this.free_money      = json.optDouble("free_money");
        if(json.has("goods_list")){
            JSONArray jsonGoods = json.optJSONArray("goods_list");
            // Each entry must be a JSON object. It is parsed by CartModel's JSON constructor and
            // added in array order.
            for (int i = 0; i < jsonGoods.length(); i++) {
                CartModel goods = new CartModel(jsonGoods.getJSONObject(i));
                goodsList.add(goods);
            }
        }
    }


}

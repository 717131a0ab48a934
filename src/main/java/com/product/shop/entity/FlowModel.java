/*
 * Holds a checkout summary parsed from one JSON response: totals, point rules, the consignee
 * address, and four lists of goods groups, shipping options, bonuses and payment methods. The JSON
 * constructor reads the scalars with defaults and builds the address only when a consignee key
 * exists. It then fills each list element by element through the matching model's JSON
 * constructor. The lists are always created there, so a key absent from the response leaves an
 * empty list rather than null. The no-argument constructor sets nothing, leaving all lists and the
 * address null.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowModel implements Serializable {
	public double total_price; //实付金额
	public double shopping_fee;
    public List<CardForSupplierModel> goods_list; //购物车列表
    
    public List<ShippingModel> shipping_list;
    public List<BonusModel> bonus_list; //红包列表
    public List<PaymentModel> payment_list; //支付方式列表
	public AddressModel consignee; //收货地址
	public int allow_use_integral; //允许使用的积分
	public int order_max_integral;
	public int your_integral; //可用积分
	public int allow_use_bonus; //允许使用红包
    public double value_of_integral; //积分与价格之间换算比例
	public int extension_code; //销售类型
	

	public FlowModel() {
		
	}
	
     public FlowModel(JSONObject jsonObject) throws JSONException {
        
    	 this.total_price = jsonObject.optDouble("total_price", 0);
    	 this.shopping_fee = jsonObject.optDouble("shopping_fee", 0);
    	 this.allow_use_integral = jsonObject.optInt("allow_use_integral", 0);
    	 this.order_max_integral = jsonObject.optInt("order_max_integral", 0);
    	 this.your_integral = jsonObject.optInt("your_integral", 0);
    	 this.allow_use_bonus = jsonObject.optInt("allow_use_bonus", 0);
    	 this.extension_code = jsonObject.optInt("extension_code", 0);
    	 // Unlike the other numbers, this one has no explicit default, so org.json's optDouble
    	 // yields NaN when the key is missing or not numeric.
    	 this.value_of_integral = jsonObject.optDouble("value_of_integral");
    	 
    	 // consignee stays null when the key is absent; a present value that is not an object
    	 // makes getJSONObject throw JSONException.
    	 if (jsonObject.has("consignee")) {
    		 this.consignee = new AddressModel(jsonObject.getJSONObject("consignee"));
    	 }
    	 
    	 this.goods_list = new ArrayList<CardForSupplierModel>();
    	 this.shipping_list = new ArrayList<FlowModel.ShippingModel>();
    	 this.bonus_list = new ArrayList<BonusModel>();
    	 this.payment_list = new ArrayList<FlowModel.PaymentModel>();
    	 
    	 if (jsonObject.has("goods_list")) {
    		 JSONArray array = jsonObject.optJSONArray("goods_list");
    		 // Each array element must be a JSON object, otherwise getJSONObject throws and
    		 // construction stops partway through.
    		 for (int i = 0; i < array.length(); i++) {
    			 CardForSupplierModel model = new CardForSupplierModel(array.getJSONObject(i));
    			 goods_list.add(model);
    		 }
    	 }
    	 
    	 if (jsonObject.has("shipping_list")) {
    		 JSONArray array = jsonObject.optJSONArray("shipping_list");
    		 for (int i = 0; i < array.length(); i++) {
    			 ShippingModel model = new ShippingModel(array.getJSONObject(i));
    			 shipping_list.add(model);
    		 }
    	 }
    	 
    	 if (jsonObject.has("bonus_list")) {
    		 JSONArray array = jsonObject.optJSONArray("bonus_list");
    		 for (int i = 0; i < array.length(); i++) {
    			 BonusModel model = new BonusModel(array.getJSONObject(i));
    			 bonus_list.add(model);
    		 }
    	 }
    	 
    	 if (jsonObject.has("payment_list")) {
    		 JSONArray array = jsonObject.optJSONArray("payment_list");
    		 for (int i = 0; i < array.length(); i++) {
    			 PaymentModel model = new PaymentModel(array.getJSONObject(i));
    			 payment_list.add(model);
    		 }
    	 }
    	 
	}
     
    /**
     * As a non-static inner class, each instance needs an enclosing FlowModel, which the parsing
     * constructor supplies implicitly; missing keys give 0, empty strings, or NaN for the two
     * amounts.
     */
    public class ShippingModel implements Serializable{
    	 public int shipping_id;
    	 public String shipping_code;
    	 public String shipping_name;
    	 public double shipping_fee;
    	 public double free_money;
    	 public ShippingModel(JSONObject jsonObject) throws JSONException {
    		 this.shipping_id = jsonObject.optInt("shipping_id");
    		 this.shipping_code = jsonObject.optString("shipping_code");
    		 this.shipping_name = jsonObject.optString("shipping_name");
    		 this.shipping_fee = jsonObject.optDouble("shipping_fee");
    		 this.free_money = jsonObject.optDouble("free_money");
    	 }
    }
    
    /**
     * Static nested, so it can be built without a FlowModel; pay_fee is NaN when absent because no
     * default is passed.
     */
    public static class PaymentModel implements Serializable    {
    	public int pay_id;
    	public String pay_code;
    	public String pay_name;
    	public double pay_fee;
    	public PaymentModel(JSONObject jsonObject) throws JSONException {
    		this.pay_id = jsonObject.optInt("pay_id");
    		this.pay_code = jsonObject.optString("pay_code");
    		this.pay_name = jsonObject.optString("pay_name");
    		this.pay_fee = jsonObject.optDouble("pay_fee");
    	}
    	
    }

    
    
	
	
}

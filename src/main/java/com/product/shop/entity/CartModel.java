/*
 * Describes one cart line item: name, image, ids, quantity, stock, prices and one attribute, plus
 * two UI flags (selected and editing) that JSON never sets. The JSON constructor maps server keys
 * into the public fields. It takes the price from goods_price when present and otherwise from
 * shop_price, and reduces the goods_attr array to a single KVModel. CardForSupplierModel builds
 * one of these for each entry in its goods_list. Every field except the two flags is public and
 * also has a getter and a setter.
 */
package com.product.shop.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartModel implements Serializable {


	private boolean isEdtor ;//是否是编辑状态
	/**
	 * Protected, so subclasses can read the selection flag directly; it starts false and JSON
	 * parsing never changes it.
	 */
	protected boolean 		  isChoosed;               //是否选择商品

	public  String     goods_name    		= ""     ; //商品名称
	public  String     img    				= ""     ; //商品图片
	public  String     extension_code    	= "" 	 ; //商品类型
	public  int        rec_id       ;                  //购物车商品ID
	public  int		    goods_id 	 ;  //商品ID
	public  int		  goods_attr_id  	 ;  //商品属性
	public  int        goods_number        	 ;  //商品数量
	public  int        invertory        	 ;  //商品库存
	public  int		  extension_id  	 ;  //套装商品ID
	public  int        is_back = 0         	 ;  //是否支持退货 1是 0否
	public  int        comment_state        ;  //0 未评价 1 已评价
	public  double 	   market_price ; //市场价格
	public  double 	   shop_price  ;       //商品价格

	/**
	 * Never read from JSON; only the initializers and setters give these values.
	 */
	public int          package_id        = 0       ;  //套装 ID
	public int          package_num       = 0      ;   //最大购买数量

	/**
	 * Stays null when the JSON has no goods_attr key and after the no-arg constructor, so readers
	 * must check for null.
	 */
	public KVModel goods_attr;   //属性


	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public int getRec_id() {
		return rec_id;
	}

	public void setRec_id(int rec_id) {
		this.rec_id = rec_id;
	}

	public int getGoods_attr_id() {
		return goods_attr_id;
	}

	public void setGoods_attr_id(int goods_attr_id) {
		this.goods_attr_id = goods_attr_id;
	}

	public int getExtension_id() {
		return extension_id;
	}

	public void setExtension_id(int extension_id) {
		this.extension_id = extension_id;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public int getInvertory() {
		return invertory;
	}

	public void setInvertory(int invertory) {
		this.invertory = invertory;
	}

	public int getIs_back() {
		return is_back;
	}

	public void setIs_back(int is_back) {
		this.is_back = is_back;
	}

	public int getComment_state() {
		return comment_state;
	}

	public void setComment_state(int comment_state) {
		this.comment_state = comment_state;
	}

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getShop_price() {
		return shop_price;
	}

	public void setShop_price(double shop_price) {
		this.shop_price = shop_price;
	}

	public int getPackage_id() {
		return package_id;
	}

	public void setPackage_id(int package_id) {
		this.package_id = package_id;
	}

	public int getPackage_num() {
		return package_num;
	}

	public void setPackage_num(int package_num) {
		this.package_num = package_num;
	}

	public KVModel getGoods_attr() {
		return goods_attr;
	}

	public void setGoods_attr(KVModel goods_attr) {
		this.goods_attr = goods_attr;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getExtension_code() {
		return extension_code;
	}

	public void setExtension_code(String extension_code) {
		this.extension_code = extension_code;
	}

	public CartModel(){
		
		
	}
	
  public CartModel(JSONObject json) throws JSONException{

	  // These keys have no fallback, so a missing key gives 0.
	  rec_id  = json.optInt("rec_id");
	  goods_name = json.optString("goods_name");
	  extension_code   = json.optString("extension_code");
	  extension_id = json.optInt("extension_id");
	  goods_id = json.optInt("goods_id");
	  goods_attr_id = json.optInt("goods_attr_id",0);
	  invertory  = json.optInt("invertory",0);
	  goods_number = json.optInt("goods_number",0);
	  is_back = json.optInt("is_back",0);
	  comment_state = json.optInt("comment_state",0);
	  market_price = json.optDouble("market_price",0);
	  // For example, {"goods_price":12.5,"shop_price":10} gives 12.5, and without goods_price it
	  // gives 10. With neither key, optDouble returns NaN.
	  if(json.has("goods_price")){
		  shop_price = json.optDouble("goods_price");
	  }else {
		  shop_price = json.optDouble("shop_price");
	  }
	  img          = json.optString("img");
	  if(json.has("goods_attr")){
		  JSONArray array = json.optJSONArray("goods_attr");
		  // A null, non-array or empty goods_attr gets the placeholder pair 类别/默认. Otherwise only
		  // the first element is kept and the rest are ignored.
		  if (array==null || array.length()<1) {
			  goods_attr = new KVModel("类别", "默认");
		  }else {
			  // getJSONObject throws JSONException if the first element is not an object.
			  goods_attr = new KVModel(array.getJSONObject(0));
		  }
	  }
  }


	public boolean isChoosed() {
		return isChoosed;
	}

	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}


	public boolean isEdtor() {
		return isEdtor;
	}

	/**
	 * Named setIsEdtor rather than setEdtor, so it does not form a standard bean property pair
	 * with isEdtor.
	 */
	public void setIsEdtor(boolean isEdtor) {
		this.isEdtor = isEdtor;
	}
}

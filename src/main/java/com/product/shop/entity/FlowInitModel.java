/*
 * Builds the JSON request body for starting a checkout from a list of cart entries plus a flow
 * type and an activity id. Callers fill the three fields through the setters and then call
 * makePostData. That method copies the two ints to the top level and turns each CartModel into one
 * goods_list entry, whose shape depends on the entry's extension_code.
 */
package com.product.shop.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowInitModel {

	private List<CartModel> list;
	private int flow_type = 0; //购物流程类型
	private int extension_id; //活动id

	public List<CartModel> getList() {
		return list;
	}

	public void setList(List<CartModel> list) {
		this.list = list;
	}
	

	public int getFlow_type() {
		return flow_type;
	}

	public void setFlow_type(int flow_type) {
		this.flow_type = flow_type;
	}

	public int getExtension_id() {
		return extension_id;
	}

	public void setExtension_id(int extension_id) {
		this.extension_id = extension_id;
	}

	/**
	 * The list must be set before this call, because every entry is read in order; an empty list
	 * yields an empty goods_list array.
	 */
	public JSONObject makePostData() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("flow_type", flow_type);
		object.put("extension_id", extension_id);

		JSONArray goodlist = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			CartModel model = list.get(i);
			JSONObject goodObject = new JSONObject();
			// Only package_buy entries send goods_id under the key package_id and leave out spec;
			// for example, goods_id 7 with goods_number 2 gives {extension:1, package_id:7,
			// number:2}.
			if (model.extension_code.equals("package_buy")) {
				goodObject.put("extension", 1);
				goodObject.put("package_id", model.goods_id);
				goodObject.put("number", model.goods_number);
			} else if (model.extension_code.equals("pre_sale")) {
				goodObject.put("extension", 2);
				goodObject.put("goods_id", model.goods_id);
				goodObject.put("number", model.goods_number);
				goodObject.put("spec", model.goods_attr_id);
			} else if (model.extension_code.equals("second_buy")) {
				goodObject.put("extension", 3);
				goodObject.put("goods_id", model.goods_id);
				goodObject.put("number", model.goods_number);
				goodObject.put("extension_id", model.extension_id);
				goodObject.put("spec", model.goods_attr_id);
			} else {
				goodObject.put("extension", 0);
				goodObject.put("goods_id", model.goods_id);
				goodObject.put("number", model.goods_number);
				goodObject.put("spec", model.goods_attr_id);
			}
			goodlist.put(goodObject);
		}
		object.put("goods_list", goodlist);
		return object;
	}

}

/*
 * Groups the home-page data types parsed from a JSON response. The outer HomeData holds only
 * nested classes: element types for recommendation tiles, banners and announcements, plus
 * HomeDataObject, which assembles them. HomeDataObject's JSON constructor reads two titles and
 * then fills five lists, each created empty at declaration, by passing every array element to the
 * matching element constructor. A key that is absent leaves its list empty; an element that is not
 * a JSON object makes getJSONObject throw and stops the parse.
 */
package com.product.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeData implements Serializable {

    /**
     * One recommendation tile; missing keys leave activity_id and sort at 0 and img_url empty.
     */
    public static class RecommendData implements Serializable {
		public int activity_id;
		public int sort;
		public String img_url = "";
		public RecommendData(JSONObject jsonObject) throws JSONException {
			this.activity_id = jsonObject.optInt("activity_id");
			this.sort = jsonObject.optInt("sort");
			this.img_url = jsonObject.optString("img_url");
		}
    	
    }
    
    public static class BannerData implements Serializable {
    	
    	public String title = "";
    	public String image = "";
    	public String link = "";
    	public int action_type;
    	
    	
    	public BannerData(JSONObject jsonObject) throws JSONException {
    		action_type = jsonObject.optInt("action_type");
    		title = jsonObject.optString("title");
    		link = jsonObject.optString("link");
    		image = jsonObject.optString("image");
		}
    	
    	/**
    	 * The getters return the raw fields; AnnouncementData offers the same getLink name, backed
    	 * by notice_url.
    	 */
    	public String getLink() {
    		return link;
    	}
    	
    	public String getImage() {
    		return image;
    	}
    	
    }
    
    public static class AnnouncementData implements Serializable {
    	
    	public int notice_id;
    	public String notice_url = "";
    	public String notice_title = "";
    	
    	
    	public AnnouncementData(JSONObject jsonObject) throws JSONException {
    		notice_id = jsonObject.optInt("notice_id");
    		notice_url = jsonObject.optString("notice_url");
    		notice_title = jsonObject.optString("notice_title");
		}
    	
    	/**
    	 * getTitle and getLink map onto notice_title and notice_url, so announcements share the
    	 * getLink name with BannerData.
    	 */
    	public String getTitle() {
    		return notice_title;
    	}
    	
    	public String getLink() {
    		return notice_url;
    	}
    	
    }
    
    public static class HomeDataObject implements Serializable {
    	
    	public String recommend_title1 = "";
    	public String recommend_title2 = "";
    	public ArrayList<RecommendData> recommends = new ArrayList<HomeData.RecommendData>();
    	public ArrayList<SimpleGoodModel> recommend_goods = new ArrayList<SimpleGoodModel>(); //推荐商品
    	public ArrayList<SimpleGoodModel> new_goods = new ArrayList<SimpleGoodModel>(); //新品
    	public ArrayList<AnnouncementData> announcements = new ArrayList<HomeData.AnnouncementData>();
    	public ArrayList<BannerData> banners = new ArrayList<HomeData.BannerData>();
    	
    	/**
    	 * Leaves both titles empty and all five lists empty but non-null.
    	 */
    	public HomeDataObject() {
    		
    	}
    	
		/**
		 * The five lists are filled in a fixed sequence, but each depends only on its own key.
		 */
		public HomeDataObject(JSONObject jsonObject) throws JSONException {
			this.recommend_title1 = jsonObject.optString("recommend_title1");
			this.recommend_title2 = jsonObject.optString("recommend_title2");
			
			if (jsonObject.has("recommends")) {
				JSONArray array = jsonObject.optJSONArray("recommends");
				for (int i = 0; i < array.length(); i++) {
					RecommendData model = new RecommendData(array.getJSONObject(i));
					recommends.add(model);
				}
			}
			
			if (jsonObject.has("recommend_goods")) {
				JSONArray array = jsonObject.optJSONArray("recommend_goods");
				for (int i = 0; i < array.length(); i++) {
					SimpleGoodModel model = new SimpleGoodModel(array.getJSONObject(i));
					recommend_goods.add(model);
				}
			}
			
			// Banners come from the player key, not from a key named banners.
			if (jsonObject.has("player")) {
				JSONArray array = jsonObject.optJSONArray("player");
				for (int i = 0; i < array.length(); i++) {
					BannerData model = new BannerData(array.getJSONObject(i));
					banners.add(model);
				}
			}
			
			if (jsonObject.has("announcements")) {
				JSONArray array = jsonObject.optJSONArray("announcements");
				for (int i = 0; i < array.length(); i++) {
					AnnouncementData model = new AnnouncementData(array.getJSONObject(i));
					announcements.add(model);
				}
			}
			
			// New goods are read from the key new into new_goods.
			if (jsonObject.has("new")) {
				JSONArray array = jsonObject.optJSONArray("new");
				for (int i = 0; i < array.length(); i++) {
					SimpleGoodModel model = new SimpleGoodModel(array.getJSONObject(i));
					new_goods.add(model);
				}
			}
			
		}

    }

    
}

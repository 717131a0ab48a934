package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * The home tab: which store serves a province and city, the home page, the new and the hot goods by page;
 * the user's profile with its counters computed from the user's state. Seeded from home.json.
 */
class HomeApi
{
    private static final int PAGE_COUNT = 10;
    private static final String[] PROFILE = {"nick_name", "sex", "birthday", "province", "city", "district"};

    static void register(final ShopServer server, final CatalogApi catalog) throws IOException, JSONException
    {
        final JSONObject seed = ShopServer.load("home.json");
        server.route("/store", r -> {
            JSONArray stores = seed.getJSONArray("stores");
            for (int i = 0; i < stores.length(); i++)
            {
                JSONObject store = stores.getJSONObject(i);
                if (store.getString("province").equals(r.param("province").replaceAll("[省市]$", "")))
                {
                    boolean served = store.getJSONArray("cities").toString().contains("\"" + r.param("city") + "\"");
                    return new JSONObject().put("default_store", store.getInt("store_id")).put("store_support", served ? 1 : 0);
                }
            }
            throw new ShopServer.ApiError("您所在的地区还没有门店");
        });
        server.route("/home/data", r -> {
            JSONObject home = new JSONObject(seed.getJSONObject("home").toString());
            for (String key : new String[]{"recommends", "player"})
            {
                JSONArray list = home.getJSONArray(key);
                for (int i = 0; i < list.length(); i++)
                {
                    JSONObject item = list.getJSONObject(i);
                    String image = key.equals("player") ? "image" : "img_url";
                    item.put(image, catalog.imageBase + item.getString(image));
                }
            }
            JSONArray announcements = home.getJSONArray("announcements");
            for (int i = 0; i < announcements.length(); i++)
            {
                JSONObject notice = announcements.getJSONObject(i);
                notice.put("notice_url", ShopServer.BASE + "/article.php?id=" + notice.getInt("article"));
            }
            return home.put("recommend_goods", page(catalog, "salesnum", 1, PAGE_COUNT))
                    .put("new", page(catalog, "goods_id", 1, PAGE_COUNT));
        });
        server.route("/home/new", r -> page(catalog, "goods_id", r.json().getJSONObject("pagination")));
        server.route("/home/hot", r -> page(catalog, "salesnum", r.json().getJSONObject("pagination")));
        server.route("/user/info", r -> info(server, r, seed));
        server.route("/user/update", r -> {
            JSONObject user = r.user();
            for (String key : PROFILE)
            {
                if (r.json().has(key))
                {
                    user.put(key, r.json().get(key));
                }
            }
            return info(server, r, seed);
        });
    }

    private static JSONArray page(CatalogApi catalog, String key, JSONObject pagination) throws JSONException
    {
        return page(catalog, key, pagination.getInt("page"), pagination.getInt("count"));
    }

    /** The goods, most first by the key (newest by id, hottest by sales), one page of them. */
    private static JSONArray page(CatalogApi catalog, final String key, int page, int count) throws JSONException
    {
        List<JSONObject> goods = catalog.allGoods();
        goods.sort(Comparator.comparingInt((JSONObject g) -> g.optInt(key)).reversed());
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(goods.size(), page * count); i++)
        {
            list.put(catalog.simpleGoods(goods.get(i)));
        }
        return list;
    }

    /** The profile and counters of the request's user: usable coupons, points, unused tickets, favourites, orders. */
    static JSONObject info(ShopServer server, ShopServer.Request r, JSONObject seed) throws Exception
    {
        JSONObject user = r.user();
        JSONObject info = new JSONObject().put("name", user.getString("name"))
                .put("nick_name", user.optString("nick_name", user.getString("name")))
                .put("rank_name", seed.getString("rank_name"));
        for (String key : PROFILE)
        {
            if (user.has(key) && !key.equals("nick_name"))
            {
                info.put(key, user.get(key));
            }
        }
        int tickets = 0;
        JSONArray ticketList = (JSONArray) server.routes.get("/activity/tickets").handle(r);
        for (int i = 0; i < ticketList.length(); i++)
        {
            tickets += ticketList.getJSONObject(i).getString("status").equals("not_use") ? 1 : 0;
        }
        JSONArray collects = user.optJSONArray("collects");
        info.put("collection_num", collects == null ? 0 : collects.length()).put("bonus_num", OrderApi.usableBonus(user).size())
                .put("pay_points", OrderApi.points(user)).put("ticket_num", tickets);
        for (String state : new String[]{"await_pay", "await_ship", "shipped", "finished"})
        {
            info.put(state, 0);
        }
        JSONArray orders = ShopServer.list(user, "orders");
        for (int i = 0; i < orders.length(); i++)
        {
            String state = OrderApi.state(orders.getJSONObject(i));
            if (info.has(state))
            {
                info.put(state, info.getInt(state) + 1);
            }
        }
        return info;
    }
}

package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The catalogue, seeded from catalog.json: categories, brands, goods with pictures, specs and stock, topics,
 * packages, pre-sales, today's flash-sale sessions and comments. Pre-sale dates and flash-sale times are
 * seeded relative to the server's start, so the stand-in always has a running and a coming one.
 */
class CatalogApi
{
    final ShopServer server;
    final JSONObject seed;
    final String imageBase = ShopServer.PICTURES;
    private final LocalDate today = LocalDate.now();
    private final int startMinute = LocalTime.now().toSecondOfDay() / 60;

    CatalogApi(ShopServer server) throws IOException, JSONException
    {
        this.server = server;
        seed = ShopServer.load("catalog.json");
    }

    static CatalogApi register(final ShopServer server) throws IOException, JSONException
    {
        final CatalogApi c = new CatalogApi(server);
        server.route("/goods", r -> c.goodsDetail(r.intParam("goods_id"), c.userOrNull(r)));
        server.route("/category", r -> c.categories());
        server.route("/brand", r -> c.brands(r.intParam("category_id")));
        server.route("/search", r -> c.search(r.json().optJSONObject("filter"), r.json().optJSONObject("pagination")));
        server.route("/topic", r -> {
            JSONObject topic = find(c.seed.getJSONArray("topics"), "topic_id", r.intParam("topic_id"), "专题不存在");
            return new JSONObject().put("title", topic.getString("title"))
                    .put("goods_list", c.simpleGoodsList(topic.getJSONArray("goods")));
        });
        server.route("/home/best", r -> {
            List<JSONObject> goods = c.allGoods();
            goods.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("salesnum")).reversed());
            JSONArray best = new JSONArray();
            for (int i = 0; i < 4; i++)
            {
                best.put(c.simpleGoods(goods.get(i)));
            }
            return best;
        });
        server.route("/package", r -> {
            JSONArray list = new JSONArray();
            JSONArray packages = c.seed.getJSONArray("packages");
            for (int i = 0; i < packages.length(); i++)
            {
                list.put(c.packageJson(packages.getJSONObject(i)));
            }
            return list;
        });
        server.route("/package_detail", r -> c.packageJson(c.packageSeed(r.intParam("id"))));
        server.route("/presale", r -> {
            JSONArray list = new JSONArray();
            JSONArray presales = c.seed.getJSONArray("presales");
            for (int i = 0; i < presales.length(); i++)
            {
                list.put(c.presaleJson(presales.getJSONObject(i)));
            }
            return list;
        });
        server.route("/second_buy", r -> {
            JSONArray list = new JSONArray();
            JSONArray sessions = c.seed.getJSONArray("second_buy");
            for (int i = 0; i < sessions.length(); i++)
            {
                list.put(c.sessionJson(sessions.getJSONObject(i)));
            }
            return list;
        });
        server.route("/comments/list", r -> c.comments(r.intParam("goods_id"), r.intParam("class_id")));
        return c;
    }

    static JSONObject find(JSONArray list, String key, int id, String missing) throws Exception
    {
        for (int i = 0; i < list.length(); i++)
        {
            if (list.getJSONObject(i).optInt(key) == id)
            {
                return list.getJSONObject(i);
            }
        }
        throw new ShopServer.ApiError(missing);
    }

    JSONObject userOrNull(ShopServer.Request r)
    {
        try
        {
            return r.user();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    JSONObject goods(int id) throws Exception
    {
        return find(seed.getJSONArray("goods"), "goods_id", id, "商品不存在");
    }

    List<JSONObject> allGoods() throws JSONException
    {
        List<JSONObject> list = new ArrayList<>();
        JSONArray goods = seed.getJSONArray("goods");
        for (int i = 0; i < goods.length(); i++)
        {
            list.add(goods.getJSONObject(i));
        }
        return list;
    }

    /** The spec of a goods, or its default when it has none (id 0), with its stock. */
    JSONObject spec(JSONObject goods, int specId) throws Exception
    {
        JSONArray specs = goods.optJSONArray("specs");
        if (specs == null || specs.length() == 0)
        {
            if (specId != 0)
            {
                throw new ShopServer.ApiError("规格不存在");
            }
            return new JSONObject().put("id", 0).put("label", "默认").put("invertory", goods.getInt("goods_number"));
        }
        return find(specs, "id", specId, "请选择规格");
    }

    String thumb(JSONObject goods) throws JSONException
    {
        return imageBase + "goods/" + goods.getInt("goods_id") + "/thumb.jpg";
    }

    JSONObject simpleGoods(JSONObject goods) throws JSONException
    {
        return new JSONObject().put("goods_id", goods.getInt("goods_id")).put("goods_name", goods.getString("goods_name"))
                .put("shop_price", goods.getDouble("shop_price")).put("market_price", goods.getDouble("market_price"))
                .put("salesnum", goods.getInt("salesnum")).put("brand_id", goods.getInt("brand_id"))
                .put("goods_number", goods.getInt("goods_number")).put("thumb", thumb(goods));
    }

    JSONArray simpleGoodsList(JSONArray ids) throws Exception
    {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++)
        {
            list.put(simpleGoods(goods(ids.getInt(i))));
        }
        return list;
    }

    JSONObject goodsDetail(int id, JSONObject user) throws Exception
    {
        JSONObject goods = goods(id);
        JSONObject detail = simpleGoods(goods);
        for (String key : new String[]{"supplier_id", "cat_id", "goods_desc"})
        {
            detail.put(key, goods.get(key));
        }
        detail.put("sale_num", goods.getInt("salesnum"));
        detail.put("brand_name", find(seed.getJSONArray("brands"), "brand_id", goods.getInt("brand_id"), "").getString("brand_name"));
        detail.put("properties", goods.optJSONArray("properties") == null ? new JSONArray() : goods.getJSONArray("properties"));
        JSONArray pictures = new JSONArray();
        for (int i = 1; i <= goods.getInt("pictures"); i++)
        {
            String base = imageBase + "goods/" + id + "/" + i;
            pictures.put(new JSONObject().put("thumb", base + "_s.jpg").put("goods", base + ".jpg").put("original", base + "_l.jpg"));
        }
        detail.put("pictures", pictures);
        JSONArray specs = goods.optJSONArray("specs");
        detail.put("specification", new JSONArray().put(new JSONObject().put("name", "规格")
                .put("value", specs == null ? new JSONArray() : specs)));
        JSONArray comments = comments(id, 0);
        double points = 0;
        for (int i = 0; i < comments.length(); i++)
        {
            points += comments.getJSONObject(i).getDouble("point");
        }
        detail.put("comment_num", comments.length());
        detail.put("comment_point", comments.length() == 0 ? 0 : Math.round(points / comments.length() * 10) / 10.0);
        detail.put("is_favourable", flashItem(id) != null);
        JSONArray collects = user == null ? null : user.optJSONArray("collects");
        detail.put("collected", collects != null && indexOf(collects, id) >= 0 ? 1 : 0);
        return detail;
    }

    static int indexOf(JSONArray list, int value) throws JSONException
    {
        for (int i = 0; i < list.length(); i++)
        {
            if (list.getInt(i) == value)
            {
                return i;
            }
        }
        return -1;
    }

    /** The flash-sale session offering the goods that is running or still to come today, or null. */
    JSONObject flashItem(int goodsId) throws JSONException
    {
        JSONArray sessions = seed.getJSONArray("second_buy");
        for (int i = 0; i < sessions.length(); i++)
        {
            JSONObject session = sessions.getJSONObject(i);
            JSONArray goods = session.getJSONArray("goods");
            for (int j = 0; j < goods.length(); j++)
            {
                if (goods.getJSONObject(j).getInt("goods_id") == goodsId && sessionStatus(session) <= 0)
                {
                    return goods.getJSONObject(j);
                }
            }
        }
        return null;
    }

    JSONArray categories() throws JSONException
    {
        JSONArray list = new JSONArray();
        JSONArray categories = seed.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++)
        {
            JSONObject category = new JSONObject(categories.getJSONObject(i).toString());
            category.put("brands", brands(category.getInt("catId")));
            list.put(category);
        }
        return list;
    }

    /** Whether goods belong to a category, given as itself or as its parent. */
    boolean inCategory(JSONObject goods, int categoryId) throws JSONException
    {
        int cat = goods.getInt("cat_id");
        return categoryId == 0 || cat == categoryId || cat / 10 == categoryId;
    }

    JSONArray brands(int categoryId) throws JSONException
    {
        JSONArray list = new JSONArray();
        JSONArray brands = seed.getJSONArray("brands");
        for (int i = 0; i < brands.length(); i++)
        {
            JSONObject brand = brands.getJSONObject(i);
            boolean has = false;
            for (JSONObject goods : allGoods())
            {
                has |= goods.getInt("brand_id") == brand.getInt("brand_id") && inCategory(goods, categoryId);
            }
            if (has)
            {
                String logo = imageBase + "brand/" + brand.getInt("brand_id");
                list.put(new JSONObject(brand.toString()).put("brand_logo", logo + "_logo.jpg").put("brand_img", logo + ".jpg"));
            }
        }
        return list;
    }

    /** Goods matching keywords, category, brand, price range and supplier, sorted and paged as asked. */
    JSONArray search(JSONObject filter, JSONObject pagination) throws JSONException
    {
        filter = filter == null ? new JSONObject() : filter;
        JSONArray range = seed.getJSONArray("price_ranges").optJSONArray(filter.optInt("price_range"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject goods : allGoods())
        {
            double price = goods.getDouble("shop_price");
            if (goods.getString("goods_name").contains(filter.optString("keywords"))
                    && inCategory(goods, filter.optInt("category_id"))
                    && (filter.optInt("brand_id") == 0 || goods.getInt("brand_id") == filter.optInt("brand_id"))
                    && (filter.optInt("supplier_id") == 0 || goods.getInt("supplier_id") == filter.optInt("supplier_id"))
                    && (range == null || range.getInt(1) == 0 || (price >= range.getInt(0) && price < range.getInt(1))))
            {
                found.add(goods);
            }
        }
        if ("salesnum".equals(filter.optString("sort_by")))
        {
            found.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("salesnum")).reversed());
        }
        int count = pagination == null ? 10 : pagination.optInt("count", 10);
        int page = pagination == null ? 1 : Math.max(1, pagination.optInt("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++)
        {
            list.put(simpleGoods(found.get(i)));
        }
        return list;
    }

    JSONObject packageSeed(int id) throws Exception
    {
        return find(seed.getJSONArray("packages"), "act_id", id, "套装不存在");
    }

    JSONObject packageJson(JSONObject pack) throws Exception
    {
        JSONArray goodsList = new JSONArray();
        double subtotal = 0;
        JSONArray items = pack.getJSONArray("goods");
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject goods = goods(items.getJSONObject(i).getInt("goods_id"));
            int number = items.getJSONObject(i).getInt("number");
            subtotal += goods.getDouble("shop_price") * number;
            goodsList.put(simpleGoods(goods).put("goods_number", number).put("goods_attr", new JSONArray()));
        }
        JSONObject json = new JSONObject();
        for (String key : new String[]{"act_id", "act_name", "package_desc", "package_price", "package_number"})
        {
            json.put(key, pack.get(key));
        }
        return json.put("subtotal", subtotal).put("goods_list", goodsList)
                .put("activity_img", imageBase + "package/" + pack.getInt("act_id") + ".jpg");
    }

    /** Pre-sale status: 0 not started, 1 running, 2 ended, by its dates around the server's start. */
    JSONObject presaleJson(JSONObject presale) throws Exception
    {
        LocalDate start = today.plusDays(presale.getInt("start_days"));
        LocalDate end = today.plusDays(presale.getInt("end_days"));
        int status = today.isBefore(start) ? 0 : today.isAfter(end) ? 2 : 1;
        JSONObject json = new JSONObject(presale.toString());
        json.remove("start_days");
        json.remove("end_days");
        return json.put("status", status).put("is_finished", status == 2 ? 1 : 0)
                .put("start_time", start.toString()).put("end_time", end.toString())
                .put("daysleft", status == 1 ? ChronoUnit.DAYS.between(today, end) : status == 0 ? ChronoUnit.DAYS.between(today, start) : 0)
                .put("total_goods", goods(presale.getInt("goods_id")).getInt("goods_number"))
                .put("act_count", 1).put("activity_img", imageBase + "presale/" + presale.getInt("act_id") + ".jpg");
    }

    /** A session's clock time today, "HH:mm", kept within the day. */
    String clock(int offsetMinutes)
    {
        int minute = Math.max(0, Math.min(23 * 60 + 59, startMinute + offsetMinutes));
        return String.format("%02d:%02d", minute / 60, minute % 60);
    }

    /** -1 to come, 0 running, 1 ended, by the time of day now. */
    int sessionStatus(JSONObject session) throws JSONException
    {
        LocalTime now = LocalTime.now();
        if (now.isBefore(LocalTime.parse(clock(session.getInt("start_minutes")))))
        {
            return -1;
        }
        return now.isBefore(LocalTime.parse(clock(session.getInt("end_minutes")))) ? 0 : 1;
    }

    JSONObject sessionJson(JSONObject session) throws Exception
    {
        JSONArray goodsList = new JSONArray();
        JSONArray items = session.getJSONArray("goods");
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject item = items.getJSONObject(i);
            JSONObject json = simpleGoods(goods(item.getInt("goods_id")));
            for (String key : new String[]{"goods_attr_id", "favourable_price", "favourable_number", "limit_number", "has_sale"})
            {
                json.put(key, item.get(key));
            }
            goodsList.put(json);
        }
        return new JSONObject().put("act_id", session.getInt("act_id")).put("act_name", session.getString("act_name"))
                .put("start_time", clock(session.getInt("start_minutes"))).put("end_time", clock(session.getInt("end_minutes")))
                .put("status", sessionStatus(session)).put("goods_list", goodsList);
    }

    JSONObject sessionSeed(int actId) throws Exception
    {
        return find(seed.getJSONArray("second_buy"), "act_id", actId, "活动不存在");
    }

    /** A goods' comments, newest first; class 2 bad (1-2 stars), 3 middling (3), 4 good (4-5), else all. */
    JSONArray comments(int goodsId, int classId) throws JSONException
    {
        JSONArray list = new JSONArray();
        JSONArray comments = seed.getJSONArray("comments");
        for (int i = comments.length() - 1; i >= 0; i--)
        {
            JSONObject comment = comments.getJSONObject(i);
            int point = comment.getInt("point");
            int kind = point <= 2 ? 2 : point == 3 ? 3 : 4;
            if (comment.getInt("goods_id") == goodsId && (classId < 2 || classId == kind))
            {
                list.put(comment);
            }
        }
        return list;
    }
}

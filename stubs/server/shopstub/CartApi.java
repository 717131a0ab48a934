package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Favourites and the cart of the signed-in user, kept on the user: "collects" (goods ids) and "cart" (lines of
 * rec_id, goods_id, goods_attr_id, goods_number, extension_code, extension_id). A line of a package has the
 * package's id as goods_id; a flash-sale line has its session as extension_id. Names, prices and stock come from
 * the catalogue when the cart is listed.
 */
class CartApi
{
    static void register(final ShopServer server, final CatalogApi catalog)
    {
        server.route("/user/collect/create", r -> {
            JSONArray collects = ShopServer.list(r.user(), "collects");
            int goodsId = catalog.goods(r.json().optInt("goods_id")).getInt("goods_id");
            if (CatalogApi.indexOf(collects, goodsId) >= 0)
            {
                throw new ShopServer.ApiError("您已收藏过此商品");
            }
            collects.put(goodsId);
            return null;
        });
        // the screens send the goods id as rec_id
        server.route("/user/collect/delete", r -> {
            JSONArray collects = ShopServer.list(r.user(), "collects");
            int index = CatalogApi.indexOf(collects, r.json().optInt("rec_id"));
            if (index < 0)
            {
                throw new ShopServer.ApiError("此商品不在收藏夹中");
            }
            collects.remove(index);
            return null;
        });
        server.route("/user/collect/list", r -> catalog.simpleGoodsList(ShopServer.list(r.user(), "collects")));
        server.route("/cart/create", r -> {
            JSONObject user = r.user();
            JSONArray carts = r.json().optJSONArray("carts");
            for (int i = 0; carts != null && i < carts.length(); i++)
            {
                JSONObject item = carts.getJSONObject(i);
                add(server, catalog, user, item.optInt("goods_id"), item.optInt("spec"), item.optInt("number"), "", 0);
            }
            return null;
        });
        server.route("/cart/add_favourable_to_cart", r -> {
            JSONObject json = r.json();
            JSONObject user = r.user();
            JSONObject session = catalog.sessionSeed(json.optInt("act_id"));
            int status = catalog.sessionStatus(session);
            if (status != 0)
            {
                throw new ShopServer.ApiError(status < 0 ? "抢购还未开始" : "抢购已结束");
            }
            add(server, catalog, user, json.optInt("goods_id"), json.optInt("spec"), json.optInt("number"),
                    "second_buy", session.getInt("act_id"));
            return null;
        });
        server.route("/cart/add_package_to_cart", r -> {
            add(server, catalog, r.user(), r.intParam("package_id"), 0, r.intParam("number"), "package_buy", 0);
            return null;
        });
        server.route("/cart/list", r -> {
            Map<Integer, JSONObject> groups = new TreeMap<>();
            JSONArray cart = ShopServer.list(r.user(), "cart");
            for (int i = 0; i < cart.length(); i++)
            {
                JSONObject line = describe(catalog, cart.getJSONObject(i));
                int supplierId = line.getInt("supplier_id");
                if (!groups.containsKey(supplierId))
                {
                    JSONObject supplier = CatalogApi.find(catalog.seed.getJSONArray("suppliers"), "supplier_id", supplierId, "");
                    groups.put(supplierId, new JSONObject(supplier.toString()).put("goods_price", 0.0)
                            .put("goods_count", 0).put("goods_list", new JSONArray()));
                }
                JSONObject group = groups.get(supplierId);
                group.getJSONArray("goods_list").put(line);
                group.put("goods_count", group.getInt("goods_count") + 1);
                group.put("goods_price", group.getDouble("goods_price") + line.getDouble("goods_price") * line.getInt("goods_number"));
            }
            return new JSONObject().put("goods_list", new JSONArray(groups.values()));
        });
        server.route("/cart/update", r -> {
            JSONObject line = line(r.user(), r.json().optInt("rec_id"));
            int number = r.json().optInt("new_number");
            if (number < 1 || number > describe(catalog, line).getInt("invertory"))
            {
                throw new ShopServer.ApiError("库存不足");
            }
            line.put("goods_number", number);
            return null;
        });
        server.route("/cart/delete", r -> {
            JSONArray cart = ShopServer.list(r.user(), "cart");
            JSONArray recIds = r.json().optJSONArray("carts");
            for (int i = cart.length() - 1; i >= 0; i--)
            {
                if (recIds != null && CatalogApi.indexOf(recIds, cart.getJSONObject(i).getInt("rec_id")) >= 0)
                {
                    cart.remove(i);
                }
            }
            return null;
        });
    }

    static JSONObject line(JSONObject user, int recId) throws Exception
    {
        return CatalogApi.find(ShopServer.list(user, "cart"), "rec_id", recId, "进货车中没有此商品");
    }

    /** Adds to the line of the same goods, spec and offer, or makes one, within the stock that line may take. */
    static void add(ShopServer server, CatalogApi catalog, JSONObject user, int goodsId, int spec, int number,
                    String extensionCode, int extensionId) throws Exception
    {
        if (number < 1)
        {
            throw new ShopServer.ApiError("请选择数量");
        }
        JSONArray cart = ShopServer.list(user, "cart");
        JSONObject line = null;
        for (int i = 0; i < cart.length(); i++)
        {
            JSONObject l = cart.getJSONObject(i);
            if (l.getInt("goods_id") == goodsId && l.getInt("goods_attr_id") == spec
                    && l.getString("extension_code").equals(extensionCode) && l.getInt("extension_id") == extensionId)
            {
                line = l;
            }
        }
        JSONObject added = new JSONObject().put("goods_id", goodsId).put("goods_attr_id", spec).put("goods_number", number)
                .put("extension_code", extensionCode).put("extension_id", extensionId);
        if (line != null)
        {
            added.put("goods_number", line.getInt("goods_number") + number);
        }
        if (added.getInt("goods_number") > describe(catalog, added).getInt("invertory"))
        {
            throw new ShopServer.ApiError("库存不足");
        }
        if (line == null)
        {
            cart.put(added.put("rec_id", server.nextId("rec_id")));
        }
        else
        {
            line.put("goods_number", added.getInt("goods_number"));
        }
    }

    /** A cart line as the screens read it: names, price, picture, spec and the stock it may take. */
    static JSONObject describe(CatalogApi catalog, JSONObject line) throws Exception
    {
        JSONObject json = new JSONObject(line.toString());
        int goodsId = line.getInt("goods_id");
        JSONArray attr = new JSONArray();
        if (line.getString("extension_code").equals("package_buy"))
        {
            JSONObject pack = catalog.packageSeed(goodsId);
            JSONObject first = catalog.goods(pack.getJSONArray("goods").getJSONObject(0).getInt("goods_id"));
            json.put("goods_name", pack.getString("act_name")).put("goods_price", pack.getDouble("package_price"))
                    .put("market_price", catalog.packageJson(pack).getDouble("subtotal"))
                    .put("invertory", pack.getInt("package_number")).put("supplier_id", first.getInt("supplier_id"))
                    .put("img", catalog.imageBase + "package/" + goodsId + ".jpg");
        }
        else
        {
            JSONObject goods = catalog.goods(goodsId);
            JSONObject spec = catalog.spec(goods, line.getInt("goods_attr_id"));
            if (spec.getInt("id") != 0)
            {
                attr.put(new JSONObject().put("name", "规格").put("value", spec.getString("label")));
            }
            json.put("goods_name", goods.getString("goods_name")).put("goods_price", goods.getDouble("shop_price"))
                    .put("market_price", goods.getDouble("market_price")).put("invertory", spec.getInt("invertory"))
                    .put("supplier_id", goods.getInt("supplier_id")).put("img", catalog.thumb(goods));
            if (line.getString("extension_code").equals("second_buy"))
            {
                JSONObject item = CatalogApi.find(catalog.sessionSeed(line.getInt("extension_id")).getJSONArray("goods"),
                        "goods_id", goodsId, "此商品不在抢购中");
                if (item.getInt("goods_attr_id") != spec.getInt("id"))
                {
                    throw new ShopServer.ApiError("此规格不在抢购中");
                }
                json.put("goods_price", item.getDouble("favourable_price")).put("invertory", Math.min(item.getInt("limit_number"),
                        item.getInt("favourable_number") - item.getInt("has_sale")));
            }
        }
        return json.put("goods_attr", attr);
    }
}

package shopstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Checkout, orders, their payment and returns, kept on the user: "flow" (the checkout in progress: its lines, the
 * pre-sale it is for, the address chosen), "orders" (one per supplier of a checkout) and "backs" (returns). Lines are
 * described from the catalogue as the cart's are (CartApi.describe); coupons ("bonus"), points ("integral") and
 * addresses are MeApi's. Seeded from order.json. The charge server (pay3.php) makes Ping++ charges for unpaid
 * orders, and an order is paid only when Ping++'s billing reports its charge paid at the notify address. There is no
 * back office here: a test ships an order (/stub/ship) or hands a user a coupon and points (/stub/gift).
 */
class OrderApi
{
    private static final String[] EXTENSIONS = {"", "package_buy", "pre_sale", "second_buy"};
    private static final String NOTIFY = "/client/charge/notify.php";

    static void register(final ShopServer server, final CatalogApi catalog) throws IOException, JSONException
    {
        final JSONObject seed = ShopServer.load("order.json");
        final double value = seed.getDouble("value_of_integral");
        final Map<String, JSONObject> charges = new HashMap<>();

        server.route("/flow/initOrder", r -> {
            JSONObject user = r.user();
            JSONObject flow = r.json().optJSONObject("flow");
            JSONArray items = flow == null ? null : flow.optJSONArray("goods_list");
            if (items == null || items.length() == 0)
            {
                throw new ShopServer.ApiError("请选择商品");
            }
            JSONObject presale = flow.optInt("flow_type") == 6 ? presale(catalog, flow.optInt("extension_id")) : null;
            JSONArray lines = new JSONArray();
            int number = 0;
            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = items.getJSONObject(i);
                int extension = item.optInt("extension");
                if (extension < 0 || extension >= EXTENSIONS.length || (extension == 2 && presale == null))
                {
                    throw new ShopServer.ApiError("预售商品请从预售活动购买");
                }
                // a pre-sale's checkout (flow_type 6) is of its goods only, whatever specs
                lines.put(line(catalog, presale, new JSONObject()
                        .put("goods_id", item.optInt(extension == 1 ? "package_id" : "goods_id"))
                        .put("goods_attr_id", item.optInt("spec")).put("goods_number", item.optInt("number"))
                        .put("extension_code", EXTENSIONS[presale != null ? 2 : extension])
                        .put("extension_id", extension == 3 ? item.optInt("extension_id") : 0)));
                number += item.optInt("number");
            }
            if (presale != null && number > presale.getInt("restrict_amount"))
            {
                throw new ShopServer.ApiError("每人限购" + presale.getInt("restrict_amount") + "件");
            }
            user.put("flow", new JSONObject().put("lines", lines).put("presale", presale));
            double total = 0;
            JSONArray parcels = new JSONArray(parcels(catalog, lines));
            for (int i = 0; i < parcels.length(); i++)
            {
                total += parcels.getJSONObject(i).getDouble("goods_price");
            }
            JSONObject answer = new JSONObject().put("goods_list", parcels).put("value_of_integral", value)
                    .put("your_integral", points(user)).put("bonus_list", new JSONArray());
            JSONArray addresses = (JSONArray) server.routes.get("/address/list").handle(r);
            for (int i = 0; i < addresses.length(); i++)
            {
                if (addresses.getJSONObject(i).getInt("default_address") == 1)
                {
                    answer.put("consignee", addresses.getJSONObject(i));
                }
            }
            if (presale != null)
            {
                return answer.put("extension_code", 6).put("total_price", presale.getDouble("deposit") * number);
            }
            for (JSONObject bonus : usableBonus(user))
            {
                if (bonus.getDouble("min_goods_amount") <= total)
                {
                    answer.getJSONArray("bonus_list").put(bonus);
                }
            }
            return answer.put("total_price", total).put("allow_use_bonus", 1).put("allow_use_integral", 1)
                    .put("order_max_integral", maxIntegral(seed, user, total));
        });
        server.route("/flow/checkOrder", r -> {
            JSONObject flow = flow(r.user());
            JSONObject address = CatalogApi.find((JSONArray) server.routes.get("/address/list").handle(r), "id",
                    r.json().optInt("address_id"), "请选择收货地址");
            flow.put("address", address);
            JSONArray payments = new JSONArray();
            for (int i = 0; i < seed.getJSONArray("payments").length(); i++)
            {
                JSONObject payment = seed.getJSONArray("payments").getJSONObject(i);
                if (!flow.has("presale") || !payment.getString("pay_code").equals("cod"))
                {
                    payments.put(payment);
                }
            }
            return new JSONObject().put("payment_list", payments);
        });
        // placing the order: the body is FlowDoneModel.makePostData()
        server.route("/flow/done", r -> {
            JSONObject user = r.user();
            JSONObject json = r.json();
            JSONObject flow = flow(user);
            if (!flow.has("address"))
            {
                throw new ShopServer.ApiError("请选择收货地址");
            }
            JSONObject payment = CatalogApi.find(seed.getJSONArray("payments"), "pay_id", json.optInt("pay_id"), "请选择支付方式");
            JSONObject presale = flow.optJSONObject("presale");
            if (presale != null && payment.getString("pay_code").equals("cod"))
            {
                throw new ShopServer.ApiError("预售商品不支持货到付款");
            }
            List<JSONObject> parcels = parcels(catalog, flow.getJSONArray("lines"));
            double total = 0;
            for (JSONObject parcel : parcels)
            {
                total += parcel.getDouble("goods_price");
            }
            JSONObject bonus = null;
            if (json.optInt("bonus_id") != 0)
            {
                for (JSONObject b : usableBonus(user))
                {
                    bonus = b.getInt("bonus_id") == json.optInt("bonus_id") ? b : bonus;
                }
                if (bonus == null || presale != null || bonus.getDouble("min_goods_amount") > total)
                {
                    throw new ShopServer.ApiError("此红包不能用于本订单");
                }
            }
            int integral = json.optInt("integral");
            if (integral < 0 || integral > (presale == null ? maxIntegral(seed, user, total) : 0))
            {
                throw new ShopServer.ApiError("可用积分不足");
            }
            JSONObject address = flow.getJSONObject("address");
            boolean local = address.getInt("province") == seed.getInt("warehouse_province");
            int n = parcels.size();
            int spent = 0;
            JSONArray placed = new JSONArray();
            for (int i = 0; i < n; i++)
            {
                JSONObject parcel = parcels.get(i);
                double goods = parcel.getDouble("goods_price");
                double freight = presale != null || goods >= parcel.getDouble("free_money") ? 0
                        : parcel.getDouble(local ? "default_money" : "default_money_other");
                double coupon = bonus == null ? 0 : Math.min(goods, bonus.getDouble("type_money") / n);
                int points = (int) Math.min(integral / n + (i == 0 ? integral % n : 0), Math.floor((goods - coupon) / value + 1e-6));
                spent += points;
                JSONArray goodsList = parcel.getJSONArray("goods_list");
                for (int j = 0; j < goodsList.length(); j++)
                {
                    goodsList.getJSONObject(j).put("rec_id", server.nextId("rec_id")).put("comment_state", 0).put("is_back", 0);
                }
                int orderId = server.nextId("order_id");
                JSONObject order = new JSONObject().put("order_id", orderId)
                        .put("order_sn", time("yyyyMMdd", System.currentTimeMillis()) + orderId).put("add_time", System.currentTimeMillis())
                        .put("extension_code", presale == null ? "" : "pre_sale").put("goods_list", goodsList)
                        .put("goods_amount", goods).put("shipping_fee", freight).put("bonus_id", bonus == null ? 0 : bonus.getInt("bonus_id"))
                        .put("coupon", coupon).put("integral", points).put("integral_money", points * value)
                        .put("deposit", presale == null ? 0 : presale.getDouble("deposit") * number(goodsList))
                        .put("order_amount", round(goods + freight - coupon - points * value))
                        .put("pay_code", payment.getString("pay_code")).put("pay_name", payment.getString("pay_name"))
                        .put("postscript", json.optString("postscript")).put("consignee", address.getString("consignee"))
                        .put("tel", address.getString("mobile")).put("address", address.getString("address"))
                        .put("province", address.getInt("province")).put("city", address.getInt("city"))
                        .put("district", address.getInt("district")).put("pay_status", 0).put("shipping_status", 0)
                        .put("cancelled", false).put("bonus_sent", false);
                ShopServer.list(user, "orders").put(order);
                placed.put(listItem(order));
                takeOutOfCart(user, goodsList);
            }
            if (bonus != null)
            {
                bonus.put("order_id", placed.getJSONObject(0).getInt("order_id"));
            }
            if (spent > 0)
            {
                logPoints(user, -spent, "订单" + placed.getJSONObject(0).getString("order_sn") + "抵扣");
            }
            user.remove("flow");
            return placed;
        });
        // coupons an order earns once it is paid or to be paid on delivery
        server.route("/flow/sendBonus", r -> {
            JSONObject user = r.user();
            JSONObject rule = seed.getJSONObject("order_bonus");
            JSONArray orders = ShopServer.list(user, "orders");
            int sent = 0;
            for (int i = 0; i < orders.length(); i++)
            {
                JSONObject order = orders.getJSONObject(i);
                boolean due = order.getInt("pay_status") == 2 || order.getString("pay_code").equals("cod");
                if (due && !order.getBoolean("cancelled") && !order.getBoolean("bonus_sent"))
                {
                    order.put("bonus_sent", true);
                    if (order.getDouble("goods_amount") >= rule.getDouble("min_amount"))
                    {
                        giveBonus(server, user, rule.getString("type_name"), rule.getDouble("type_money"),
                                rule.getDouble("min_goods_amount"), rule.getString("bonus_decs"), rule.getInt("days"));
                        sent++;
                    }
                }
            }
            return new JSONObject().put("bonus_num", sent);
        });

        server.route("/order/list", r -> {
            JSONObject json = r.json();
            boolean presale = "pre_sale".equals(json.optString("extension_code"));
            String type = json.optString("type", "all");
            JSONArray orders = ShopServer.list(r.user(), "orders");
            List<JSONObject> found = new ArrayList<>();
            for (int i = orders.length() - 1; i >= 0; i--)
            {
                JSONObject order = orders.getJSONObject(i);
                if (presale == order.getString("extension_code").equals("pre_sale") && (type.equals("all") || type.equals(state(order))))
                {
                    found.add(order);
                }
            }
            JSONObject pagination = json.optJSONObject("pagination");
            int count = pagination == null ? 10 : pagination.optInt("count", 10);
            int page = pagination == null ? 1 : Math.max(1, pagination.optInt("page", 1));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++)
            {
                list.put(listItem(found.get(i)));
            }
            return list;
        });
        server.route("/order/detail", r -> listItem(order(r)));
        server.route("/order/info", r -> {
            JSONObject order = order(r);
            JSONObject info = new JSONObject().put("order_status", status(order))
                    .put("order_time", time("yyyy年MM月dd日 HH:mm:ss", order.getLong("add_time")))
                    .put("formated_shipping_fee", String.format("￥%.2f", order.getDouble("shipping_fee")))
                    .put("coupon_value", round(order.getDouble("coupon") + order.getDouble("integral_money")))
                    .put("should_pay", round(order.getDouble("order_amount") - order.getDouble("deposit")));
            for (String key : new String[]{"order_id", "order_sn", "consignee", "tel", "address", "province", "city", "district",
                    "pay_name", "pay_code", "postscript", "goods_amount", "order_amount", "deposit", "extension_code"})
            {
                info.put(key, order.get(key));
            }
            return info;
        });
        server.route("/order/cancel", r -> {
            JSONObject user = r.user();
            JSONObject order = order(r);
            if (!state(order).equals("await_pay") || order.getInt("pay_status") != 0)
            {
                throw new ShopServer.ApiError("订单不能取消");
            }
            order.put("cancelled", true);
            JSONArray bonus = ShopServer.list(user, "bonus");
            for (int i = 0; i < bonus.length(); i++)
            {
                if (bonus.getJSONObject(i).optInt("order_id") == order.getInt("order_id"))
                {
                    bonus.getJSONObject(i).put("order_id", 0);
                }
            }
            if (order.getInt("integral") > 0)
            {
                logPoints(user, order.getInt("integral"), "订单" + order.getString("order_sn") + "取消退回");
            }
            return null;
        });
        server.route("/order/affirmReceived", r -> {
            JSONObject order = order(r);
            if (!state(order).equals("shipped"))
            {
                throw new ShopServer.ApiError("订单还未发货");
            }
            order.put("shipping_status", 2);
            if (order.getString("pay_code").equals("cod"))
            {
                order.put("pay_status", 2);
            }
            order.getJSONObject("shipping").put("state", "3").getJSONArray("Traces").put(trace("已签收"));
            return null;
        });
        server.route("/order/logistics", r -> {
            JSONObject order = order(r);
            return order.has("shipping") ? order.getJSONObject("shipping") : new JSONObject().put("state", "0")
                    .put("Traces", new JSONArray()).put("Reason", "订单还未发货");
        });
        // the shop ships the order: there is no back office here
        server.route("/stub/ship", r -> {
            JSONObject order = order(r);
            if (!state(order).equals("await_ship"))
            {
                throw new ShopServer.ApiError("订单还不能发货");
            }
            JSONObject shipper = seed.getJSONObject("shipper");
            order.put("shipping_status", 1).put("shipping", new JSONObject().put("state", "2")
                    .put("ShipperCode", shipper.getString("ShipperCode")).put("LogisticCode", String.valueOf(7000000000L + order.getInt("order_id")))
                    .put("Reason", "").put("Traces", new JSONArray().put(trace(shipper.getString("station")))));
            return null;
        });
        server.route("/add_comment", r -> {
            JSONObject json = r.json();
            JSONObject order = order(r);
            if (!state(order).equals("finished"))
            {
                throw new ShopServer.ApiError("订单完成后才能评价");
            }
            JSONObject line = null;
            JSONArray goodsList = order.getJSONArray("goods_list");
            for (int i = goodsList.length() - 1; i >= 0; i--)
            {
                JSONObject l = goodsList.getJSONObject(i);
                line = l.getInt("goods_id") == json.optInt("goods_id") && l.getInt("comment_state") == 0 ? l : line;
            }
            if (line == null)
            {
                throw new ShopServer.ApiError("此商品已评价");
            }
            if (json.optInt("comment_rank") < 1 || json.optInt("comment_rank") > 5)
            {
                throw new ShopServer.ApiError("请选择评分");
            }
            if (json.optString("content").trim().isEmpty())
            {
                throw new ShopServer.ApiError("请填写评价内容");
            }
            line.put("comment_state", 1);
            catalog.seed.getJSONArray("comments").put(new JSONObject().put("id", server.nextId("comment_id"))
                    .put("goods_id", line.getInt("goods_id")).put("author", r.user().getString("name"))
                    .put("content", json.getString("content")).put("create", time("yyyy-MM-dd HH:mm", System.currentTimeMillis()))
                    .put("point", json.getInt("comment_rank")));
            return null;
        });

        server.route("/order/back/create", r -> {
            JSONObject json = r.json();
            JSONObject order = order(r);
            if (!state(order).equals("finished"))
            {
                throw new ShopServer.ApiError("订单完成后才能申请退换");
            }
            JSONObject line = CatalogApi.find(order.getJSONArray("goods_list"), "rec_id", json.optInt("rec_id"), "此商品不在订单中");
            if (line.getInt("is_back") == 1)
            {
                throw new ShopServer.ApiError("此商品已申请退换");
            }
            if (json.optString("desc").trim().isEmpty())
            {
                throw new ShopServer.ApiError("请填写退换原因");
            }
            line.put("is_back", 1);
            JSONObject back = new JSONObject().put("back_id", server.nextId("back_id")).put("order_id", order.getInt("order_id"))
                    .put("order_sn", order.getString("order_sn")).put("goods_id", line.getInt("goods_id"))
                    .put("goods_name", line.getString("goods_name")).put("goods_img", line.getString("img"))
                    .put("goods_number", line.getInt("goods_number")).put("desc", json.getString("desc")).put("status", 0)
                    .put("back_money", round(Math.min(line.getDouble("goods_price") * line.getInt("goods_number"), order.getDouble("order_amount"))))
                    .put("order_time", time("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())).put("back_img", new JSONArray())
                    .put("back_replay", new JSONArray().put(reply("退换申请已受理, 请寄回商品并填写退货物流")));
            ShopServer.list(r.user(), "backs").put(back);
            return new JSONObject().put("back_id", back.getInt("back_id"));
        });
        server.route("/order/back/list", r -> {
            JSONArray backs = ShopServer.list(r.user(), "backs");
            JSONArray list = new JSONArray();
            for (int i = backs.length() - 1; i >= 0; i--)
            {
                JSONObject back = backs.getJSONObject(i);
                JSONObject item = new JSONObject().put("status_back", backStatus(back));
                for (String key : new String[]{"order_id", "back_id", "goods_id", "back_money", "order_sn", "goods_name", "order_time", "goods_img"})
                {
                    item.put(key, back.get(key));
                }
                list.put(item);
            }
            return list;
        });
        server.route("/order/back/detail", r -> {
            JSONObject back = CatalogApi.find(ShopServer.list(r.user(), "backs"), "back_id", r.intParam("back_id"), "退换申请不存在");
            return new JSONObject(back.toString()).put("order_status", backStatus(back));
        });
        server.route("/order/back/update_ship", r -> {
            JSONObject json = r.json();
            JSONObject back = CatalogApi.find(ShopServer.list(r.user(), "backs"), "back_id", json.optInt("back_id"), "退换申请不存在");
            if (back.getInt("status") != 0)
            {
                throw new ShopServer.ApiError("已填写过退货物流");
            }
            if (json.optString("ship_name").trim().isEmpty() || json.optString("ship_sn").trim().isEmpty())
            {
                throw new ShopServer.ApiError("请填写物流公司和运单号");
            }
            back.put("status", 1).getJSONArray("back_replay")
                    .put(reply("商品已寄回: " + json.getString("ship_name") + " " + json.getString("ship_sn")));
            return null;
        });

        // the shop hands the user a coupon and points: there is no back office here
        server.route("/stub/gift", r -> {
            JSONObject user = r.user();
            if (r.intParam("type_money") > 0)
            {
                giveBonus(server, user, "赠送红包", r.intParam("type_money"), r.intParam("min_goods_amount"), "全场通用", 30);
            }
            if (r.intParam("points") > 0)
            {
                logPoints(user, r.intParam("points"), "赠送");
            }
            return null;
        });

        server.page("/client/charge/pay3.php", exchange -> {
            synchronized (server)
            {
                try
                {
                    JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String channel = request.optString("channel");
                    JSONArray ids = request.optJSONArray("order_id");
                    double amount = 0;
                    StringBuilder sns = new StringBuilder();
                    for (int i = 0; ids != null && i < ids.length(); i++)
                    {
                        JSONObject order = orderById(server, ids.getInt(i));
                        if (order == null || channel.equals("cod") || !channel.equals(order.getString("pay_code"))
                                || order.getBoolean("cancelled") || order.getInt("pay_status") == 2)
                        {
                            answer(exchange, 400, new JSONObject().put("error", new JSONObject().put("type", "invalid_request_error")
                                    .put("message", "订单" + ids.get(i) + "不能支付")));
                            return;
                        }
                        amount += order.getInt("pay_status") == 0 && order.getDouble("deposit") > 0 ? order.getDouble("deposit")
                                : order.getDouble("order_amount") - order.getDouble("deposit");
                        sns.append(i == 0 ? "" : ",").append(order.getString("order_sn"));
                    }
                    if (sns.length() == 0)
                    {
                        answer(exchange, 400, new JSONObject().put("error", new JSONObject().put("type", "invalid_request_error")
                                .put("message", "没有要支付的订单")));
                        return;
                    }
                    // A real Ping++ charge sets livemode from the key it was made with and fills
                    // the credential with the channel's own payment parameters. This stub always
                    // answers livemode false and puts only the notify address in the credential.
                    JSONObject charge = new JSONObject().put("id", "ch_" + server.nextId("charge_id")).put("object", "charge")
                            .put("livemode", false).put("paid", false).put("channel", channel).put("order_no", sns.toString())
                            .put("amount", Math.round(amount * 100)).put("currency", "cny").put("subject", "商城订单")
                            .put("credential", new JSONObject().put("object", "credential").put(channel, new JSONObject()
                                    .put("notify_url", ShopServer.BASE + NOTIFY)));
                    charges.put(charge.getString("id"), new JSONObject().put("charge", charge).put("orders", ids));
                    answer(exchange, 200, charge);
                }
                catch (JSONException e)
                {
                    throw new IOException(e);
                }
            }
        });
        // Ping++'s billing reports a paid charge: its orders are paid (a pre-sale's deposit first, then the rest)
        server.page(NOTIFY, exchange -> {
            synchronized (server)
            {
                try
                {
                    // Ping++ signs each webhook it sends with an RSA signature in the
                    // X-Pingplusplus-Signature header. This stub reads the event without looking
                    // at any signature.
                    JSONObject event = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    JSONObject paid = charges.get(event.getJSONObject("data").getJSONObject("object").optString("id"));
                    if (paid == null || !event.optString("type").equals("charge.succeeded"))
                    {
                        answer(exchange, 400, new JSONObject().put("error", "unknown charge"));
                        return;
                    }
                    if (!paid.getJSONObject("charge").getBoolean("paid"))
                    {
                        paid.getJSONObject("charge").put("paid", true);
                        for (int i = 0; i < paid.getJSONArray("orders").length(); i++)
                        {
                            JSONObject order = orderById(server, paid.getJSONArray("orders").getInt(i));
                            order.put("pay_status", order.getInt("pay_status") == 0 && order.getDouble("deposit") > 0 ? 1 : 2);
                        }
                    }
                    answer(exchange, 200, new JSONObject().put("result", "success"));
                }
                catch (JSONException e)
                {
                    throw new IOException(e);
                }
            }
        });
    }

    /** A running pre-sale. */
    private static JSONObject presale(CatalogApi catalog, int actId) throws Exception
    {
        JSONObject presale = catalog.presaleJson(CatalogApi.find(catalog.seed.getJSONArray("presales"), "act_id", actId, "预售活动不存在"));
        if (presale.getInt("status") != 1)
        {
            throw new ShopServer.ApiError(presale.getInt("status") == 0 ? "预售还未开始" : "预售已结束");
        }
        return presale;
    }

    /** A line to buy, described as the cart describes it, within its stock, offer and limit. */
    private static JSONObject line(CatalogApi catalog, JSONObject presale, JSONObject line) throws Exception
    {
        if (line.getString("extension_code").equals("second_buy"))
        {
            int status = catalog.sessionStatus(catalog.sessionSeed(line.getInt("extension_id")));
            if (status != 0)
            {
                throw new ShopServer.ApiError(status < 0 ? "抢购还未开始" : "抢购已结束");
            }
        }
        JSONObject described = CartApi.describe(catalog, line);
        int number = line.getInt("goods_number");
        if (presale != null)
        {
            if (line.getInt("goods_id") != presale.getInt("goods_id"))
            {
                throw new ShopServer.ApiError("此商品不在预售中");
            }
            described.put("goods_price", presale.getDouble("cur_price"));
        }
        if (number < 1)
        {
            throw new ShopServer.ApiError("请选择数量");
        }
        if (number > described.getInt("invertory"))
        {
            throw new ShopServer.ApiError("库存不足");
        }
        return described;
    }

    /** Lines grouped by supplier, as the cart groups them: one parcel, with its freight rules, per supplier. */
    private static List<JSONObject> parcels(CatalogApi catalog, JSONArray lines) throws Exception
    {
        Map<Integer, JSONObject> groups = new TreeMap<>();
        for (int i = 0; i < lines.length(); i++)
        {
            JSONObject line = new JSONObject(lines.getJSONObject(i).toString());
            int supplierId = line.getInt("supplier_id");
            if (!groups.containsKey(supplierId))
            {
                JSONObject supplier = CatalogApi.find(catalog.seed.getJSONArray("suppliers"), "supplier_id", supplierId, "");
                groups.put(supplierId, new JSONObject(supplier.toString()).put("goods_price", 0.0).put("goods_count", 0)
                        .put("goods_list", new JSONArray()));
            }
            JSONObject group = groups.get(supplierId);
            group.getJSONArray("goods_list").put(line);
            group.put("goods_count", group.getInt("goods_count") + 1);
            group.put("goods_price", round(group.getDouble("goods_price") + line.getDouble("goods_price") * line.getInt("goods_number")));
        }
        return new ArrayList<>(groups.values());
    }

    private static int number(JSONArray lines) throws JSONException
    {
        int number = 0;
        for (int i = 0; i < lines.length(); i++)
        {
            number += lines.getJSONObject(i).getInt("goods_number");
        }
        return number;
    }

    private static JSONObject flow(JSONObject user) throws Exception
    {
        if (!user.has("flow"))
        {
            throw new ShopServer.ApiError("没有要结算的商品");
        }
        return user.getJSONObject("flow");
    }

    /** The user's coupons that are neither used nor expired. */
    static List<JSONObject> usableBonus(JSONObject user) throws Exception
    {
        List<JSONObject> usable = new ArrayList<>();
        JSONArray bonus = ShopServer.list(user, "bonus");
        for (int i = 0; i < bonus.length(); i++)
        {
            JSONObject b = bonus.getJSONObject(i);
            if (b.optInt("order_id") == 0 && b.getLong("use_end_date") * 1000 >= System.currentTimeMillis())
            {
                usable.add(b);
            }
        }
        return usable;
    }

    private static void giveBonus(ShopServer server, JSONObject user, String name, double money, double min, String desc, int days)
            throws Exception
    {
        long now = System.currentTimeMillis() / 1000;
        int id = server.nextId("bonus_id");
        ShopServer.list(user, "bonus").put(new JSONObject().put("bonus_id", id).put("bonus_sn", String.valueOf(2000000 + id))
                .put("type_name", name).put("type_money", money).put("min_goods_amount", min).put("bonus_decs", desc)
                .put("use_start_date", now).put("use_end_date", now + days * 86400L).put("order_id", 0));
    }

    /** The user's points: the sum of the changes in its log. */
    static int points(JSONObject user) throws Exception
    {
        int points = 0;
        JSONArray log = ShopServer.list(user, "integral");
        for (int i = 0; i < log.length(); i++)
        {
            points += log.getJSONObject(i).getInt("pay_points");
        }
        return points;
    }

    /** Points usable on goods of this amount: at most the share of order.json's integral_percent, and what the user has. */
    private static int maxIntegral(JSONObject seed, JSONObject user, double total) throws Exception
    {
        return (int) Math.min(points(user), Math.floor(total * seed.getInt("integral_percent") / 100 / seed.getDouble("value_of_integral") + 1e-6));
    }

    /** A change of points, newest first in the log. */
    private static void logPoints(JSONObject user, int points, String desc) throws Exception
    {
        JSONArray log = new JSONArray().put(new JSONObject().put("change_time", time("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()))
                .put("change_desc", desc).put("pay_points", points));
        JSONArray old = ShopServer.list(user, "integral");
        for (int i = 0; i < old.length(); i++)
        {
            log.put(old.get(i));
        }
        user.put("integral", log);
    }

    /** Takes the bought numbers out of the cart's lines of the same goods, spec and offer. */
    private static void takeOutOfCart(JSONObject user, JSONArray bought) throws Exception
    {
        JSONArray cart = ShopServer.list(user, "cart");
        for (int i = 0; i < bought.length(); i++)
        {
            JSONObject b = bought.getJSONObject(i);
            for (int j = cart.length() - 1; j >= 0; j--)
            {
                JSONObject line = cart.getJSONObject(j);
                if (line.getInt("goods_id") == b.getInt("goods_id") && line.getInt("goods_attr_id") == b.getInt("goods_attr_id")
                        && line.getString("extension_code").equals(b.getString("extension_code"))
                        && line.getInt("extension_id") == b.getInt("extension_id"))
                {
                    int left = line.getInt("goods_number") - b.getInt("goods_number");
                    if (left > 0)
                    {
                        line.put("goods_number", left);
                    }
                    else
                    {
                        cart.remove(j);
                    }
                }
            }
        }
    }

    /** The signed-in user's order named by json.order_id. */
    private static JSONObject order(ShopServer.Request r) throws Exception
    {
        return CatalogApi.find(ShopServer.list(r.user(), "orders"), "order_id", r.json().optInt("order_id"), "订单不存在");
    }

    private static JSONObject orderById(ShopServer server, int id) throws JSONException
    {
        for (JSONObject user : server.users.values())
        {
            JSONArray orders = user.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++)
            {
                if (orders.getJSONObject(i).getInt("order_id") == id)
                {
                    return orders.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The order's place in my orders: await_pay, await_ship, shipped, finished or cancelled. */
    static String state(JSONObject order) throws JSONException
    {
        if (order.getBoolean("cancelled"))
        {
            return "cancelled";
        }
        if (order.getInt("shipping_status") > 0)
        {
            return order.getInt("shipping_status") == 1 ? "shipped" : "finished";
        }
        return order.getString("pay_code").equals("cod") || order.getInt("pay_status") == 2 ? "await_ship" : "await_pay";
    }

    private static String status(JSONObject order) throws JSONException
    {
        String state = state(order);
        return state.equals("await_pay") ? (order.getInt("pay_status") == 1 ? "待付尾款" : "待付款")
                : state.equals("await_ship") ? "待发货" : state.equals("shipped") ? "已发货"
                : state.equals("finished") ? "已完成" : "已取消";
    }

    /** An order as my orders read it (OrderModel). */
    private static JSONObject listItem(JSONObject order) throws JSONException
    {
        return new JSONObject().put("order_id", order.getInt("order_id")).put("order_sn", order.getString("order_sn"))
                .put("order_time", time("yyyy年MM月dd日 HH:mm:ss", order.getLong("add_time"))).put("order_status", status(order))
                .put("formated_shipping_fee", order.getDouble("shipping_fee")).put("total_fee", order.getDouble("order_amount"))
                .put("shipping_status", order.getInt("shipping_status")).put("pay_status", order.getInt("pay_status"))
                .put("order_info", new JSONObject().put("order_amount", order.getDouble("order_amount"))
                        .put("pay_code", order.getString("pay_code")))
                .put("goods_list", order.getJSONArray("goods_list"));
    }

    private static String backStatus(JSONObject back) throws JSONException
    {
        return back.getInt("status") == 0 ? "待寄回商品" : "商品已寄回, 等待退款";
    }

    private static JSONObject trace(String station) throws JSONException
    {
        return new JSONObject().put("AcceptTime", time("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())).put("AcceptStation", station);
    }

    private static JSONObject reply(String message) throws JSONException
    {
        return new JSONObject().put("add_time", time("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())).put("message", message);
    }

    private static double round(double money)
    {
        return Math.round(money * 100) / 100.0;
    }

    private static String time(String pattern, long millis)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(millis));
    }

    private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException
    {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}

package shopstub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * The "me" area: coupons, points, customers and addresses per user; help questions, feedback and the
 * shop's article pages. Seeded from me.json; regions are the app's own table (src/main/assets/region.csv).
 */
class MeApi
{
    /** region id -> {parent id, type, name} */
    private static final Map<Integer, String[]> regions = new HashMap<>();

    static void register(final ShopServer server) throws IOException, JSONException
    {
        JSONObject seed = ShopServer.load("me.json");
        JSONObject seedUsers = seed.getJSONObject("users");
        for (Iterator<String> names = seedUsers.keys(); names.hasNext(); )
        {
            String name = names.next();
            JSONObject state = seedUsers.getJSONObject(name);
            for (Iterator<String> keys = state.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                server.users.get(name).put(key, state.get(key));
            }
        }
        try (BufferedReader reader = Files.newBufferedReader(Paths.get("src/main/assets/region.csv")))
        {
            for (String line; (line = reader.readLine()) != null; )
            {
                if (!line.startsWith("#") && !line.trim().isEmpty())
                {
                    String[] f = line.split(",");
                    regions.put(Integer.parseInt(f[0]), new String[]{f[1], f[2], f[3]});
                }
            }
        }
        final JSONArray articles = seed.getJSONArray("articles");
        final JSONArray questions = seed.getJSONArray("questions");
        final JSONArray feedback = new JSONArray();

        server.route("/user/bonus", r -> {
            JSONArray bonus = ShopServer.list(r.user(), "bonus");
            JSONArray answer = new JSONArray();
            for (int i = 0; i < bonus.length(); i++)
            {
                JSONObject b = new JSONObject(bonus.getJSONObject(i).toString());
                b.put("use_startdate", day(b.getLong("use_start_date"))).put("use_enddate", day(b.getLong("use_end_date")));
                answer.put(b);
            }
            return answer;
        });
        server.route("/user/integral", r -> ShopServer.list(r.user(), "integral"));
        server.route("/flow/myCustomer", r -> {
            String me = r.user().getString("name");
            JSONArray customers = new JSONArray();
            for (JSONObject user : server.users.values())
            {
                if (me.equals(user.optString("affiliate_code")))
                {
                    customers.put(new JSONObject().put("user_id", user.getString("uid")).put("user_name", user.getString("name")));
                }
            }
            return customers;
        });

        server.route("/address/list", r -> {
            JSONArray addresses = ShopServer.list(r.user(), "addresses");
            JSONArray answer = new JSONArray();
            for (int i = 0; i < addresses.length(); i++)
            {
                JSONObject a = new JSONObject(addresses.getJSONObject(i).toString());
                a.put("country_name", "中国").put("province_name", regionName(a.getInt("province")))
                        .put("city_name", regionName(a.getInt("city"))).put("district_name", regionName(a.getInt("district")));
                answer.put(a);
            }
            return answer;
        });
        server.route("/address/add", r -> {
            JSONArray addresses = ShopServer.list(r.user(), "addresses");
            JSONObject address = checkAddress(new JSONObject(r.param("address")));
            address.put("id", server.nextId("address")).put("default_address", addresses.length() == 0 ? 1 : 0);
            addresses.put(address);
            return null;
        });
        server.route("/address/update", r -> {
            JSONObject old = address(r);
            JSONObject address = checkAddress(new JSONObject(r.param("address")));
            for (String key : new String[]{"consignee", "mobile", "address", "country", "province", "city", "district"})
            {
                old.put(key, address.get(key));
            }
            return null;
        });
        server.route("/address/setDefault", r -> {
            JSONObject chosen = address(r);
            JSONArray addresses = ShopServer.list(r.user(), "addresses");
            for (int i = 0; i < addresses.length(); i++)
            {
                JSONObject a = addresses.getJSONObject(i);
                a.put("default_address", a == chosen ? 1 : 0);
            }
            return null;
        });
        server.route("/address/delete", r -> {
            JSONObject gone = address(r);
            JSONArray addresses = ShopServer.list(r.user(), "addresses");
            for (int i = 0; i < addresses.length(); i++)
            {
                if (addresses.getJSONObject(i) == gone)
                {
                    addresses.remove(i);
                    break;
                }
            }
            if (gone.getInt("default_address") == 1 && addresses.length() > 0)
            {
                addresses.getJSONObject(0).put("default_address", 1);
            }
            return null;
        });

        server.route("/questions", r -> {
            JSONArray answer = new JSONArray();
            for (int i = 0; i < questions.length(); i++)
            {
                JSONObject article = article(articles, questions.getInt(i));
                answer.put(new JSONObject().put("title", article.getString("title"))
                        .put("url", ShopServer.BASE + "/article.php?id=" + article.getInt("id")));
            }
            return answer;
        });
        server.route("/add_feedback", r -> {
            if (r.param("content").trim().isEmpty())
            {
                throw new ShopServer.ApiError("请填写您的意见");
            }
            feedback.put(new JSONObject().put("content", r.param("content")).put("time", System.currentTimeMillis() / 1000));
            return null;
        });
        // there is no back office here: a test reads the feedback that was "received"
        server.route("/stub/feedback", r -> feedback);

        server.page("/article.php", exchange -> {
            try
            {
                String query = exchange.getRequestURI().getQuery();
                JSONObject article = query != null && query.matches("id=\\d+") ? article(articles, Integer.parseInt(query.substring(3))) : null;
                page(exchange, article == null ? 404 : 200, article == null ? "没有这篇文章" : article.getString("title"),
                        article == null ? "" : article.getString("content"));
            }
            catch (JSONException e)
            {
                throw new IOException(e);
            }
        });
    }

    /** The signed-in user's address named by address_id. */
    private static JSONObject address(ShopServer.Request r) throws Exception
    {
        JSONArray addresses = ShopServer.list(r.user(), "addresses");
        for (int i = 0; i < addresses.length(); i++)
        {
            if (addresses.getJSONObject(i).getInt("id") == r.intParam("address_id"))
            {
                return addresses.getJSONObject(i);
            }
        }
        throw new ShopServer.ApiError("地址不存在");
    }

    /** An address as the app posts it (AddressModel.postData), with its fields filled and its region real. */
    private static JSONObject checkAddress(JSONObject a) throws Exception
    {
        if (a.optString("consignee").trim().isEmpty())
        {
            throw new ShopServer.ApiError("请填写收货人");
        }
        if (!a.optString("mobile").matches("1\\d{10}"))
        {
            throw new ShopServer.ApiError("请填写正确的手机号码");
        }
        String[] district = regions.get(a.optInt("district"));
        String[] city = regions.get(a.optInt("city"));
        if (district == null || city == null || !district[0].equals(String.valueOf(a.optInt("city")))
                || !city[0].equals(String.valueOf(a.optInt("province"))))
        {
            throw new ShopServer.ApiError("请选择所在地区");
        }
        if (a.optString("address").trim().isEmpty())
        {
            throw new ShopServer.ApiError("请填写详细地址");
        }
        return new JSONObject().put("consignee", a.getString("consignee")).put("mobile", a.getString("mobile"))
                .put("address", a.getString("address")).put("country", 1).put("province", a.getInt("province"))
                .put("city", a.getInt("city")).put("district", a.getInt("district"));
    }

    private static String regionName(int id)
    {
        String[] region = regions.get(id);
        return region == null ? "" : region[2];
    }

    private static JSONObject article(JSONArray articles, int id) throws JSONException
    {
        for (int i = 0; i < articles.length(); i++)
        {
            if (articles.getJSONObject(i).getInt("id") == id)
            {
                return articles.getJSONObject(i);
            }
        }
        return null;
    }

    private static String day(long seconds)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(seconds * 1000));
    }

    private static void page(HttpExchange exchange, int status, String title, String content) throws IOException
    {
        byte[] bytes = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + content + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}

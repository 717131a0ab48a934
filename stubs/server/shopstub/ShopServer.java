package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the shop's server, which can't be had here. An HTTP server on loopback that routes on the
 * value of the "url" query key, keeps its state in memory, seeded from seed.json beside it, and answers
 * in the server's envelope {"status":{"succeed","error_code","error_desc"},"data":...}.
 * Each area of the shop adds its endpoints with route(); this file holds accounts, SMS codes and sessions.
 */
public class ShopServer
{
    public interface Route
    {
        Object handle(Request request) throws Exception;
    }

    /** A refusal: answered with succeed 0 and this text as error_desc. */
    public static class ApiError extends Exception
    {
        final int code;

        public ApiError(int code, String desc)
        {
            super(desc);
            this.code = code;
        }

        public ApiError(String desc)
        {
            this(1, desc);
        }
    }

    public class Request
    {
        public final Map<String, String> form;
        private JSONObject json;

        Request(Map<String, String> form)
        {
            this.form = form;
        }

        public String param(String key)
        {
            return form.containsKey(key) ? form.get(key) : "";
        }

        public int intParam(String key)
        {
            String value = param(key);
            return value.isEmpty() ? 0 : Integer.parseInt(value);
        }

        /** The form field "json", where the screens put their payload and session. */
        public JSONObject json() throws JSONException
        {
            if (json == null)
            {
                json = new JSONObject(form.containsKey("json") ? form.get("json") : "{}");
            }
            return json;
        }

        /** The signed-in user, from the form field "session" or json.session. */
        public JSONObject user() throws Exception
        {
            JSONObject session = json().optJSONObject("session");
            if (session == null && !param("session").isEmpty())
            {
                session = new JSONObject(param("session"));
            }
            JSONObject user = session == null ? null : sessions.get(session.optString("sid"));
            if (user == null || !user.optString("uid").equals(session.optString("uid")))
            {
                throw new ApiError(100, "您还没有登录");
            }
            return user;
        }
    }

    public static final int PORT = URI.create(System.getProperty("shop.server", "http://127.0.0.1:8600")).getPort();
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** Where pictures are: the shop's art is not here, so each is the plain placeholder picture.png beside this class. */
    public static final String PICTURES = BASE + "/img/";
    private static ShopServer running;

    public final JSONObject seed;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, HttpHandler> pages = new HashMap<>();
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Random random = new Random();
    private HttpServer http;

    public ShopServer() throws IOException, JSONException
    {
        seed = load("seed.json");
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++)
        {
            addUser(seedUsers.getJSONObject(i));
        }
        AccountApi.register(this);
        CatalogApi catalog = CatalogApi.register(this);
        CartApi.register(this, catalog);
        HomeApi.register(this, catalog);
        MeApi.register(this);
        ActivityApi.register(this);
        OrderApi.register(this, catalog);
    }

    /** Seed data: a JSON file beside this one. */
    public static JSONObject load(String name) throws IOException, JSONException
    {
        return new JSONObject(read(ShopServer.class.getResourceAsStream(name)));
    }

    /** Starts the stand-in on PORT, once per process; a second call finds it running. */
    public static synchronized void start() throws Exception
    {
        if (running != null)
        {
            return;
        }
        ShopServer server = new ShopServer();
        try
        {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        }
        catch (BindException e)
        {
            return; // already serving in this process, started from another class loader
        }
        server.http.createContext("/", server::serve);
        server.http.createContext("/img/", ShopServer::picture);
        for (Map.Entry<String, HttpHandler> page : server.pages.entrySet())
        {
            server.http.createContext(page.getKey(), page.getValue());
        }
        server.http.start();
        running = server;
        System.out.println("shop stand-in server on " + BASE);
    }

    public void route(String path, Route route)
    {
        routes.put(path, route);
    }

    /** A web page of the shop's site (not the API), served at this path. */
    public void page(String path, HttpHandler handler)
    {
        pages.put(path, handler);
    }

    /** A list kept on the user, made on first use. */
    public static JSONArray list(JSONObject user, String key) throws JSONException
    {
        if (!user.has(key))
        {
            user.put(key, new JSONArray());
        }
        return user.getJSONArray(key);
    }

    JSONObject addUser(JSONObject user) throws JSONException
    {
        user.put("uid", String.valueOf(users.size() + 1));
        users.put(user.getString("name"), user);
        return user;
    }

    public int nextId(String counter)
    {
        int id = seed.optInt(counter, 1000) + 1;
        try
        {
            seed.put(counter, id);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return id;
    }

    private static void picture(HttpExchange exchange) throws IOException
    {
        byte[] png;
        try (InputStream in = ShopServer.class.getResourceAsStream("picture.png"))
        {
            png = in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(png);
        }
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        form.putAll(parseForm(body));
        JSONObject answer = new JSONObject();
        try
        {
            Route route = routes.get(form.get("url"));
            if (route == null)
            {
                throw new ApiError(404, "没有这个接口: " + form.get("url"));
            }
            Object data;
            synchronized (this)
            {
                data = route.handle(new Request(form));
            }
            answer.put("status", new JSONObject().put("succeed", 1).put("error_code", 0).put("error_desc", ""));
            answer.put("data", data == null ? new JSONObject() : data);
        }
        catch (Exception e)
        {
            int code = e instanceof ApiError ? ((ApiError) e).code : 500;
            if (!(e instanceof ApiError))
            {
                e.printStackTrace();
            }
            try
            {
                answer.put("status", new JSONObject().put("succeed", 0).put("error_code", code)
                        .put("error_desc", String.valueOf(e.getMessage())));
            }
            catch (JSONException ignored)
            {
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String text) throws IOException
    {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty())
        {
            return form;
        }
        for (String pair : text.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
        {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

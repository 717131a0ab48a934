package shopstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/** Sign-up, sign-in and password reset with SMS codes; the cart badge. */
class AccountApi
{
    static void register(final ShopServer server)
    {
        server.route("/sms", r -> {
            String phone = r.param("mobile_phone");
            if (phone.length() != 11)
            {
                throw new ShopServer.ApiError("手机号码格式不正确");
            }
            server.smsCodes.put(phone, String.format("%06d", server.random.nextInt(1000000)));
            return null;
        });
        // there is no phone here: a test reads the code that was "sent"
        server.route("/stub/sms_code", r -> new JSONObject().put("code", server.smsCodes.get(r.param("mobile_phone"))));
        // the shop's staff validate a new user (who may then buy): there is no back office here
        server.route("/stub/validate", r -> {
            if (!server.users.containsKey(r.param("mobile_phone")))
            {
                throw new ShopServer.ApiError("该手机号还没有注册");
            }
            server.users.get(r.param("mobile_phone")).put("is_validated", 1);
            return null;
        });
        server.route("/user/signup", r -> {
            String phone = checkCode(server, r);
            if (server.users.containsKey(phone))
            {
                throw new ShopServer.ApiError("该手机号已注册");
            }
            server.addUser(new JSONObject().put("name", phone).put("password", r.param("password"))
                    .put("is_validated", 0).put("affiliate_code", r.param("affiliate_code")));
            return new JSONObject().put("success", "");
        });
        server.route("/user/reset_password", r -> {
            String phone = checkCode(server, r);
            JSONObject user = server.users.get(phone);
            if (user == null)
            {
                throw new ShopServer.ApiError("该手机号还没有注册");
            }
            user.put("password", r.param("password"));
            return null;
        });
        server.route("/user/signin", r -> {
            JSONObject user = server.users.get(r.param("user_name"));
            if (user == null)
            {
                throw new ShopServer.ApiError("用户不存在");
            }
            if (!user.getString("password").equals(r.param("password")))
            {
                throw new ShopServer.ApiError("密码错误");
            }
            String sid = UUID.randomUUID().toString();
            server.sessions.put(sid, user);
            return new JSONObject().put("session", new JSONObject().put("sid", sid).put("uid", user.getString("uid")))
                    .put("user", new JSONObject().put("id", user.getString("uid")).put("name", user.getString("name"))
                            .put("is_validated", user.optInt("is_validated")));
        });
        server.route("/cart/num", r -> {
            JSONArray cart = r.user().optJSONArray("cart");
            int number = 0;
            for (int i = 0; cart != null && i < cart.length(); i++)
            {
                number += cart.getJSONObject(i).getInt("goods_number");
            }
            return new JSONObject().put("number", number);
        });
    }

    /** The SMS code sent to the phone must match, and is used up. */
    private static String checkCode(ShopServer server, ShopServer.Request r) throws Exception
    {
        String phone = r.param("mobile_phone");
        String code = server.smsCodes.get(phone);
        if (code == null || !code.equals(r.param("mobile_code")))
        {
            throw new ShopServer.ApiError("短信验证码不正确");
        }
        server.smsCodes.remove(phone);
        return phone;
    }
}

package shopstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Promotion tickets and the appointments made with them, and the salesmen who serve and are rated.
 * Each user gets the seed's tickets (activity.json) on first use; an appointment lives in its ticket as
 * "activity" and moves released -> uncompleted (a salesman took it) -> completed (served) -> finished (rated).
 */
class ActivityApi
{
    static void register(final ShopServer server) throws IOException, JSONException
    {
        final JSONObject seed = ShopServer.load("activity.json");
        final JSONArray salemen = seed.getJSONArray("saleman");

        server.route("/activity/tickets", r -> {
            JSONArray tickets = tickets(server, seed, r.user());
            JSONArray answer = new JSONArray();
            for (int i = 0; i < tickets.length(); i++)
            {
                JSONObject ticket = new JSONObject(tickets.getJSONObject(i).toString());
                JSONObject activity = (JSONObject) ticket.remove("activity");
                ticket.put("status", activity == null ? "not_use" : activity.getString("status"));
                ticket.put("activity_id", activity == null ? 0 : activity.getInt("activity_id"));
                answer.put(ticket);
            }
            return answer;
        });
        server.route("/activity/view", r -> {
            JSONObject ticket = ticketOf(server, seed, r.user(), r.intParam("activity_id"));
            JSONObject activity = ticket.getJSONObject("activity");
            JSONObject answer = new JSONObject(activity.toString()).put("activity_ticket_id", ticket.getInt("activity_ticket_id"))
                    .put("country", 1).put("saleman_name", "");
            JSONObject saleman = find(salemen, activity.getInt("saleman_id"));
            if (saleman != null)
            {
                answer.put("saleman_name", saleman.getString("saleman_name"));
            }
            JSONArray images = new JSONArray();
            JSONArray names = activity.optJSONArray("activity_img");
            for (int i = 0; names != null && i < names.length(); i++)
            {
                images.put(image(names.getString(i)));
            }
            return answer.put("activity_img", images);
        });
        server.route("/activity/release", r -> {
            JSONObject json = r.json();
            JSONArray tickets = tickets(server, seed, r.user());
            JSONObject ticket = null;
            for (int i = 0; i < tickets.length(); i++)
            {
                if (tickets.getJSONObject(i).getInt("activity_ticket_id") == json.optInt("ticket_id"))
                {
                    ticket = tickets.getJSONObject(i);
                }
            }
            if (ticket == null)
            {
                throw new ShopServer.ApiError("活动券不存在");
            }
            if (ticket.has("activity"))
            {
                throw new ShopServer.ApiError("该活动券已使用");
            }
            for (String key : new String[]{"activity_time", "address", "mobile"})
            {
                if (json.optString(key).isEmpty())
                {
                    throw new ShopServer.ApiError("请正确填写信息!");
                }
            }
            if (json.optInt("province") == 0)
            {
                throw new ShopServer.ApiError("请选择所在地");
            }
            int salemanId = json.optInt("saleman_id");
            if (salemanId != 0 && find(salemen, salemanId) == null)
            {
                throw new ShopServer.ApiError("导购不存在");
            }
            JSONObject activity = new JSONObject().put("activity_id", server.nextId("activity_id")).put("status", "released")
                    .put("saleman_id", salemanId);
            for (String key : new String[]{"activity_time", "address", "mobile", "postscript"})
            {
                activity.put(key, json.optString(key));
            }
            for (String key : new String[]{"province", "city", "district"})
            {
                activity.put(key, json.optInt(key));
            }
            ticket.put("activity", activity);
            ticket.put("used_time", activity.getString("activity_time"));
            return null;
        });
        server.route("/activity/delete", r -> {
            JSONObject ticket = ticketOf(server, seed, r.user(), r.intParam("activity_id"));
            if (!ticket.getJSONObject("activity").getString("status").equals("released"))
            {
                throw new ShopServer.ApiError("导购已接单，不能取消");
            }
            ticket.remove("activity");
            ticket.put("used_time", "");
            return null;
        });
        server.route("/activity/saleman", r -> {
            r.user();
            JSONArray answer = new JSONArray();
            for (int i = 0; i < salemen.length(); i++)
            {
                answer.put(saleman(salemen.getJSONObject(i)));
            }
            return answer;
        });
        server.route("/activity/saleman_info", r -> {
            JSONObject activity = ticketOf(server, seed, r.user(), r.intParam("activity_id")).getJSONObject("activity");
            JSONObject saleman = find(salemen, activity.getInt("saleman_id"));
            if (saleman == null)
            {
                throw new ShopServer.ApiError("还没有导购接单");
            }
            return saleman(saleman);
        });
        server.route("/activity/comment", r -> {
            JSONObject activity = ticketOf(server, seed, r.user(), r.intParam("activity_id")).getJSONObject("activity");
            if (!activity.getString("status").equals("completed"))
            {
                throw new ShopServer.ApiError("该任务不能评价");
            }
            int rank = r.intParam("comment_rank");
            if (rank < 1 || rank > 5)
            {
                throw new ShopServer.ApiError("请给导购评分");
            }
            find(salemen, activity.getInt("saleman_id")).getJSONArray("ranks").put(rank);
            activity.put("comment_rank", rank).put("content", r.param("content")).put("status", "finished");
            return null;
        });
    }

    /** The user's tickets; a user's first visit hands out the seed's tickets with fresh ids. */
    private static JSONArray tickets(ShopServer server, JSONObject seed, JSONObject user) throws Exception
    {
        if (!user.has("tickets"))
        {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            JSONArray tickets = new JSONArray(seed.getJSONArray("tickets").toString());
            for (int i = 0; i < tickets.length(); i++)
            {
                JSONObject ticket = tickets.getJSONObject(i);
                int id = server.nextId("activity_ticket_id");
                ticket.put("activity_ticket_id", id).put("activity_ticket_sn", "AT" + id).put("used_time", "");
                ticket.put("use_start_date", day.parse(ticket.getString("use_startdate")).getTime() / 1000);
                ticket.put("use_end_date", day.parse(ticket.getString("use_enddate")).getTime() / 1000);
                JSONObject activity = ticket.optJSONObject("activity");
                if (activity != null)
                {
                    activity.put("activity_id", server.nextId("activity_id"));
                    ticket.put("used_time", activity.getString("activity_time"));
                }
            }
            user.put("tickets", tickets);
        }
        return user.getJSONArray("tickets");
    }

    /** The user's ticket whose appointment has this id. */
    private static JSONObject ticketOf(ShopServer server, JSONObject seed, JSONObject user, int activityId) throws Exception
    {
        JSONArray tickets = tickets(server, seed, user);
        for (int i = 0; i < tickets.length(); i++)
        {
            JSONObject activity = tickets.getJSONObject(i).optJSONObject("activity");
            if (activity != null && activity.getInt("activity_id") == activityId)
            {
                return tickets.getJSONObject(i);
            }
        }
        throw new ShopServer.ApiError("任务不存在");
    }

    private static JSONObject find(JSONArray salemen, int id) throws Exception
    {
        for (int i = 0; i < salemen.length(); i++)
        {
            if (salemen.getJSONObject(i).getInt("saleman_id") == id)
            {
                return salemen.getJSONObject(i);
            }
        }
        return null;
    }

    /** A salesman as the app reads one: the score is the mean of the ratings given so far. */
    private static JSONObject saleman(JSONObject saleman) throws Exception
    {
        JSONObject answer = new JSONObject(saleman.toString());
        JSONArray ranks = (JSONArray) answer.remove("ranks");
        double sum = 0;
        for (int i = 0; i < ranks.length(); i++)
        {
            sum += ranks.getInt(i);
        }
        return answer.put("score", ranks.length() == 0 ? 0 : sum / ranks.length())
                .put("head_img", image(saleman.getString("head_img")));
    }

    /** Pictures are addressed on this server. */
    private static String image(String name)
    {
        return ShopServer.PICTURES + name;
    }
}

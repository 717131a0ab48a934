/*
 * Holds a user's profile as parsed from a JSON response and builds the JSON payload that sends the
 * editable profile fields back. Its static helpers keep app-wide state in the app's private files
 * directory, using Java serialization for the session, the store id and an app-version marker. A
 * push-enabled flag is kept separately in SharedPreferences. Logging out deletes every regular
 * file in that directory, so afterwards the login check and the store-id check report false and
 * the first-open check reports true, while the push flag is set back to true.
 */
package com.product.shop.entity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.product.shop.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfo implements Serializable
{
	private static final String ACCOUNT = "ACCOUNT";
	private static final String FILE_PUSH = "FILE_PUSH";
	private static final String KEY_NEED_PUSH = "KEY_NEED_PUSH";
	private static final String KEY_APP_VERSION = "KEY_APP_VERSION";
	private static final String KEY_STORE_ID = "KEY_STORE_ID";
	
	public int collection_num;
	public int bonus_num;
	public int ticket_num;
	
	public String nick_name = "";
	public String birthday = "";
	public String rank_name = "";
	public String avatar = "";
	
	public int country;
	public int province;
	public int city;
	public int district;
	
	public int sex;
	public int pay_points;
	
	public int await_pay;
	public int await_ship;
	public int shipped;
	public int finished;
	public String user_name = "";
	
	public String img = "";
	
	public MyInfo()
	{
	}

	/**
	 * The three counters default to 0 when missing, while the region, sex, points and order-count
	 * fields default to 1, and user_name is read from the "name" key.
	 */
	public MyInfo(JSONObject json)
	{
		nick_name = json.optString("nick_name", "");
		user_name = json.optString("name");
		avatar = json.optString("avatar", "");
		birthday = json.optString("birthday", "");
		rank_name = json.optString("rank_name", "");
		avatar = json.optString("avatar", "");
		img = json.optString("img", "");

		collection_num = json.optInt("collection_num");
		bonus_num = json.optInt("bonus_num");
		ticket_num = json.optInt("ticket_num");
		
		country = json.optInt("country", 1);
		province = json.optInt("province", 1);
		city = json.optInt("city", 1);
		district = json.optInt("district", 1);
		
		sex = json.optInt("sex", 1);
		pay_points = json.optInt("pay_points", 1);
		
		await_pay = json.optInt("await_pay", 1);
		await_ship = json.optInt("await_ship", 1);
		shipped = json.optInt("shipped", 1);
		finished = json.optInt("finished", 1);
	}

	/**
	 * Sends the nickname, region, sex and birthday, with country always sent as the constant 1
	 * whatever the field holds.
	 */
	public JSONObject makePostData() throws JSONException
	{
		JSONObject object = new JSONObject();

		object.put("nick_name", nick_name);
		object.put("country", 1);
		object.put("province", province);
		object.put("city", city);
		object.put("district", district);
		object.put("sex", sex);
		object.put("birthday", birthday);
		object.put("birthday", birthday);

		return object;
	}
	
	/**
	 * Deletes only regular files, leaving subdirectories in place. The push flag lives in
	 * SharedPreferences rather than in this directory, so it is written again afterwards, and then
	 * every notification the app is showing is cancelled.
	 */
	public static void loginOut(Context ctx)
	{
		File dir = ctx.getFilesDir();
		String[] fileNameList = dir.list();
		for (String item : fileNameList)
		{
			File file = new File(dir, item);
			if (file.exists() && !file.isDirectory())
			{
				file.delete();
			}
		}
		
		setNeedPush(ctx, true);
		
		NotificationManager notificationmanager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);  
        notificationmanager.cancelAll();
	}
	
	/**
	 * Removes any old file before writing a fresh one. A failure is only printed, so the caller
	 * cannot tell whether the session was stored.
	 */
	public static void saveAccount(Context ctx, SessionInfo data)
	{
		File file = new File(ctx.getFilesDir(), ACCOUNT);
		if (file.exists())
			file.delete();
		
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(ctx.openFileOutput(ACCOUNT, Context.MODE_PRIVATE));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// reads the object stored in the named file, closing the file even when it can't be read
	private static Object readStored(Context ctx, String name) throws Exception
	{
		FileInputStream in = ctx.openFileInput(name);
		try
		{
			ObjectInputStream ois = new ObjectInputStream(in);
			Object data = ois.readObject();
			ois.close();
			return data;
		} finally
		{
			in.close();
		}
	}
	
	/**
	 * Never returns null: a missing file, an unreadable stream or an object of another type all
	 * give a new, empty SessionInfo.
	 */
	public static SessionInfo loadAccount(Context ctx)
	{
		SessionInfo data = null;
		File file = new File(ctx.getFilesDir(), ACCOUNT);
		if (file.exists()) 
		{
			try
			{
				data = (SessionInfo)readStored(ctx, ACCOUNT);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if (data == null)
			data = new SessionInfo();
		
		return data;
	}
	
	/**
	 * Has a side effect: a readable file overwrites MyApp.store_id. The result is false whenever
	 * the resulting id is 0, and otherwise it is whether the file exists; for example, no file and
	 * a stale id of 5 still give false.
	 */
	public static boolean hasStoreId(Context ctx)
	{
		File file = new File(ctx.getFilesDir(), KEY_STORE_ID);
		if (file.exists()) 
		{
			try
			{
				MyApp.store_id = (Integer)readStored(ctx, KEY_STORE_ID);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if (MyApp.store_id == 0)
		{
			return false;
		}
		
		return file.exists();
	}
	
	/**
	 * The int is boxed to an Integer before it is serialized, and loadStoreId and hasStoreId cast
	 * it back to that type.
	 */
	public static void saveStoreId(Context ctx, int data)
	{
		File file = new File(ctx.getFilesDir(), KEY_STORE_ID);
		if (file.exists())
			file.delete();
		
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(ctx.openFileOutput(KEY_STORE_ID, Context.MODE_PRIVATE));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when no store id was saved or when it could not be read back.
	 */
	public static int loadStoreId(Context ctx)
	{
		int data = 0;
		File file = new File(ctx.getFilesDir(), KEY_STORE_ID);
		if (file.exists()) 
		{
			try
			{
				data = (Integer)readStored(ctx, KEY_STORE_ID);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return data;
	}
	
	/**
	 * True only when the ACCOUNT file exists and deserializes to a SessionInfo, unlike
	 * loadAccount, which substitutes an empty one.
	 */
	public static boolean isLogin(Context ctx)
	{
		SessionInfo data = null;
		File file = new File(ctx.getFilesDir(), ACCOUNT);
		if (file.exists()) 
		{
			try
			{
				data = (SessionInfo)readStored(ctx, ACCOUNT);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return data == null ? false : file.exists();
	}
	
	/**
	 * Defaults to true when the flag has never been written.
	 */
	public static boolean getNeedPush(Context ctx)
	{
		return ctx.getSharedPreferences(FILE_PUSH, Context.MODE_PRIVATE).getBoolean(KEY_NEED_PUSH, true);
	}
	
	public static void setNeedPush(Context ctx, boolean b)
	{
		SharedPreferences sp = ctx.getSharedPreferences(FILE_PUSH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_NEED_PUSH, b);
		// commit writes synchronously, so the flag is on disk before loginOut goes on to cancel
		// notifications; its success result is ignored.
		editor.commit();
	}
	
	/**
	 * Checks only whether the version file exists, so this is true until saveAppVersion first runs
	 * and again after loginOut deletes the file.
	 */
	public static boolean isFirstOpen(Context ctx)
	{
		File file = new File(ctx.getFilesDir(), KEY_APP_VERSION);
		return !file.exists();
	}
	
	/**
	 * Stores the given number, but the code here only ever checks whether the file exists and
	 * never reads the value back.
	 */
	public static void saveAppVersion(Context ctx, int data)
	{
		File file = new File(ctx.getFilesDir(), KEY_APP_VERSION);
		if (file.exists())
			file.delete();
		
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(ctx.openFileOutput(KEY_APP_VERSION, Context.MODE_PRIVATE));
			oos.writeObject(data);
			oos.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

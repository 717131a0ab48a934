/*
 * Fills a SQLite table of regions from a bundled CSV file when the database is first created, then
 * looks up provinces, cities and districts in it. Rows are linked by parent_id and typed by
 * region_type: 1 for province, 2 for city, 3 for district. Every lookup goes through one private
 * query helper that returns id and name, ordered by id. One helper per application context is
 * shared through getInstance.
 */
package com.product.shop.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.product.shop.common.Global;
import com.product.shop.entity.CityModel;
import com.product.shop.entity.DistrictModel;
import com.product.shop.entity.ProvinceModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The regions (province, city, district) the app ships in assets/region.csv, kept in a local table. */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The shared instance is replaced whenever a different application context is passed in.
     */
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "region.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Holding the application context rather than an activity keeps the helper from retaining
        // an activity.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE region (region_id INTEGER PRIMARY KEY, parent_id INTEGER, region_type INTEGER, region_name TEXT)");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("region.csv"), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                // Fields are split on commas, so "1,0,1,Name" gives id 1, parent 0, type 1 and
                // name "Name". A line with fewer than four fields or a non-integer in the first
                // three throws an unchecked exception that the IOException catch does not handle.
                String[] f = line.split(",");
                ContentValues values = new ContentValues();
                values.put("region_id", Integer.parseInt(f[0]));
                values.put("parent_id", Integer.parseInt(f[1]));
                values.put("region_type", Integer.parseInt(f[2]));
                values.put("region_name", f[3]);
                db.insert("region", null, values);
            }
            reader.close();
        } catch (IOException e) {
            Global.errorLog(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change rebuilds the whole table from the CSV.
        db.execSQL("DROP TABLE IF EXISTS region");
        onCreate(db);
    }

    public List<ProvinceModel> getProvince(Context context) {
        List<ProvinceModel> list = new ArrayList<>();
        Cursor c = query("region_type = 1", null);
        while (c.moveToNext()) {
            list.add(new ProvinceModel(c.getInt(0), c.getString(1)));
        }
        c.close();
        return list;
    }

    public List<CityModel> getCitys(Context context, int provinceId) {
        List<CityModel> list = new ArrayList<>();
        Cursor c = query("region_type = 2 AND parent_id = ?", provinceId);
        while (c.moveToNext()) {
            CityModel city = new CityModel(c.getInt(0), c.getString(1));
            // The cursor holds only id and name, so the parent id comes from the argument.
            city.ProvinceID = provinceId;
            list.add(city);
        }
        c.close();
        return list;
    }

    public List<DistrictModel> getDistricts(Context context, int cityId) {
        List<DistrictModel> list = new ArrayList<>();
        Cursor c = query("region_type = 3 AND parent_id = ?", cityId);
        while (c.moveToNext()) {
            DistrictModel district = new DistrictModel(c.getInt(0), c.getString(1));
            district.CityID = cityId;
            list.add(district);
        }
        c.close();
        return list;
    }

    public String getProvinceName(int id) {
        // All three name getters share getName, which does not check region_type, so an id of any
        // level returns its name.
        return getName(id);
    }

    public String getCityName(int id) {
        return getName(id);
    }

    public String getDistrictName(int id) {
        return getName(id);
    }

    private String getName(int id) {
        Cursor c = query("region_id = ?", id);
        // An unknown id yields an empty string, not null.
        String name = c.moveToNext() ? c.getString(1) : "";
        c.close();
        return name;
    }

    private Cursor query(String where, Integer arg) {
        // Column 0 is region_id and column 1 is region_name, matching what every getter reads. A
        // null argument sends no selection args, and callers must close the cursor.
        return getReadableDatabase().query("region", new String[]{"region_id", "region_name"}, where,
                arg == null ? null : new String[]{String.valueOf(arg)}, null, null, "region_id");
    }
}

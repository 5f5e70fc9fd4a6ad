/*
 * Each public method first calls install so country_mobile.db exists in the files directory, then
 * opens it, runs one statement on country_mobile_prefix and closes it. The three queries map rows
 * into CountryCodeInfo by column name: all rows, the four with the highest count_selected, or
 * those whose country contains a search text. updateSelectCount writes a chosen entry's
 * count_selected back, and the four-row query orders by that column.
 */
package com.galnovex.chaoke.base.esn.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovex.chaoke.base.esn.data.CountryCodeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads table country_mobile_prefix from country_mobile.db in the app's files directory, where the
 * first use puts the copy that the app ships in its assets.
 */
public class CountryCodeUtil {
	/** Copies assets/country_mobile.db into the files directory unless it is there already. */
	private static void install(Context context) {
		File file = new File(context.getFilesDir(), "country_mobile.db");
		// An existing file is never replaced, so later changes to the asset copy do not reach a
		// device that already has the file.
		if (file.exists()) {
			return;
		}
		try (InputStream in = context.getAssets().open("country_mobile.db"); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partly written file, which would otherwise pass the exists check and block
			// a later retry.
			file.delete();
		}
	}

	public static List<CountryCodeInfo> queryAllCountryCode(Context context) {
		install(context);
		SQLiteDatabase db = null;
		try {
			// Opens read-only; a failure is printed and leaves db null, so the method returns an
			// empty list.
			db = SQLiteDatabase.openDatabase(
					context.getFilesDir().getAbsolutePath()
							+ "/country_mobile.db", null,
					SQLiteDatabase.OPEN_READONLY);// 打开数据库
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<CountryCodeInfo> countryCodeList = new ArrayList<CountryCodeInfo>();
		if (db != null) {
			Cursor cur = db.rawQuery("select * from country_mobile_prefix",
					null);

			if (cur != null) {
				while (cur.moveToNext()) {
					CountryCodeInfo countryCodeInfo = new CountryCodeInfo();
					countryCodeInfo.setId(cur.getString(cur.getColumnIndex("id")));
					countryCodeInfo.setCountry(cur.getString(cur.getColumnIndex("country")));
					countryCodeInfo.setMobile_prefix(cur.getString(cur.getColumnIndex("mobile_prefix")));
					countryCodeInfo.setArea(cur.getString(cur.getColumnIndex("area")));
					countryCodeInfo.setCount_selected(cur.getInt(cur.getColumnIndex("count_selected")));
					countryCodeList.add(countryCodeInfo);
				}

			}

			cur.close();
			db.close();
		}

		return countryCodeList;
	}

	public static List<CountryCodeInfo> queryCommonCountryCode(Context context) {
		install(context);
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(
					context.getFilesDir().getAbsolutePath()
							+ "/country_mobile.db", null,
					SQLiteDatabase.OPEN_READONLY);// 打开数据库
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<CountryCodeInfo> countryCodeList = new ArrayList<CountryCodeInfo>();
		if (db != null) {
			// limit 0,4 means offset 0 and at most four rows; the query fixes no order among rows
			// with equal counts.
			Cursor cur = db.rawQuery("select * from country_mobile_prefix order by count_selected desc limit 0,4",
					null);

			if (cur != null) {
				while (cur.moveToNext()) {
					CountryCodeInfo countryCodeInfo = new CountryCodeInfo();
					countryCodeInfo.setId(cur.getString(cur.getColumnIndex("id")));
					countryCodeInfo.setCountry(cur.getString(cur.getColumnIndex("country")));
					countryCodeInfo.setMobile_prefix(cur.getString(cur.getColumnIndex("mobile_prefix")));
					countryCodeInfo.setArea(cur.getString(cur.getColumnIndex("area")));
					countryCodeInfo.setCount_selected(cur.getInt(cur.getColumnIndex("count_selected")));
					countryCodeList.add(countryCodeInfo);
				}

			}

			cur.close();
			db.close();
		}

		return countryCodeList;
	}

	public static List<CountryCodeInfo> querySingleCountryCode(Context context,String country) {
		install(context);
		// Unlike the two queries above, this method does not catch an open failure, which reaches
		// the caller.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				context.getFilesDir().getAbsolutePath()
						+ "/country_mobile.db", null,
				SQLiteDatabase.OPEN_READONLY);
		String sql = "select * from country_mobile_prefix where country like ?" ;
		List<CountryCodeInfo> countryCodeList = new ArrayList<CountryCodeInfo>();
		// country is a bound argument wrapped in '%', so it matches anywhere in the name; '%' or
		// '_' inside country still act as LIKE wildcards.
		Cursor cur = db.rawQuery(sql,
				new String[]{"%" + country + "%"});
		if (cur != null) {
			
			while (cur.moveToNext()) {
				CountryCodeInfo countryCodeInfo = new CountryCodeInfo();
				countryCodeInfo.setId(cur.getString(cur.getColumnIndex("id")));
				countryCodeInfo.setCountry(cur.getString(cur.getColumnIndex("country")));
				countryCodeInfo.setMobile_prefix(cur.getString(cur.getColumnIndex("mobile_prefix")));
				countryCodeInfo.setArea(cur.getString(cur.getColumnIndex("area")));
				countryCodeInfo.setCount_selected(cur.getInt(cur.getColumnIndex("count_selected")));
				countryCodeList.add(countryCodeInfo);
			}
			
		}
		
		cur.close();
		db.close();
		
		return countryCodeList;
	}

	public static void updateSelectCount(Context context, CountryCodeInfo selectCountryCode) {
		install(context);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				context.getFilesDir().getAbsolutePath()
						+ "/country_mobile.db", null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		// Stores the count the object already holds and adds nothing to it, so the caller must
		// change it first. Rows are matched by id, and an unknown id updates nothing.
		values.put("count_selected", selectCountryCode.getCount_selected());
		db.update("country_mobile_prefix", values, "id = ?", new String[]{selectCountryCode.getId()});
		
		db.close();
	}

}

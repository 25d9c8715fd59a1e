/*
 * Keeps two on/off time schedules per light in table_clock, keyed by the light_mac column. The
 * constructor opens one writable database through DBHelper, which creates the table on first use,
 * and every method then shares that handle until close(). insertClock parses time strings into
 * hour and minute integers and then inserts or overwrites the row for the mac. selectClockByMac
 * turns the stored integers back into a ClockEntity, and selectIfHasClockOpen reports whether a
 * row exists.
 */
package com.telvitor.zhenda02.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.zhenda02.entity.ClockEntity;

public class ClockDB {
	private final String TAG = this.getClass().getSimpleName();
	private Context context;
	private DBHelper dbHelper;
	/**
	 * Opened once in the constructor and used by every query; after close() this instance cannot
	 * be used again.
	 */
	private SQLiteDatabase db;
	private final String TABLE_NAME = "table_clock";

	public ClockDB(Context context) {
		super();
		this.context = context;
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 用于将设置好的闹钟插入数据库
	 * 
	 * @param first_start_time
	 * @param seconds_end_time
	 */
	public void insertClock(String mac, boolean first_on_off,
			String first_start_time, String first_end_time,
			boolean seconds_on_off, String seconds_start_time,
			String seconds_end_time) {
		// 信息是根据mac来的，所以先查找mac是否存在了
		int first_start_time_hour = Integer.parseInt(first_start_time
				.substring(0, 2));
		// Each time string must have the hour at characters 0-1 and the minute at 3-4, so "07:30"
		// gives hour 7 and minute 30. A shorter string throws StringIndexOutOfBoundsException and
		// non-digits throw NumberFormatException, both before anything is written.
		int first_start_time_minute = Integer.parseInt(first_start_time
				.substring(3, 5));
		int first_end_time_hour = Integer.parseInt(first_end_time
				.substring(0, 2));
		int first_end_time_minute = Integer.parseInt(first_end_time
				.substring(3, 5));

		int seconds_start_time_hour = Integer.parseInt(seconds_start_time
				.substring(0, 2));
		int seconds_start_time_minute = Integer.parseInt(seconds_start_time
				.substring(3, 5));
		int seconds_end_time_hour = Integer.parseInt(seconds_end_time
				.substring(0, 2));
		int seconds_end_time_minute = Integer.parseInt(seconds_end_time
				.substring(3, 5));
		// Only used to check whether a row for this mac already exists; no column is read from it.
		Cursor cursor = db.rawQuery("select _id from " + TABLE_NAME
				+ " where light_mac = ?", new String[] { String.valueOf(mac) });
		ContentValues contentValues = new ContentValues();
		contentValues.put("light_mac", mac);
		contentValues.put("first_on_time_hour", first_start_time_hour);
		contentValues.put("first_on_time_minute", first_start_time_minute);
		contentValues.put("first_off_time_hour", first_end_time_hour);
		contentValues.put("first_off_time_minute", first_end_time_minute);

		contentValues.put("second_on_time_hour", seconds_start_time_hour);
		contentValues.put("second_on_time_minute", seconds_start_time_minute);
		contentValues.put("second_off_time_hour", seconds_end_time_hour);
		contentValues.put("second_off_time_minute", seconds_end_time_minute);

		// SQLite has no boolean type, so each flag is stored as 1 or 0, and selectClockByMac maps
		// it back.
		if (first_on_off == true) {
			contentValues.put("first_on_off", 1);
		} else {
			contentValues.put("first_on_off", 0);
		}
		if (seconds_on_off == true) {
			contentValues.put("second_on_off", 1);
		} else {
			contentValues.put("second_on_off", 0);
		}
		// With no existing row a new one is inserted. Otherwise every row with this mac is
		// overwritten in all columns and keeps its _id, so repeated calls do not add rows.
		if (!cursor.moveToFirst()) {
			// 说明没有该mac所存储的信息，需要重新插入了
			db.insert("table_clock", null, contentValues);
		} else {
			// 将原来的数据覆盖
			String args[] = new String[] { mac };
			db.update(TABLE_NAME, contentValues, "light_mac=?", args);
		}
		cursor.close();
	}

	/**
	 * 用于判断闹钟是否有被启动
	 * 
	 * @return
	 */
	public boolean selectIfHasClockOpen(String mac) {
		// The result is true whenever any row exists for the mac, whatever its on/off flags hold.
		boolean hasOpen;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
				+ " where light_mac = ?", new String[] { String.valueOf(mac) });
		if (cursor.moveToFirst()) {
			hasOpen = true;
			cursor.close();
			return hasOpen;
		} else {
			hasOpen = false;
			cursor.close();
			return hasOpen;
		}
	}

	/**
	 * Always returns an entity. When no row exists, only the mac is set and the other fields keep
	 * what the constructor gives them. When there are several rows, only the first is read.
	 */
	public ClockEntity selectClockByMac(String mac) {
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
				+ " where light_mac = ?", new String[] { String.valueOf(mac) });
		ClockEntity clockEntity = new ClockEntity(mac);
		if (cursor.moveToFirst()) {
			// Any stored value other than 1 reads as off.
			if (cursor.getInt(cursor.getColumnIndex("first_on_off")) == 1) {
				clockEntity.setFirst_on_off(true);
			} else {
				clockEntity.setFirst_on_off(false);
			}
			if (cursor.getInt(cursor.getColumnIndex("second_on_off")) == 1) {
				clockEntity.setSecond_on_off(true);
			} else {
				clockEntity.setSecond_on_off(false);
			}
			clockEntity.setFirst_start_hour(cursor.getInt(cursor.getColumnIndex("first_on_time_hour")));
			clockEntity.setFirst_start_minute(cursor.getInt(cursor.getColumnIndex("first_on_time_minute")));
			clockEntity.setFirst_end_hour(cursor.getInt(cursor.getColumnIndex("first_off_time_hour")));
			clockEntity.setFirst_end_minute(cursor.getInt(cursor.getColumnIndex("first_off_time_minute")));
			
			clockEntity.setSecond_start_hour(cursor.getInt(cursor.getColumnIndex("second_on_time_hour")));
			clockEntity.setSecond_start_minute(cursor.getInt(cursor.getColumnIndex("second_on_time_minute")));
			clockEntity.setSecond_end_hour(cursor.getInt(cursor.getColumnIndex("second_off_time_hour")));
			clockEntity.setSecond_end_minute(cursor.getInt(cursor.getColumnIndex("second_off_time_minute")));
		}
		Log.i(TAG, clockEntity.toString());
		cursor.close();
		return clockEntity;
	}

	public void close() {
		db.close();
	}
}

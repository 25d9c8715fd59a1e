/*
 * Stores a user nickname for each light in table_light, keyed by light_mac. updateLight inserts a
 * row for a new mac or changes only the nickname of an existing one, and selectAllLights reads
 * every row into LightEntity objects. The constructor opens a writable database through DBHelper
 * that stays open until close().
 */
package com.telvitor.zhenda02.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvitor.zhenda02.entity.LightEntity;

import java.util.ArrayList;
import java.util.List;

public class LightDB {
	private Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private final String TABLE_NAME = "table_light";

	public LightDB(Context context) {
		super();
		this.context = context;
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 插入新的灯管的信息，已存在时更新昵称
	 * 
	 * @param mac
	 * @param nick_name
	 */
	public void updateLight(String mac, String nick_name) {
		// Used only as an existence check; if the mac is missing a row is inserted, otherwise only
		// nick_name changes and the other columns stay as they were.
		Cursor cursor = db.rawQuery("select _id from " + TABLE_NAME
				+ " where light_mac = ?", new String[] { String.valueOf(mac) });
		if (!cursor.moveToFirst()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("light_mac", mac);
			contentValues.put("nick_name", nick_name);
			// light_name is not written here, so rows created by this method read back with a null
			// device name.
			db.insert(TABLE_NAME, null, contentValues);

		} else {
			// 原来已经存在这个mac，更改这个mac所对应的昵称
			ContentValues contentValues = new ContentValues();
			contentValues.put("nick_name", nick_name);
			String args[] = new String[] { mac };
			db.update(TABLE_NAME, contentValues, "light_mac=?", args);
		}
		cursor.close();
	}

	public List<LightEntity> selectAllLights() {
		List<LightEntity> list = new ArrayList<LightEntity>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		// The cursor starts before the first row, so moveToNext visits every row; an empty table
		// gives an empty list.
		while (cursor.moveToNext()) {
			LightEntity lightEntity = new LightEntity();
			lightEntity
					.setMac(cursor.getString(cursor.getColumnIndex("light_mac")));
			lightEntity.setDevice_name(cursor.getString(cursor
					.getColumnIndex("light_name")));
			lightEntity.setNick_name(cursor.getString(cursor
					.getColumnIndex("nick_name")));
			list.add(lightEntity);
		}
		cursor.close();
		return list;
	}

	
	/**
	 * After this call the instance cannot run further queries.
	 */
	public void close() {
		db.close();
	}
}

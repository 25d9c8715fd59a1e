/*
 * Opens zhenda_light.db at version 1 for ClockDB, LightDB and SongDB, each of which builds its own
 * instance. When the file is first created, onCreate makes the three tables: light names, clock
 * schedules and music. IF NOT EXISTS lets the statements run again without error.
 */
package com.telvitor.zhenda02.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*********************************************************************************
 * 数据库
 ********************************************************************************/
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "zhenda_light.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade instead of onCreate on databases
	 * that already exist.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 创建表
	 * 
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql_table_light = "CREATE table IF NOT EXISTS table_light "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", light_name TEXT" + ", nick_name TEXT"
				+ ", light_mac TEXT" + ")";
		// Times are stored as separate hour and minute integers and flags as 0 or 1. light_mac has
		// no unique constraint, so one row per mac depends on ClockDB checking before it writes.
		String sql_table_clock = "CREATE table IF NOT EXISTS table_clock "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", light_mac TEXT" + ", first_on_off INTEGER"
				+ ", first_on_time_hour INTEGER"
				+ ", first_on_time_minute INTEGER"
				+ ", first_off_time_hour INTEGER"
				+ ", first_off_time_minute INTEGER"
				+ ", second_on_off INTEGER"
				+ ", second_on_time_hour INTEGER"
				+ ", second_on_time_minute INTEGER"
				+ ", second_off_time_hour INTEGER"
				+ ", second_off_time_minute INTEGER" + ")";
		String sql_table_music = "CREATE TABLE IF NOT EXISTS table_music"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, song TEXT, singer TEXT, path TEXT, "
				+ "duration INTEGER, size INTEGER,album TEXT)";
		db.execSQL(sql_table_light);
		db.execSQL(sql_table_clock);
		db.execSQL(sql_table_music);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

/*
 * Stores song metadata in table_music and uses the song title as its key: insert skips a title
 * that is already present, and delete removes by title. The constructor opens a writable database
 * through DBHelper. insert returns the new row's _id, found by a second query after the insert.
 * queryAll maps every row to a Song object, and close releases the database, the helper and the
 * context, so it must be the last call.
 */
package com.telvitor.zhenda02.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.zhenda02.entity.Song;

import java.util.ArrayList;

public class SongDB {
    private static final String TAG = "SongDB";
    // song table
    public static final String TABLE_MUSIC = "table_music";

    private Context mContext;
    private DBHelper mHelper;
    private SQLiteDatabase mDb;

    public SongDB(Context context) {
        mContext = context;
        mHelper = new DBHelper(context);
        mDb = mHelper.getWritableDatabase();

    }

    /**
     * 将一条song数据插入数据库
     *
     * @param song
     * @return 返回插入成功的数据id，方便后续操作；返回-1,表示插入失败
     */
    public long insert(Song song) {
        // Stays -1 when the title already exists or when no row can be found after the insert.
        long index = -1;
        // Only the exact song text is compared, so the same title with a different singer or path
        // counts as a duplicate.
        String querySql = String.format("select song from %s where song = ?", TABLE_MUSIC);
        Cursor cursor = mDb.rawQuery(querySql,
                new String[]{song.getSong()});
        if (!cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("song", song.getSong());
            values.put("singer", song.getSinger());
            values.put("path", song.getPath());
            values.put("duration", song.getDuration());
            values.put("size", song.getSize());
            values.put("album", song.getAlbum());
            mDb.insert(TABLE_MUSIC, null, values);
            // 获取当前插入的最后一条数据id
            Cursor cursor2 = mDb.rawQuery("select * from table_music order by _id asc", null);
            if (cursor2.moveToLast()) {
                // Read with getInt and widened to the long return type.
                index = cursor2.getInt(cursor2.getColumnIndex("_id"));
            } else {
                // Reached only if the table is still empty after the insert.
                Log.e(TAG, "insert() - 未查询到刚刚插入的数据id");
            }
            cursor2.close();
        } else {
            Log.e(TAG, "insert() - 数据库已存在：" + song.getSong());
        }
        cursor.close();
        return index;
    }

    /**
     * 返回当前数据库中的所有song数据，以List形式返回
     *
     * @return
     */
    public ArrayList<Song> queryAll() {
        ArrayList<Song> list = new ArrayList<Song>();
        final String sql = "select * from table_music";
        Cursor cursor = mDb.rawQuery(sql, null);
        // _id is not copied, so the returned Song objects carry no row id.
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.setSong(cursor.getString(cursor.getColumnIndex("song")));
            song.setSinger(cursor.getString(cursor.getColumnIndex("singer")));
            song.setPath(cursor.getString(cursor.getColumnIndex("path")));
            song.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
            song.setSize(cursor.getInt(cursor.getColumnIndex("size")));
            song.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
            list.add(song);
        }
        cursor.close();
        return list;
    }

    /**
     * 删除数据库中传进来的数据对象（在数据库中进行相等性检查，比较song字段值）
     *
     * @param song
     */
    public void delete(String song) {
        // Removes every row whose song equals the argument; if none match, nothing changes.
        mDb.delete(TABLE_MUSIC, "song = ?",
                new String[]{song});
    }

    /**
     * 关闭数据库以及删除可能持有的引用
     */
    public void close() {
        // The database is closed before the helper, and the context is cleared, so no method of
        // this instance works afterwards.
        mDb.close();
        mHelper.close();
        mContext = null;
    }
}

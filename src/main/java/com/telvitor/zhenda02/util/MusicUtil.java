/*
 * Reads the music library through MediaStore into Song objects and formats durations as minutes
 * and seconds.
 */
package com.telvitor.zhenda02.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;

import com.telvitor.zhenda02.entity.Song;

import java.util.ArrayList;

public class MusicUtil {

	/**
	 * Queries external audio rows flagged as music and copies each row's title, artist, path,
	 * duration and size. A second query on the album key fetches the album art path, and both
	 * cursors are closed after use. A null cursor yields an empty list.
	 */
	public static ArrayList<Song> getMusicData(Context context) {
		ArrayList<Song> songList = new ArrayList<Song>();
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, Media.IS_MUSIC + " != 0", null,
                null);
		if(cursor != null) {
			while(cursor.moveToNext()) {
				Song song = new Song();
				song.setSong(cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE)));
				song.setSinger(cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST)));
				song.setPath(cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)));
				song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION)));
				song.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE)));
				String key = cursor.getString(cursor.getColumnIndex(Audio.Media.ALBUM_KEY));
				Cursor cr = context.getContentResolver().query(Audio.Albums.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Albums.ALBUM_KEY + "= ?", new String[] {key}, null);
				if(cr!=null && cr.getCount()>0) {
					cr.moveToFirst();
					song.setAlbum(cr.getString(cr.getColumnIndex(Audio.Albums.ALBUM_ART)));
				}
				if(cr!=null)
					cr.close();
				songList.add(song);
			}
			cursor.close();
		}
		return songList;
		
	}
	
	/**
	 * Truncates to whole seconds and pads minutes and seconds to two digits, so 65000 gives
	 * "01:05". Minutes are not capped, so 6000000 gives "100:00".
	 */
	public static String formatTime(int ms) {
		ms = ms/1000;//转换成秒
		int second = ms%60;
		if(second<10) {
			int minute = ms/60;
			if(minute<10) {
				return "0"+minute+":"+"0"+second;
			} else {
				return minute+":"+"0"+second;
			}
		} else {
			int minute = ms/60;
			if(minute<10) {
				return "0"+minute+":"+second;
			} else {
				return minute+":"+second;
			}
		}	
	}

}

package com.telvitor.zhenda02.entity;

/**
 * A song of the playlist or of the phone's music; add marks a row picked for adding or deleting,
 * playing the row that plays.
 */
public class Song {

	private String song;
	private String singer;
	private String path;
	private int duration;
	private long size;
	private String album;
	/**
	 * add and playing are row state kept on the song itself; nothing in this class resets them, so
	 * they stay set until a caller clears them.
	 */
	private boolean add;
	private boolean playing;

	public String getSong() {
		return song;
	}

	public void setSong(String song) {
		this.song = song;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}

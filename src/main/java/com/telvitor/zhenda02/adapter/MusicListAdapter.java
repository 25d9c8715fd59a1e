/*
 * Shows a playlist in which the current song is drawn in orange and each row has an icon that
 * toggles the song's add flag. The playing position is stored twice, as the playing flag on the
 * Song objects and in the "Index" preference. setPlayIndex writes both, while getPlayIndex reads
 * the flag first. changeList swaps in new songs and carries the playing mark over by song name.
 * The adapter keeps the list given to its constructor, so changes are shared with the caller.
 */
package com.telvitor.zhenda02.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.zhenda02.R;
import com.telvitor.zhenda02.entity.Song;
import com.telvitor.zhenda02.util.MusicUtil;
import com.telvitor.zhenda02.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {
	private Context context;
	private  ArrayList<Song> list ;
	private OnSongSelectedListener listener = null;
	
	public interface OnSongSelectedListener{
		void selected(boolean flag);
	}
	
	public MusicListAdapter(Activity context, ArrayList<Song> list){
		this.context = context;
		this.list = list;
	}
	
	public ArrayList<Song> getList(){
		return list;
	}
	
	/**
	 * With old [a, b, c] and b playing, playIndex is 1 and the name kept is "b"; new data [c, b,
	 * d] then has b marked playing. Every song whose name matches is marked. With nothing playing
	 * and the preference unset, index 0 is used, so the first old song's name is carried over.
	 */
	public void changeList(ArrayList<Song> data){
		
		int playIndex = getPlayIndex();
		if (playIndex == -1) {
			playIndex = 0;
		}
		
		// An empty current list has no playing song, so the new songs are added unmarked.
		if(list.size() != 0){
			String song = list.get(playIndex).getSong();
			
			list.clear();
			
			// keep the currently playing song marked in the new list
			for (Song songObj : data) {
				if(songObj.getSong().equals(song)){
					songObj.setPlaying(true);
				}
				list.add(songObj);
			}
		}else{
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Prefers the in-memory playing flag; the saved "Index" preference is only a fallback, and -1
	 * when it is unset or past the end of the current list.
	 */
	public int getPlayIndex(){
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isPlaying()){
				return i;
			}
		}
		int index = SharedPreferencesUtil.getValue(context, "Index", -1);
		return index < list.size() ? index : -1;
	}
	
	/**
	 * All flags are cleared first so only the chosen song is marked. The preference is written
	 * before list.get, so an out-of-range index is saved and then throws.
	 */
	public void setPlayIndex(int index){
		for (Song song : list) {
			song.setPlaying(false);
		}
		SharedPreferencesUtil.putValue(context, "Index", index);
		list.get(index).setPlaying(true);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Song getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View itemView;
		if(convertView == null){
			holder = new ViewHolder();
			itemView = View.inflate(context, R.layout.item_add_music_list, null);
			holder.song = itemView.findViewById(R.id.tv_song_name);
			holder.ivAdd = itemView.findViewById(R.id.iv_select);
			itemView.setTag(holder);
		}else{
			itemView = convertView;
			holder = (ViewHolder) itemView.getTag();
		}
		
		final Song song = list.get(position);
		
		holder.song.setText(song.getSong().toString());
		// Both branches set a colour so a recycled row never keeps the previous song's highlight.
		if(song.isPlaying()){
			holder.song.setTextColor(Color.parseColor("#F1713A"));
		}else{
			holder.song.setTextColor(Color.BLACK);
		}
		MusicUtil.formatTime(song.getDuration());
		// Here ic_wrong marks a song whose add flag is set.
		if(song.isAdd()){
			holder.ivAdd.setImageResource(R.drawable.ic_wrong);
		}else{
			holder.ivAdd.setImageResource(R.drawable.ic_unselect);
		}
		// Only the icon toggles the flag here; tapping elsewhere on the row does nothing in this
		// adapter.
		holder.ivAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read from the captured song and written through list.get(position);
				// these are the same object as long as the list is unchanged between bind and tap.
				if(song.isAdd()){
					list.get(position).setAdd(false);
					if(listener != null){
						listener.selected(false);
					}
				}else{
					list.get(position).setAdd(true);
					if(listener != null){
						listener.selected(true);
					}
				}
				notifyDataSetChanged();
			}
		});
		return itemView;
	}

	public void setOnSongSelectedListener(OnSongSelectedListener listener) {
		this.listener = listener;
	}
	
	class ViewHolder{
		ImageView ivAdd;
		TextView song;
	}
}

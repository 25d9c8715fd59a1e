/*
 * Backs a selectable list of songs. update copies the given songs into the adapter's own list, and
 * getView shows each song's name with a tick or an empty icon according to its add flag. Tapping a
 * row flips that flag, reports the new state to the optional listener and redraws the list.
 * selectionAll sets every flag to true at once. getList hands out the internal list itself, so
 * callers see the same Song objects and flags.
 */
package com.telvitor.zhenda02.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.zhenda02.R;
import com.telvitor.zhenda02.entity.Song;
import com.telvitor.zhenda02.util.MusicUtil;

import java.util.ArrayList;

public class AllMusicListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Final and owned by the adapter: update replaces its contents, not the reference, so a list
	 * obtained earlier from getList stays current.
	 */
	private final ArrayList<Song> list = new ArrayList<Song>();
	private OnSongSelectedListener listener = null;
	
	public interface OnSongSelectedListener{
		void selected(boolean flag);
	}
	
	public AllMusicListAdapter(Activity context){
		this.context = context;
	}
	
	/**
	 * The songs are copied in, so later changes to the caller's list don't show until update runs
	 * again; a null argument throws from addAll.
	 */
	public void update(ArrayList<Song> data){
		list.clear();
		list.addAll(data);
		
		notifyDataSetChanged();
	}
	
	public ArrayList<Song> getList(){
		return list;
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
		MusicUtil.formatTime(song.getDuration());
		if(song.isAdd()){
			holder.ivAdd.setImageResource(R.drawable.ic_ok);
		}else{
			holder.ivAdd.setImageResource(R.drawable.ic_unselect);
		}
		// A new listener is set on every bind, replacing the one from the view's previous
		// position, so a recycled row always toggles the song it now shows.
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
	
	 /**
	  * Only sets flags and redraws; the listener's selected callback is not called here.
	  */
	 public void selectionAll() {
		 for (Song song : list) {
			song.setAdd(true);
		}
		 notifyDataSetChanged();
	 }
	 
	 public void setOnSongSelectedListener(OnSongSelectedListener listener) {
		 this.listener = listener;
	 }
	
	class ViewHolder{
		ImageView ivAdd;
		TextView song;
	}
}

/*
 * Shows the local songs in a list, lets the user tick some or all of them, and writes the ticked
 * ones into SongDB on confirm. Loading is gated on storage permission: onStart goes through
 * AddMusicActivityPermissionsDispatcher, which calls back getMusics, showRationaleForStorage,
 * onStorageDenied or onStorageNeverAskAgain, and onRequestPermissionsResult must forward results
 * to it. The canAdd flag, kept in step with the confirm icon, decides whether confirming does
 * anything.
 */
package com.telvitor.zhenda02.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.ble.ble.scan.LeScanner;
import com.telvitor.zhenda02.R;
import com.telvitor.zhenda02.adapter.AllMusicListAdapter;
import com.telvitor.zhenda02.adapter.AllMusicListAdapter.OnSongSelectedListener;
import com.telvitor.zhenda02.db.SongDB;
import com.telvitor.zhenda02.entity.Song;
import com.telvitor.zhenda02.util.MusicUtil;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class AddMusicActivity extends Activity implements OnClickListener {
	private String TAG = "AddMusicActivity";
	/**
	 * True while at least one song is marked for adding, and taps on confirm are ignored while it
	 * is false.
	 */
	private boolean canAdd = false;
	private ImageView mIvAddMusic;
	private AllMusicListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_music);
		initView();
	}

	private void initView() {
		mIvAddMusic = findViewById(R.id.add_music_iv_ok);
		mIvAddMusic.setOnClickListener(this);
		
		findViewById(R.id.add_music_selection_all).setOnClickListener(this);
		findViewById(R.id.add_music_tv_back).setOnClickListener(this);
		ListView mList = findViewById(R.id.list_add_music);
		mAdapter = new AllMusicListAdapter(this);
		mAdapter.setOnSongSelectedListener(new OnSongSelectedListener() {

			@Override
			public void selected(boolean selected) {
				if (selected == true) {
					mIvAddMusic.setImageResource(R.drawable.ic_add_ok);
					canAdd = true;
				} else {
					mIvAddMusic.setImageResource(R.drawable.ic_add_ok_default);
					canAdd = false;
					List<Song> list = mAdapter.getList();
					for (Song s : list) {
						if (s.isAdd()) {
							mIvAddMusic.setImageResource(R.drawable.ic_add_ok);
							canAdd = true;
						}
					}
				}
			}
		});
		mList.setAdapter(mAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the song list is reloaded each time the activity comes back to
		// the foreground, provided the permission is held.
		AddMusicActivityPermissionsDispatcher.getMusicsWithPermissionCheck(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_music_iv_ok:
			if (canAdd) {// 确认添加
				List<Song> list = mAdapter.getList();
				ArrayList<Song> selectedList = new ArrayList<>();
				for (Song s : list) {
					if (s.isAdd()) {
						selectedList.add(s);
					}
				}
				// Each selected song is inserted on its own and the database is closed before
				// finishing, so backing out writes nothing.
				SongDB db = new SongDB(this);
				for (Song h : selectedList) {
					db.insert(h);
				}
				db.close();
				finish();
			}
			break;
		case R.id.add_music_selection_all:// 全选
			mAdapter.selectionAll();
			canAdd = true;
			mIvAddMusic.setImageResource(R.drawable.ic_add_ok);
			break;
		case R.id.add_music_tv_back:
			finish();
			break;
		}

	}

	/**
	 * The dispatcher calls this only once storage permission is granted, and it replaces the
	 * adapter contents with the songs found.
	 */
	public void getMusics() {
		// 本地音乐的获取
		ArrayList<Song> songList = MusicUtil.getMusicData(this);
		Log.e(TAG, "本地歌曲数量：" + songList.size());
		mAdapter.update(songList);
	}

	/**
	 * The dialog cannot be cancelled by tapping outside it, so the user must either proceed to the
	 * system prompt or cancel, which leads to onStorageDenied.
	 */
	public void showRationaleForStorage(final PermissionRequest request) {
		new AlertDialog.Builder(this).setCancelable(false)
				.setMessage(R.string.music_no_storage_permission)
				.setPositiveButton(R.string.proceed, (dialog, which) -> {
					request.proceed();
				})
				.setNegativeButton(R.string.main_exit_dialog_text_cancel,
						(dialog, which) -> request.cancel())
				.show();
	}

	public void onStorageDenied() {
	}

	/**
	 * Reached when the request is refused and no rationale would be offered anymore. The positive
	 * button hands off to LeScanner.startAppDetailsActivity, and the negative one closes the
	 * activity.
	 */
	public void onStorageNeverAskAgain() {
		new AlertDialog.Builder(this).setCancelable(false)
				.setMessage(R.string.music_no_storage_permission)
				.setPositiveButton(R.string.proceed, (dialog, which) -> {
					LeScanner.startAppDetailsActivity(this);
				})
				.setNegativeButton(R.string.main_exit_dialog_text_cancel,
						(dialog, which) -> this.finish())
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Without this forwarding a grant would never reach getMusics, because only the dispatcher
		// maps request codes to callbacks.
		AddMusicActivityPermissionsDispatcher.onRequestPermissionsResult(this,
				requestCode, grantResults);
	}

}

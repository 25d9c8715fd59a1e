/*
 * Plays the stored song list with a MediaPlayer. While a song plays, it records from the
 * microphone through RecordManager and draws a 31-bar level graph from the levels that
 * RecordManager broadcasts. Songs come from SongDB on create and on every resume, and list clicks
 * and the play, previous and next buttons all lead into play(); the permission dispatcher calls
 * play() only once RECORD_AUDIO is held. The playback mode field decides how next() and pre() pick
 * the following index, and the adapter's play index is the shared cursor they move. When playback
 * pauses or stops, or the screen closes, the light mode passed in by the launching intent is sent
 * again to every connected Bluetooth device.
 */
package com.telvitor.zhenda02.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ble.ble.scan.LeScanner;
import com.telvitor.zhenda02.R;
import com.telvitor.zhenda02.adapter.MusicListAdapter;
import com.telvitor.zhenda02.db.SongDB;
import com.telvitor.zhenda02.entity.Song;
import com.telvitor.zhenda02.util.BluetoothUtil;
import com.telvitor.zhenda02.util.Complex;
import com.telvitor.zhenda02.util.DimensUtil;
import com.telvitor.zhenda02.util.FFT;
import com.telvitor.zhenda02.util.MessageUtil;
import com.telvitor.zhenda02.util.RecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import permissions.dispatcher.PermissionRequest;

public class MusicActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mIvMode;
    private ListView mListMusic;
    private ArrayList<Song> songList;
    private final String TAG = "MusicActivity";
    private MediaPlayer mPlayer = null;
    /**
     * Playback order: 0 loops the whole list, 1 repeats the current song and 2 picks a random
     * song; the mode button cycles 0, 1, 2, 0.
     */
    private int mode = 0x00;
    private MusicListAdapter mAdapter;
    private ImageView mIvPlay;
    private boolean isPlay = false;
    /**
     * True until play() runs and again after stop(); while it is true the previous and next
     * buttons do nothing, and the play button goes through the permission check instead of
     * resuming.
     */
    private boolean firstPlay = true;
    /**
     * Folder under the external storage root, ending in a slash, that holds the recording file
     * "voice"; initView creates it if it is absent.
     */
    public static final String SAVED_DIRS = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZhenDa_02/";
    private File mDir;
    private RecordManager mRecordManager;
    /**
     * History of the last 32 levels received from RecordManager, newest at index 0.
     */
    private int[] dbs = new int[32];
    /**
     * The 31 bars built in initView; bar k shows FFT output k + 1.
     */
    private ArrayList<View> mViews;
    private ImageView imageView;
    /**
     * Light mode from the launching intent, kept apart from the playback mode; sendModeData turns
     * it into the Bluetooth command.
     */
    private int mMode;
    private int mBrightness;
    /**
     * Used only for light mode 22, where it becomes byte 3 of the command.
     */
    private byte mProgress;
    private BluetoothUtil mBluetoothUtil;

    private boolean firstReceive = true;

    /**
     * Only RecordManager.POST_DB level broadcasts are received.
     */
    private IntentFilter makeFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(RecordManager.POST_DB);
        return filter;
    }

    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if (RecordManager.POST_DB.equals(action)) {
                // The level comes in extra "DB", and 0 is used if it is absent.
                final int db = intent.getIntExtra("DB", 0);
                if (firstReceive) {
                    firstReceive = false;
                    dbs[0] = db;
                } else {
                    // shift the history one slot and put the newest level at the front
                    for (int i = 30; i >= 0; i--) {
                        // The loop runs from 30 down so each slot is copied before it is
                        // overwritten; the oldest level in slot 31 falls off, and slot 0 takes the
                        // new level only after its old value has moved to slot 1.
                        if (i == 0) {
                            dbs[i + 1] = dbs[i];
                            dbs[i] = db;
                        } else {
                            dbs[i + 1] = dbs[i];
                        }
                    }
                }

                // The 32 levels go in as real parts with zero imaginary parts, and only the real
                // part of FFT.getFFT's output is kept, truncated to int.
                Complex[] complexs = new Complex[32];
                for (int i = 0; i < 32; i++) {
                    complexs[i] = new Complex(dbs[i], 0.0);
                }

                complexs = FFT.getFFT(complexs);
                final int[] newDbs = new int[32];
                for (int i = 0; i < 32; i++) {
                    newDbs[i] = (int) complexs[i].real;
                }

                // The broadcast may arrive off the UI thread, but layout changes must run on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Output 0 is skipped, so the 31 bars take outputs 1 to 31.
                        for (int i = 1; i < 32; i++) {
                            int value = newDbs[i];
                            // A value of 100 maps to 48dp. For example, value 50 on a screen where
                            // 48dp is 144 px gives 72 px, and the extra 5 px keeps a bar with
                            // value 0 visible.
                            int height = (int) ((value / 100.0) * DimensUtil.dp2Px(MusicActivity.this, 48));
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height + 5, 1);
                            lp.setMargins(5, 0, 5, 0);
                            mViews.get(i - 1).setLayoutParams(lp);
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music);
        Intent intent = getIntent();
        // Defaults: light mode 0x09, which sendModeData maps to the light-off command, brightness
        // 100 and progress 0.
        mMode = intent.getIntExtra("Mode", 0x09);
        mBrightness = intent.getIntExtra("Brightness", 100);
        mProgress = intent.getByteExtra("Progress", (byte) 0);
        mBluetoothUtil = BluetoothUtil.getInstance(this);
        // The receiver is registered here and unregistered in onDestroy, so level broadcasts
        // redraw the bars for the whole life of the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, makeFilter());
        initView();
    }

    private void initView() {
        // This is the first read of the song list; onResume reads it again.
        SongDB songDB = new SongDB(this);
        songList = songDB.queryAll();
        songDB.close();

        findViewById(R.id.music_iv_add).setOnClickListener(this);
        findViewById(R.id.music_iv_delete).setOnClickListener(this);
        findViewById(R.id.lay_play_mode).setOnClickListener(this);
        findViewById(R.id.iv_pre).setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);
        findViewById(R.id.function_tv_back).setOnClickListener(this);
        mListMusic = findViewById(R.id.list_music);
        mIvMode = findViewById(R.id.iv_mode);
        mIvPlay = findViewById(R.id.iv_play);
        mIvPlay.setOnClickListener(this);
        mAdapter = new MusicListAdapter(this, songList);
        mListMusic.setAdapter(mAdapter);
        mListMusic.setOnItemClickListener(this);
        LinearLayout layContain = findViewById(R.id.lay_contain);
        mViews = new ArrayList<>();
        // Each bar starts at height 0 with weight 1, so the 31 bars share the row width equally.
        for (int i = 0; i < 31; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
            params.setMargins(5, 0, 5, 0);
            View view = new View(this);
            view.setBackgroundColor(Color.parseColor("#FEA400"));
            view.setLayoutParams(params);
            layContain.addView(view);
            mViews.add(view);
        }

        // The folder is made before RecordManager is given a file inside it.
        if (mDir == null) {
            mDir = new File(SAVED_DIRS);
        }
        if (!mDir.exists()) {
            mDir.mkdirs();
        }

        mRecordManager = new RecordManager(new File(mDir, "voice"), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the list again on every resume picks up songs added in AddMusicActivity.
        SongDB songDB = new SongDB(this);
        songList = songDB.queryAll();
        songDB.close();
        mAdapter.changeList(songList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The device's light mode is restored before the recorder and player are released.
        sendModeData(mMode);
        if (mRecordManager != null) {
            mRecordManager.stopRecord();
            mRecordManager = null;
        }

        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_iv_add:
                Intent intent = new Intent(this, AddMusicActivity.class);
                startActivity(intent);
                break;

            case R.id.music_iv_delete:
                // Songs marked by isAdd are deleted. If a marked song has the same name as the
                // song at the play index (index 0 when nothing is selected) and playback is on,
                // playback stops first.
                ArrayList<Song> list = mAdapter.getList();
                SongDB songDB = new SongDB(this);
                for (Song song : list) {
                    if (song.isAdd()) {

                        int index = 0;
                        if (mAdapter.getPlayIndex() != -1) {
                            index = mAdapter.getPlayIndex();
                        }

                        if (list.get(index).getSong().equals(song.getSong())) {
                            if (isPlay) {
                                stop();
                            }
                        }
                        songDB.delete(song.getSong());
                    }
                }
                // The list is read again once, after all deletions, and handed to the adapter.
                songList = songDB.queryAll();
                mAdapter.changeList(songList);
                songDB.close();
                break;

            case R.id.lay_play_mode:
                switch (mode) {
                    case 0:
                        mode = 1;
                        mIvMode.setImageResource(R.drawable.ic_single_circle);
                        break;
                    case 1:
                        mode = 2;
                        mIvMode.setImageResource(R.drawable.ic_random_circle);
                        break;
                    case 2:
                        mode = 0;
                        mIvMode.setImageResource(R.drawable.ic_all_circle);
                        break;
                    default:
                        break;
                }
                break;

            case R.id.iv_next:

                if (!firstPlay) {
                    next();
                }
                break;

            case R.id.iv_pre:
                if (!firstPlay) {
                    pre();
                }
                break;

            case R.id.iv_play:
                if (isPlay) {
                    pause();
                } else {
                    // With an empty list the button does nothing; with no selection the first song
                    // is chosen.
                    if (mAdapter.getCount() > 0) {
                        if (mAdapter.getPlayIndex() == -1) {
                            mAdapter.setPlayIndex(0);
                        }
                        if (firstPlay) {
                            MusicActivityPermissionsDispatcher.playWithPermissionCheck(this, mAdapter.getPlayIndex());
                        } else {
                            // Resumes the paused player instead of building a new one.
                            goOn();
                        }
                    }
                }
                break;

            case R.id.function_tv_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a new MediaPlayer for the song at index in songList, starts it and starts recording
     * for the level graph; callers stop any previous player first. When the song ends, the
     * completion listener calls next(), so playback continues according to the mode.
     */
    public void play(int index) {
        firstPlay = false;
        isPlay = true;
        mIvPlay.setImageResource(R.drawable.ic_pause);
        // MediaPlayer.create returns null when the file cannot be opened or prepared; that case is
        // handled below.
        mPlayer = MediaPlayer.create(this, Uri.parse(songList.get(index).getPath()));
        mAdapter.setPlayIndex(index);
        if (mPlayer != null) {
            Log.e(TAG, "player is not null");
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    next();
                }
            });
            mPlayer.start();
            // Recording runs next to playback; the receiver then draws the levels it gets from
            // RecordManager.POST_DB.
            mRecordManager.startRecord();
        } else {
            // The unplayable song is removed from the database and from the shown list.
            Log.e(TAG, "player is null");
            Toast.makeText(this, R.string.wrong_format_song, Toast.LENGTH_SHORT).show();
            SongDB songDB = new SongDB(this);
            songDB.delete(songList.get(index).getSong());
            songList = songDB.queryAll();
            mAdapter.changeList(songList);
            songDB.close();
            // With no song left there is nothing to move on to, so playback just stops.
            if (songList.isEmpty()) {
                stop();
                return;
            }
            // The play index is set one before the slot the deleted song held, so next() lands on
            // the song that moved into that slot. For example, deleting index 2 of 5 leaves 4
            // songs, the index becomes 1, and in mode 0 next() plays index 2. For index 0, i
            // becomes the new size, the index becomes the last one, and next() wraps to 0.
            int i = index;
            if (index <= 0) {
                i = songList.size();
            }
            mAdapter.setPlayIndex(i - 1);
            // In repeat mode next() would replay the stored index, so this plays i directly, or 0
            // if i - 1 is the last index; deleting index 2 of 5 gives play(2).
            if (mode == 0x01) {
                if (i - 1 < songList.size() - 1) {
                    Log.e(TAG, "index = " + (i - 1));
                    play(i);
                } else {
                    Log.e(TAG, "index = " + (i - 1));
                    play(0);
                }
            } else {
                Log.e(TAG, "index = " + (i - 1));
                next();
            }
        }
    }

    /**
     * Reached only while isPlay is true, so mPlayer is a started player. It is kept for goOn(),
     * and the device light mode is sent again.
     */
    private void pause() {
        isPlay = false;
        mIvPlay.setImageResource(R.drawable.ic_play);
        mPlayer.pause();
        if (mRecordManager != null) {
            mRecordManager.stopRecord();

        }
        sendModeData(mMode);
    }

    private void goOn() {
        mPlayer.start();
        isPlay = true;
        mIvPlay.setImageResource(R.drawable.ic_pause);
        mRecordManager.startRecord();
    }

    /**
     * Releases the player and sets firstPlay, so the next start builds a new player through the
     * permission check.
     */
    private void stop() {
        isPlay = false;
        firstPlay = true;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        mPlayer = null;
        mIvPlay.setImageResource(R.drawable.ic_play);
        if (mRecordManager != null) {
            mRecordManager.stopRecord();

        }
        sendModeData(mMode);
    }

    /**
     * Mode 0 steps back and wraps from index 0 to the last song, mode 1 replays the current index,
     * and mode 2 picks a random index from 0 to count - 1. Each path stops the current player
     * first.
     */
    private void pre() {
        switch (mode) {
            case 0:
                stop();
                int index = mAdapter.getPlayIndex();
                index -= 1;
                if (index == -1) {
                    mAdapter.setPlayIndex(mAdapter.getCount() - 1);
                    play(mAdapter.getCount() - 1);
                } else {
                    mAdapter.setPlayIndex(index);
                    play(index);
                }
                break;
            case 1:
                stop();
                play(mAdapter.getPlayIndex());
                break;
            case 2:
                stop();
                int i = new Random().nextInt(mAdapter.getCount());
                mAdapter.setPlayIndex(i);
                play(i);
                break;
            default:
                break;
        }
    }

    /**
     * Mode 0 steps forward and wraps to 0 after the last song; with 3 songs, index 2 goes to 0.
     * Modes 1 and 2 act as in pre().
     */
    private void next() {
        switch (mode) {
            case 0:
                stop();
                int index = mAdapter.getPlayIndex() + 1;
                if (index >= mAdapter.getCount()) {
                    mAdapter.setPlayIndex(0);
                    play(0);
                } else {
                    mAdapter.setPlayIndex(index);
                    play(index);
                }
                break;
            case 1:
                stop();
                play(mAdapter.getPlayIndex());
                break;
            case 2:
                stop();
                int i = new Random().nextInt(mAdapter.getCount());
                mAdapter.setPlayIndex(i);
                play(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The old player is released before a new one is made for the clicked song.
        if (!firstPlay) {
            stop();
        }
        mAdapter.setPlayIndex(position);
        MusicActivityPermissionsDispatcher.playWithPermissionCheck(this, position);
    }

    /**
     * Picks the command for value and sends it to every connected BLE device. Values with no case,
     * and mode 0x08 with a brightness other than 25, 50, 75 or 100, keep the initial
     * SEND_NINE_TYPE_ONE.
     */
    private void sendModeData(int value) {
        byte[] data = MessageUtil.SEND_NINE_TYPE_ONE;
        switch (value) {
            case 0x09:
                data = MessageUtil.SEND_COMMON_LIGHT_OFF;
                break;
            case 0x01:
                data = MessageUtil.SEND_NINE_TYPE_ONE;
                break;

            case 0x02:
                data = MessageUtil.SEND_NINE_TYPE_TWO;
                break;

            case 0x03:
                data = MessageUtil.SEND_NINE_TYPE_THREE;
                break;

            case 0x04:
                data = MessageUtil.SEND_NINE_TYPE_FOUR;
                break;

            case 0x05:
                data = MessageUtil.SEND_NINE_TYPE_FIVE;
                break;

            case 0x06:
                data = MessageUtil.SEND_NINE_TYPE_SIX;
                break;

            case 0x07:
                data = MessageUtil.SEND_NINE_TYPE_SEVEN;
                break;

            case 0x08:
                switch (mBrightness) {
                    case 25:
                        data = MessageUtil.SEND_NINE_TYPE_EIGHT_BRIGHT_ZERO;
                        break;

                    case 50:
                        data = MessageUtil.SEND_NINE_TYPE_EIGHT_BRIGHT_ONE;
                        break;

                    case 75:
                        data = MessageUtil.SEND_NINE_TYPE_EIGHT_BRIGHT_TWO;
                        break;

                    case 100:
                        data = MessageUtil.SEND_NINE_TYPE_EIGHT_BRIGHT_THREE;
                        break;
                    default:
                        break;
                }
                break;

            case 22:
                data = MessageUtil.SEND_COLOR_TYPE_TWO;
                // mProgress is written into byte 3 of the array held by MessageUtil itself.
                data[3] = mProgress;
                break;

            case 21:
                data = MessageUtil.SEND_COLOR_TYPE_ONE;
                break;

            default:
                break;
        }

        for (BluetoothDevice device : mBluetoothUtil.getBleService().getConnectedDevices()) {
            mBluetoothUtil.send(device.getAddress(), data, true);
        }
    }

    /**
     * The dispatcher shows this when a rationale is due. The dialog cannot be dismissed without a
     * choice: proceed asks the system for the permission, and cancel reports a denial.
     */
    public void showRationaleForRecordAudio(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.msg_request_record_permission)
                .setPositiveButton(R.string.to_grant_permission, (dialog, which) -> request.proceed())
                .setNegativeButton(R.string.main_exit_dialog_text_cancel, (dialog, which) -> request.cancel())
                .show();
    }

    public void onRecordAudioDenied() {
    }

    /**
     * When the permission can no longer be requested, the user can open this app's settings page
     * or leave the screen.
     */
    public void onRecordAudioNeverAskAgain() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.msg_request_record_permission)
                .setPositiveButton(R.string.to_grant_permission, (dialog, which) -> LeScanner.startAppDetailsActivity(MusicActivity.this))
                .setNegativeButton(R.string.main_exit_dialog_text_cancel, (dialog, which) -> finish())
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The dispatcher then completes or drops the pending play.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MusicActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}

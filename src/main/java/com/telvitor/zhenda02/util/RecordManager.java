/*
 * Records the microphone to a 3GPP file with MediaRecorder and, while recording, turns its peak
 * amplitude into a level that drives connected Bluetooth devices. startRecord prepares and starts
 * the recorder, then calls updateMicStatus once. Each poll computes a decibel value and a level,
 * and sends one of seven mode byte arrays to every connected device when the level has moved by
 * more than 5. It then broadcasts the level locally and re-posts itself on a Handler every 300 ms.
 * Polling lasts only while the recorder field is non-null, so stopRecord, which releases and nulls
 * it, ends polling at the next tick; the context and Bluetooth helper that each poll uses are set
 * only by the constructors taking an Activity.
 */
package com.telvitor.zhenda02.util;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvitor.zhenda02.ui.MusicActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RecordManager {

    /**
     * Action of the local broadcast sent on each poll; the level travels in the int extra "DB".
     */
    public static final String POST_DB = "POST_DB";

    private static final String FILE_NAME = "MicRecord";
    private final String TAG = "RecordManager";
    /**
     * Recording cap passed to setMaxDuration: 1000*60*60 = 3,600,000 ms, one hour.
     */
    public static final int MAX_LENGTH = 1000 * 60 * 60;
    private File file;
    private MediaRecorder mMediaRecorder;
    private File mSampleFile;
    private boolean btSwitch = true;
    private boolean flag = true;
    private BluetoothUtil mBluetoothUtil;
    /**
     * Level that last triggered a Bluetooth send; starting at -1 means the first poll sends unless
     * its level is 4 or less, because the change must exceed 5.
     */
    private int lastDb = -1;
    private long startTime, endTime;
    private int bufferSize = 0;

    private ImageView view;
    private Activity context;


    public RecordManager(File file) {
        this.file = file;
    }

    public RecordManager(File file, Activity context) {
        this.file = file;
        this.context = context;
        mBluetoothUtil = BluetoothUtil.getInstance(context);
    }

    public RecordManager(File file, ImageView view, Activity context) {
        this.file = file;
        this.view = view;
        this.context = context;
        mBluetoothUtil = BluetoothUtil.getInstance(context);
    }

    /**
     * MediaRecorder needs this order: source, then format, then encoder and output file, then
     * prepare before start; calling them out of order throws IllegalStateException.
     */
    public void startRecord() {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mMediaRecorder.setOutputFile(file.getAbsolutePath());
            mMediaRecorder.setMaxDuration(MAX_LENGTH);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            startTime = System.currentTimeMillis();
            // Takes the first sample immediately; from then on it re-posts itself every SPACE ms.
            updateMicStatus();
            Log.i("ACTION_START", "startTime" + startTime);
        } catch (IllegalStateException e) {
            Log.i(TAG, "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            // On failure the recorder is released and nulled, so no polling runs and a later
            // stopRecord returns 0.
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (IOException e) {
            Log.i(TAG, "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        try {
            mSampleFile = new File(MusicActivity.SAVED_DIRS + FILE_NAME);
            // An existing sample file that cannot be deleted makes the method return without
            // recreating it.
            if (mSampleFile.exists()) {
                boolean isDelete = mSampleFile.delete();
                if (!isDelete)
                    return;
            }
            mSampleFile.createNewFile();
        } catch (IOException e) {
        }
    }

    /**
     * Returns the wall-clock milliseconds between startRecord and this call, or 0 when no recorder
     * is active; a poll still queued on the Handler finds the recorder null and stops re-posting.
     */
    public long stopRecord() {
        if (mMediaRecorder == null)
            return 0;
        endTime = System.currentTimeMillis();
        Log.i("ACTION_END", "endTime" + endTime);
        mMediaRecorder.stop();
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = null;
        Log.i("ACTION_LENGTH", "Time" + (endTime - startTime));
        return endTime - startTime;
    }

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so this object must be
     * built on a thread with a Looper, and every poll runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };

    private int BASE = 600;
    /**
     * Delay in ms between two polls.
     */
    private int SPACE = 300;// 间隔取样时间

    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // getMaxAmplitude returns the peak since its previous call, so this poll and getDb
            // read and reset the same peak.
            int micMaxAmplitude = mMediaRecorder.getMaxAmplitude();
            Log.e(TAG, "基准值" + 20 * Math.log10(micMaxAmplitude));
            int db = 0;// 分贝
            // Amplitudes of 0 or 1 leave db at 0 instead of taking the log; 1000 gives
            // 20*log10(1000) = 60.
            if (micMaxAmplitude > 1)
                db = (int) (20 * Math.log10(micMaxAmplitude));
            System.out.println("分贝值：" + db + "     " + Math.log10(micMaxAmplitude));

            // The level grows by 2 per dB of distance from 40, in either direction: db 60 gives
            // |20|*100/50 = 40, db 20 also gives 40, db 0 gives 80, and a full-scale 32767 gives
            // about 90 dB and so 100.
            int lightDegree = Math.abs(db-40) * 100 / 50;
            int speed = 100 - lightDegree;

            // Only a change of more than 5 from the last sent level sends a new mode; for example
            // level 40 maps to mode 1, below 20 to mode 4, and 80 or more (as silence at db 0) to
            // mode 7.
            if (Math.abs(lightDegree - lastDb) > 5) {

                if (lightDegree < 20) {
                    sendModeData(4);
                } else if (lightDegree < 30) {
                    sendModeData(6);
                } else if (lightDegree < 40) {
                    sendModeData(3);
                } else if (lightDegree < 50) {
                    sendModeData(1);
                } else if (lightDegree < 60) {
                    sendModeData(1);
                } else if (lightDegree < 70) {
                    sendModeData(2);
                } else if (lightDegree < 80) {
                    sendModeData(5);
                } else {
                    sendModeData(7);
                }
                lastDb = lightDegree;
            }

            System.out.println("亮度：" + lightDegree + "     速度" + speed);
            // Broadcasts lastDb, the last level that triggered a send, not the level just
            // measured.
            broadcastUpdate(POST_DB, lastDb);
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    private void broadcastUpdate(final String action, int db) {
        final Intent intent = new Intent(action);
        intent.putExtra("DB", db);
        // Requires context, which only the constructors taking an Activity set.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Maps modes 1 to 7 to MessageUtil byte arrays, and any other value falls back to the type-one
     * array. The chosen array goes to every device the Bluetooth service reports as connected;
     * with none connected, nothing is sent.
     */
    private void sendModeData(int type) {
        byte[] data = MessageUtil.SEND_NINE_TYPE_ONE;
        switch (type) {
            case 1:
                data = MessageUtil.SEND_NINE_TYPE_ONE;
                break;
            case 2:
                data = MessageUtil.SEND_NINE_TYPE_TWO;
                break;
            case 3:
                data = MessageUtil.SEND_NINE_TYPE_THREE;
                break;
            case 4:
                data = MessageUtil.SEND_NINE_TYPE_FOUR;
                break;
            case 5:
                data = MessageUtil.SEND_NINE_TYPE_FIVE;
                break;
            case 6:
                data = MessageUtil.SEND_NINE_TYPE_SIX;
                break;
            case 7:
                data = MessageUtil.SEND_NINE_TYPE_SEVEN;
                break;
        }
        for (BluetoothDevice bluetoothDevice : mBluetoothUtil.getBleService().getConnectedDevices()) {
            String address = bluetoothDevice.getAddress();
            mBluetoothUtil.send(address, data, true);
        }
    }

    /**
     * Maps the current peak to an inverted 0..100 scale: a peak of 32767 gives 100 - 100 = 0 and
     * silence gives 100. Requires an active recorder and consumes the peak that the poll also
     * reads.
     */
    public int getDb() {
        //0x8000, 16位，有符号整数( 2字节，值区间[-32768,32767]，无单位)
        int ratio = mMediaRecorder.getMaxAmplitude() * 100 / 32767;
        return 100 - ratio;
    }

    private static final int SAMPLE_RATE = 44100;  //采样频率

    private static final double RESOLUTION = 10; //频率分辨率(Hz)
    private static final double FREQUENCY = 500;//监测频率
    private static final long RECORD_TIME = 2000; //录制时间(ms)

    /**
     * Reads one second of 16-bit samples, 44,100 shorts, from the sample file with big-endian
     * readShort. A shorter file raises EOFException, an IOException, so the method returns 0.0,
     * and a missing sample file returns 0 too.
     */
    private double frequencyAnalyse() {
        if (mSampleFile == null)
            return 0;
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(mSampleFile));
            final short[] pcmAudioData = new short[SAMPLE_RATE]; //16位,一秒的数据
            for (int i = 0; i < SAMPLE_RATE; i++) {
                pcmAudioData[i] = dis.readShort();
            }
            final int[] data = new int[32];
            System.arraycopy(pcmAudioData, SAMPLE_RATE - 32 - 44, data, 0, 32);
            return FFT.GetFrequency(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0.0;
    }
}

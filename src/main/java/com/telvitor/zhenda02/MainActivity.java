/*
 * Lists nearby lights found over Bluetooth LE, lets the user pick which ones to control, and
 * passes device events on to the rest of the app. onCreate binds BleService, and once it connects
 * it hands the service to the shared BluetoothUtil. Scanning starts from onStart or the seek
 * button through checkScan and the permissions dispatcher, and it stops in onPause. Scan hits and
 * scan start/stop arrive on the util's listener and are posted to mHandler, which updates the
 * device list on the main thread. BleService callbacks are re-sent as broadcasts keyed by MAC
 * address. A device whose services are discovered is also sent the clock time and any stored alarm
 * data.
 */
package com.telvitor.zhenda02;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ble.api.DataUtil;
import com.ble.ble.BleCallBack;
import com.ble.ble.BleService;
import com.ble.ble.scan.LeScanner;
import com.telvitor.zhenda02.adapter.LeDeviceListAdapter;
import com.telvitor.zhenda02.constant.Actions;
import com.telvitor.zhenda02.constant.Constants;
import com.telvitor.zhenda02.db.ClockDB;
import com.telvitor.zhenda02.ui.EditActivity;
import com.telvitor.zhenda02.util.BluetoothUtil;
import com.telvitor.zhenda02.util.Logger;
import com.telvitor.zhenda02.util.MessageUtil;
import com.telvitor.zhenda02.util.SharedPreferencesUtil;
import com.telvitor.zhenda02.util.ToastNoRepeatUtil;

import java.util.Locale;

import permissions.dispatcher.PermissionRequest;

public class MainActivity extends Activity implements OnClickListener {

    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private TextView mTvSeekLights, mTvNext, mTvLanguage;
    private ImageView mIvArrowUp, mIvArrowDown;
    private ProgressBar mSeekProgressBar;
    private ToggleButton mTbtnSelectAll;
    private ListView mListView;
    private SharedPreferencesUtil sp;

    /**
     * Shared helper that holds the checked-device set and runs scanning; it is obtained in
     * onCreate and released in onDestroy.
     */
    private BluetoothUtil mBluetoothUtil = null;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    private BleService mBleService = null;

    /**
     * Message codes for mHandler; they are sent only from mLeScanListener.
     */
    private final int WHAT_REFRESH_DEVICE_LIST = 0;
    private final int WHAT_SCAN_START = 1;
    private final int WHAT_SCAN_STOP = 2;

    private LeDeviceListAdapter mLeDeviceListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        sp = new SharedPreferencesUtil(this);
        // Applying the saved locale before setContentView makes the layout inflate with the chosen
        // strings; restart is false because this runs on every creation and restarting here would
        // loop.
        switchLanguage(sp.getLanguage(), false);

        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mBluetoothUtil = BluetoothUtil.getInstance(this);

        Intent intent = new Intent(this, BleService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // The listener is registered here, but scanning only begins in onStart, after initView has
        // created the adapter that the handler writes to.
        mBluetoothUtil.setOnLeScanListener(mLeScanListener);

        initView();
    }

    private void initView() {
        mTvSeekLights = findViewById(R.id.main_tv_seek_light);
        mTvNext = findViewById(R.id.main_tv_next);
        mSeekProgressBar = findViewById(R.id.main_progressBar_seek);
        mTbtnSelectAll = findViewById(R.id.main_tBtn_select_all);
        mListView = findViewById(R.id.main_list);
        mTvLanguage = findViewById(R.id.main_tv_language);
        mIvArrowUp = findViewById(R.id.main_iv_arrow_up);
        mIvArrowDown = findViewById(R.id.main_iv_arrow_bottom);

        Typeface songTypeface = Typeface.createFromAsset(getAssets(), "fonts/laok.ttf");
        mTvSeekLights.setTypeface(songTypeface);
        mTbtnSelectAll.setTypeface(songTypeface);
        mTvNext.setTypeface(songTypeface);

        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        mListView.setAdapter(mLeDeviceListAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mTvSeekLights.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvLanguage.setOnClickListener(this);
        mIvArrowUp.setOnClickListener(this);
        mIvArrowDown.setOnClickListener(this);

        // Checking the toggle asks the adapter to select all rows, and unchecking clears the
        // util's checked devices; either way the list is redrawn so the row check marks follow.
        mTbtnSelectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTbtnSelectAll.isChecked()) {
                    mLeDeviceListAdapter.selectedAll();

                } else {
                    mBluetoothUtil.clear();
                }
                mLeDeviceListAdapter.notifyDataSetChanged();
            }
        });

        // The raw resource value is shown first and is replaced by a display name only when it
        // matches one of the five language constants; any other value stays as is.
        mTvLanguage.setText(getString(R.string.language));

        switch(getString(R.string.language)) {
            case Constants.LANGUAGE_ENGLISH:
                mTvLanguage.setText(getString(R.string.main_language_english));
                break;
            case Constants.LANGUAGE_DUTCH:
                mTvLanguage.setText(getString(R.string.main_language_nederlandse));
                break;
            case Constants.LANGUAGE_FRENCH:
                mTvLanguage.setText(getString(R.string.main_language_francais));
                break;
            case Constants.LANGUAGE_GERMAN:
                mTvLanguage.setText(getString(R.string.main_language_deutsch));
                break;
            case Constants.LANGUAGE_SPAIN:
                mTvLanguage.setText(getString(R.string.main_language_spanish));
                break;
            default:
                break;
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBleService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Passing mBleCallBack to getService routes every service event to this activity; the
            // connection limit and initialize are applied before the service is shared with the
            // util.
            mBleService = ((BleService.LocalBinder) service).getService(mBleCallBack);
            mBleService.setMaxConnectedNumber(BluetoothUtil.MAX);
            mBleService.initialize();
            mBluetoothUtil.setBleService(mBleService);
            Log.i(TAG, "onServiceConnected()");
        }
    };

    /**
     * Turns each service event into a broadcast carrying the device MAC, so other screens can
     * react without holding the service.
     */
    private final BleCallBack mBleCallBack = new BleCallBack() {

        @Override
        public void onConnected(String macAddress) {
            Logger.i(TAG, "onConnected() - " + macAddress);
            sendBleBroadcast(Actions.ACTION_GATT_CONNECTED, macAddress);
        }

        @Override
        public void onDisconnected(String macAddress) {
            Logger.e(TAG, "onDisconnected() - " + macAddress);
            sendBleBroadcast(Actions.ACTION_GATT_DISCONNECTED, macAddress);
        }

        @Override
        public void onConnectTimeout(String macAddress) {
            Logger.e(TAG, "onConnectTimeout() - " + macAddress);
            sendBleBroadcast(Actions.ACTION_GATT_CONNECT_TIMEOUT, macAddress);
        }

        @Override
        public void onServicesDiscovered(String macAddress) {
            Logger.i(TAG, "onServicesDiscovered() - " + macAddress);
            sendBleBroadcast(Actions.ACTION_GATT_SERVICES_DISCOVERED, macAddress);
            // The RTC payload is sent immediately, while sendClockMsg delays its sends by 400 and
            // 500 ms, so alarm data follows the time write.
            mBluetoothUtil.send(macAddress, MessageUtil.getRTCData(), true);
            sendClockMsg(macAddress);
        }

        @Override
        public void onServicesUndiscovered(String macAddress, int status) {
            Logger.w(TAG, "onServicesUndiscovered() - " + macAddress);
            sendBleBroadcast(Actions.ACTION_GATT_SERVICES_UNDISCOVERED, macAddress);

        }

        @Override
        public void onCharacteristicChanged(String macAddress, BluetoothGattCharacteristic pCharacteristic) {
            Logger.e(TAG, "onCharacteristicChanged() - " + macAddress + " Rx: " + DataUtil.byteArrayToHex(pCharacteristic
                    .getValue()));
            // The raw bytes travel under BROAD_EXTRA_DATA next to the MAC, so receivers can parse
            // replies per device.
            sendBleBroadcast(Actions.ACTION_DATA_AVAILABLE, macAddress, pCharacteristic.getValue());
        }
    };

    /**
     * Receivers read the device address from BROAD_EXTRA_MAC.
     */
    private void sendBleBroadcast(String action, String macAddress) {
        Intent intent = new Intent(action);
        intent.putExtra(Constants.BROAD_EXTRA_MAC, macAddress);
        sendBroadcast(intent);
    }

    private void sendBleBroadcast(String action, String macAddress, byte[] data) {
        Intent intent = new Intent(action);
        intent.putExtra(Constants.BROAD_EXTRA_MAC, macAddress);
        intent.putExtra(Constants.BROAD_EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    /**
     * The handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there whichever thread the scan listener calls from.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_DEVICE_LIST:
                    // Each message carries its own device, so results that arrive together are
                    // all listed.
                    mLeDeviceListAdapter.addDevice((BluetoothDevice) msg.obj);
                    mLeDeviceListAdapter.notifyDataSetChanged();
                    break;

                case WHAT_SCAN_START:
                    // While scanning, select-all is disabled and unchecked, and the adapter is
                    // given the util's checked devices before it is redrawn.
                    mTbtnSelectAll.setEnabled(false);
                    mTbtnSelectAll.setChecked(false);
                    mSeekProgressBar.setVisibility(View.VISIBLE);

                    mLeDeviceListAdapter.clearUncheckDevices(mBluetoothUtil.getCheckedDevices());
                    mLeDeviceListAdapter.notifyDataSetChanged();
                    break;

                case WHAT_SCAN_STOP:
                    mSeekProgressBar.setVisibility(View.INVISIBLE);
                    // Select-all is enabled only when at least one device is listed; if a scan
                    // finds nothing it stays disabled.
                    mTbtnSelectAll.setEnabled(mLeDeviceListAdapter.getCount() > 0);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Each tap toggles the tapped row's device in the util's checked set; the redraw then shows
     * the new state.
     */
    private final OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final BluetoothDevice bluetoothDevice = mLeDeviceListAdapter.getItem(position);

            if (mBluetoothUtil.contains(bluetoothDevice)) {
                mBluetoothUtil.removeCheckedDevice(bluetoothDevice);

            } else {
                mBluetoothUtil.addCheckedDevice(bluetoothDevice);
            }
            mLeDeviceListAdapter.notifyDataSetChanged();
        }
    };

    private final BluetoothUtil.OnLeScanListener mLeScanListener = new BluetoothUtil.OnLeScanListener() {

        @Override
        public void onStop() {
            mHandler.sendEmptyMessage(WHAT_SCAN_STOP);
        }

        @Override
        public void onStart() {
            mHandler.sendEmptyMessage(WHAT_SCAN_START);
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Only devices whose address starts with Constants.MAC_ADDRESS and whose trimmed name
            // equals Constants.DEVICE_NAME are listed. The null check comes first, so trim never
            // runs on a missing name, and a name with a trailing space still matches.
            if (device.getAddress().startsWith(Constants.MAC_ADDRESS) &&
                    device.getName() != null && device.getName().trim().equals(Constants.DEVICE_NAME)) {
                mHandler.obtainMessage(WHAT_REFRESH_DEVICE_LIST, device).sendToTarget();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The scan is re-checked each time the activity becomes visible, including on return from
        // the system settings or from EditActivity.
        checkScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops whenever the activity leaves the foreground.
        mBluetoothUtil.scanLeDevice(false);
    }

    /**
     * Nothing is sent unless ClockDB reports an open clock for this MAC; the database is closed
     * before any send. getClockData must return at least two payloads. Both are posted on
     * mHandler, the first at 400 ms and the second at 500 ms, so they reach the device 100 ms
     * apart.
     */
    protected void sendClockMsg(final String macAddress) {
        ClockDB clockDB = new ClockDB(this);
        boolean isOpen = clockDB.selectIfHasClockOpen(macAddress);
        clockDB.close();
        if (isOpen) {
            byte[][] datas = MessageUtil.getClockData(this, macAddress);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothUtil.send(macAddress, datas[0], true);
                }
            }, 400);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothUtil.send(macAddress, datas[1], true);
                }
            }, 500);

        }
    }

    //================================
    //            Click listener
    //================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tv_seek_light:
                checkScan();
                break;
            case R.id.main_tv_next:
                // Go to EditActivity
                if (mBluetoothUtil.getCheckedDevices().size() > 0) {
                    Intent mIntent = new Intent(MainActivity.this, EditActivity.class);
                    startActivity(mIntent);
                } else {
                    ToastNoRepeatUtil.show(MainActivity.this, getString(R.string.main_not_select_light), Toast.LENGTH_LONG);
                }
                break;
            case R.id.main_tv_language:
                showSelectLanguagePop(mTvLanguage);
                break;
            case R.id.main_iv_arrow_up:
                listViewScrollUp();
                break;
            case R.id.main_iv_arrow_bottom:
                listViewScrollDown();
                break;

            default:
                break;
        }
    }

    /**
     * Both arrow buttons move the list by a single item, and the sign of the offset picks the
     * direction.
     */
    private void listViewScrollUp() {
        mListView.smoothScrollByOffset(1);
    }

    private void listViewScrollDown() {
        mListView.smoothScrollByOffset(-1);
    }

    private void showSelectLanguagePop(View parent) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_language, null);
        TextView tvEnglish = contentView.findViewById(R.id.pop_language_tv_english);
        TextView tvHolland = contentView.findViewById(R.id.pop_language_tv_dutch);
        TextView tvFrance = contentView.findViewById(R.id.pop_language_tv_french);
        TextView tvGermany = contentView.findViewById(R.id.pop_language_tv_german);
        TextView tvSpanish = contentView.findViewById(R.id.pop_language_tv_spanish);

        // 设置按钮的点击事件
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup was created focusable, which, together with the interceptor and background
        // below, lets a touch outside it close it.
        popupWindow.setTouchable(true);
        // Returning false lets touches reach the popup's own handling, which is what dismisses it
        // on an outside tap.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("PopupTouch", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // A background drawable is set because older Android versions dismiss a PopupWindow on an
        // outside touch only when it has one.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_transparent));

        // Each language entry saves and applies its locale, restarts the app, and dismisses the
        // popup.
        tvEnglish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(Constants.LANGUAGE_ENGLISH, true);
                popupWindow.dismiss();
            }
        });

        tvHolland.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(Constants.LANGUAGE_DUTCH, true);
                popupWindow.dismiss();
            }
        });


        tvFrance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(Constants.LANGUAGE_FRENCH, true);
                popupWindow.dismiss();
            }
        });

        tvGermany.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(Constants.LANGUAGE_GERMAN, true);
                popupWindow.dismiss();
            }
        });

        tvSpanish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(Constants.LANGUAGE_SPAIN, true);
                popupWindow.dismiss();
            }
        });

        // The popup is anchored just below the language label.
        popupWindow.showAsDropDown(parent);
    }


    /**
     * Changes the locale on the current resources configuration. An unrecognised code leaves the
     * locale untouched but is still saved to preferences. With restart true the app is relaunched,
     * so every screen re-inflates in the new language.
     */
    private void switchLanguage(String language, boolean restart) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (language.equals(Constants.LANGUAGE_ENGLISH)) {
            configuration.locale = Locale.ENGLISH;
        } else if (language.equals(Constants.LANGUAGE_DUTCH)) {
            configuration.locale = new Locale("nl", "NL");
        } else if (language.equals(Constants.LANGUAGE_FRENCH)) {
            configuration.locale = Locale.FRANCE;
        } else if (language.equals(Constants.LANGUAGE_GERMAN)) {
            configuration.locale = Locale.GERMANY;
        } else if (language.equals(Constants.LANGUAGE_SPAIN)) {
            configuration.locale = new Locale("es", "ES");
        }

        resources.updateConfiguration(configuration, dm);

        sp.setLanguage(language);

        // 重启程序
        if (restart) {
            restartApplication();
        }

    }


    /**
     * 重启APP
     */
    private void restartApplication() {
        // The activity finishes first; after 1000 ms the package's launch intent is started with
        // CLEAR_TOP, using this activity's context even though it is already finishing.
        MainActivity.this.finish();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = getPackageManager()
                        .getLaunchIntentForPackage(MainActivity.this.getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }, 1000L);

    }

    // 退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed by returning true, so it never closes the screen directly; the exit
        // dialog decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            exitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 确认退出页面
     */
    private void exitDialog() {

        // Theme 0 selects the default dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        builder.setTitle(getString(R.string.main_exit_dialog_text_title));
        builder.setMessage(getString(R.string.main_exit_dialog_text_message));

        // The cancel handler is empty; pressing the button just dismisses the dialog.
        builder.setNegativeButton(getString(R.string.main_exit_dialog_text_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton(getString(R.string.main_exit_dialog_text_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Exit finishes the activity and then kills its own process, so onDestroy may not
                // get to unbind the service or release the util.
                MainActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        builder.show();


    }

    @Override
    protected void onDestroy() {
        // The service is unbound and the util released before super.onDestroy.
        unbindService(mConnection);
        mBluetoothUtil.release();
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Returns true only when the permission dispatcher was reached. If Bluetooth is off it asks
     * the system to enable it and returns false. On Android 6 and later it also needs location
     * services on for BLE results; if they are off it shows a non-cancelable dialog and returns
     * false.
     */
    private boolean checkScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !LeScanner.isLocationEnabled(this)) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.scan_tips_location_service_disabled)
                        .setPositiveButton(R.string.proceed, (dialog, which) -> {
                            // 跳转开启
                            LeScanner.requestEnableLocation(this);
                        })
                        .setNegativeButton(R.string.main_exit_dialog_text_cancel, (dialog, which) -> {
                        })
                        .show();
                return false;
            }
            // The dispatcher either scans now, shows the rationale, or asks the system; in the
            // last case the answer arrives in onRequestPermissionsResult.
            MainActivityPermissionsDispatcher.scanDevicesWithPermissionCheck(this);
        } else {
            LeScanner.requestEnableBluetooth(this);
            return false;
        }
        return true;
    }

    /**
     * Public because the dispatcher calls it once the location permissions are held.
     */
    public void scanDevices() {
        mBluetoothUtil.scanLeDevice(true);
    }

    /**
     * Proceed re-asks the system for the permissions; cancel routes to onLocationDenied through
     * the request object.
     */
    public void showRationaleForLocation(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.scan_tips_no_location_permission)
                .setPositiveButton(R.string.proceed, (dialog, which) -> request.proceed())
                .setNegativeButton(R.string.main_exit_dialog_text_cancel, (dialog, which) -> request.cancel())
                .show();
    }

    public void onLocationDenied() {

    }

    /**
     * Reached after a denial with "don't ask again", when only the app's settings page can grant
     * the permission; the positive button opens it.
     */
    public void onLocationNeverAskAgain() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.scan_tips_location_service_disabled)
                .setPositiveButton(R.string.proceed, (dialog, which) -> LeScanner.startAppDetailsActivity(this))
                .setNegativeButton(R.string.main_exit_dialog_text_cancel, (dialog, which) -> {
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the dispatcher, which acts only on its own request code.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}

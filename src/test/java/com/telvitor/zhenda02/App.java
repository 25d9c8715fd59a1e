/*
 * Shared helpers that act out a user's session under Robolectric. They switch on the shadowed
 * adapter, location and permissions, launch the main activity from the package's launch intent,
 * and feed scan results to the registered scan callbacks. They also tick rows, follow started
 * activities to the Edit screen, and play each light's side by giving its latest GATT a
 * discoverable service and connecting it. Most helpers end by idling the main looper, so posted
 * work runs before assertions. Results are read back from the last bytes written to a light's GATT
 * and from the clock and light databases.
 */
package com.telvitor.zhenda02;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ble.ble.constants.BleUUIDS;
import com.telvitor.zhenda02.db.ClockDB;
import com.telvitor.zhenda02.db.LightDB;
import com.telvitor.zhenda02.ui.EditActivity;
import com.telvitor.zhenda02.util.BluetoothUtil;
import com.telvitor.zhenda02.util.MessageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** Drives the app as a user does; Robolectric's shadows play the phone's radio and the lights. */
final class App {

    /**
     * Both location permissions, granted or denied together and compared as an array against what
     * the app requests.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private App() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The phone as a user has it: Bluetooth and location on, location permitted. */
    static void phoneReady() {
        shadowOf(adapter()).setEnabled(true);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(app()).grantPermissions(LOCATION);
    }

    /**
     * Runs the main-looper tasks already due without moving the clock; advance moves the clock so
     * delayed posts such as timeouts and staged writes run too.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The launcher's activity, started from the package's launch intent. */
    static MainActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails early if the manifest's launcher entry is not MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so views and any scan
        // started in those callbacks exist before idle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    /** The screen the app itself started from the given one. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so call this once per navigation;
        // a second call for the same start finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, so extras the app passed reach the new screen.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        idle();
        return screen;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Presses a button of the dialog on screen. */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    static void clickRow(ListView list, int position) {
        // getView builds a real row for performItemClick; the position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        // The name may be null or padded, which the scan tests use.
        shadowOf(device).setName(name);
        return device;
    }

    /** The radio reports these devices to the scan that runs. */
    static void inRange(BluetoothDevice... devices) {
        // Each device goes to every registered callback; with no scan running nothing is
        // delivered, so call this only after a scan has started.
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            for (BluetoothDevice device : devices) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert(device));
            }
        }
        idle();
    }

    static ScanResult advert(BluetoothDevice device) {
        // ScanResult takes device, record, RSSI and timestamp; the RSSI of -60 and a zero
        // timestamp are fixed, and the record is parsed from a short byte array.
        return new ScanResult(device, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -60, 0);
    }

    /** Launches the app, finds the lights, checks them and goes to the Edit screen. */
    static ActivityController<EditActivity> toEdit(BluetoothDevice... lights) {
        MainActivity main = launch();
        inRange(lights);
        ListView list = main.findViewById(R.id.main_list);
        // Ticks the first lights.length rows, which assumes every light passed in was listed.
        for (int i = 0; i < lights.length; i++) clickRow(list, i);
        click(main, R.id.main_tv_next);
        return next(main, EditActivity.class);
    }

    /** The light answers the app's connection and offers its service. */
    static BluetoothGatt answer(BluetoothDevice light) {
        return answer(light, BleUUIDS.PRIMARY_SERVICE);
    }

    static BluetoothGatt answer(BluetoothDevice light, UUID serviceUuid) {
        // Builds a service with a write characteristic CHARACTERS[0] and a notify characteristic
        // CHARACTERS[1] carrying a writable descriptor; another UUID lets a test see discovery
        // fail.
        BluetoothGattService service = new BluetoothGattService(serviceUuid,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[0],
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[1],
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        // Uses the latest GATT the app opened to this light, so the app must already have started
        // connecting, as the Edit screen does.
        BluetoothGatt gatt = gatt(light);
        shadowOf(gatt).addDiscoverableService(service);
        // connect followed by idle lets the connected and discovered callbacks reach the app, as
        // the broadcast checks expect.
        gatt.connect();
        idle();
        return gatt;
    }

    static BluetoothGatt gatt(BluetoothDevice light) {
        List<BluetoothGatt> gatts = shadowOf(light).getBluetoothGatts();
        // Takes the last GATT opened for the light; with none opened, get(-1) throws.
        return gatts.get(gatts.size() - 1);
    }

    /** The last frame the light received, in hex. */
    static String written(BluetoothDevice light) {
        // Only the latest write is kept, so a check on a sequence must read after each step or
        // advance the clock between staged writes.
        return MessageUtil.Bytes2HexString(shadowOf(gatt(light)).getLatestWrittenBytes());
    }

    /** A stored timer row for the light: first timer on 07:30 to 22:15, second off 06:00 to 07:05. */
    static void storeClock(String mac) {
        ClockDB clockDB = new ClockDB(app());
        clockDB.insertClock(mac, true, "07:30", "22:15", false, "06:00", "07:05");
        clockDB.close();
    }

    static void storeNickname(String mac, String nickname) {
        LightDB lightDB = new LightDB(app());
        lightDB.updateLight(mac, nickname);
        lightDB.close();
    }

    static BluetoothUtil bluetooth() {
        // The same instance the app uses, so its checked and connected lists are the app's own
        // state; each test class releases it after every test.
        return BluetoothUtil.getInstance(app());
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}

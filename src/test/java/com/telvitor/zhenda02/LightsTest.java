/*
 * Exercises the app's link to the lights. Before each test, a receiver records every GATT
 * broadcast the app sends as action, address and optional hex. Each test walks lights to the Edit
 * screen, answers their connections, and checks broadcasts, written frames, the Edit list,
 * renaming and disconnecting on leaving. Timeouts and staged writes are reached by advancing the
 * main looper's clock.
 */
package com.telvitor.zhenda02;

import static com.telvitor.zhenda02.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ble.ble.constants.BleUUIDS;
import com.telvitor.zhenda02.adapter.EditAdapter;
import com.telvitor.zhenda02.constant.Actions;
import com.telvitor.zhenda02.db.ClockDB;
import com.telvitor.zhenda02.db.LightDB;
import com.telvitor.zhenda02.entity.LightEntity;
import com.telvitor.zhenda02.ui.EditActivity;
import com.telvitor.zhenda02.util.MessageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LightsTest {

    private final BluetoothDevice light = device("44:A6:E5:00:00:01", "Light");
    /**
     * Kept in arrival order; one test compares the whole list, others only look for an entry.
     */
    private final List<String> events = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra("BROAD_EXTRA_DATA");
            // Cuts the package prefix and its dot off the action, so each entry starts with the
            // bare action name; the hex is appended only when the intent carries bytes.
            events.add(intent.getAction().substring(Actions.class.getPackage().getName().length() + 1)
                    + " " + intent.getStringExtra("BROAD_EXTRA_MAC") + (data == null ? "" : " " + MessageUtil.Bytes2HexString(data)));
        }
    };

    @Before
    public void phone() {
        phoneReady();
        // Only these six actions are listened for, so other broadcasts stay out of events.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{Actions.ACTION_GATT_CONNECTED, Actions.ACTION_GATT_DISCONNECTED,
                Actions.ACTION_GATT_CONNECT_TIMEOUT, Actions.ACTION_GATT_SERVICES_DISCOVERED,
                Actions.ACTION_GATT_SERVICES_UNDISCOVERED, Actions.ACTION_DATA_AVAILABLE}) {
            filter.addAction(action);
        }
        // Registered before any test navigates, so the first connection's broadcasts are caught.
        app().registerReceiver(recorder, filter);
    }

    @After
    public void release() {
        bluetooth().release();
    }

    @Test
    public void discoveredLightGetsTimeThenItsStoredClocks() {
        // Both lights have stored clocks that differ, so the frames below show which row reaches
        // the first light.
        storeClock(light.getAddress());
        BluetoothDevice other = device("44:A6:E5:00:00:02", "Light");
        ClockDB clockDB = new ClockDB(app());
        clockDB.insertClock(other.getAddress(), true, "08:00", "09:00", false, "06:00", "07:05");
        clockDB.close();
        toEdit(light, other);
        answer(light);
        // Answering the first light yields exactly connected and then discovered.
        assertEquals("[ACTION_GATT_CONNECTED 44:A6:E5:00:00:01, ACTION_GATT_SERVICES_DISCOVERED 44:A6:E5:00:00:01]",
                events.toString());
        // Right after discovery the light gets an ad06 frame of nine bytes, 18 hex characters; its
        // other bytes are not pinned.
        assertTrue(written(light).startsWith("ad06"));
        assertEquals(18, written(light).length());
        answer(other);
        // The stored-clock frames follow in stages: the ad04 one within 400 ms, the ad05 one
        // within 100 ms more.
        advance(400);
        assertEquals("ad0401071e160f", written(light));
        advance(100);
        assertEquals("ad050006000705", written(light));
    }

    @Test
    public void lightEventsBecomeBroadcasts() {
        BluetoothDevice other = device("44:A6:E5:00:00:02", "Light");
        // The third light is never answered, so its connection can only time out.
        BluetoothDevice silent = device("44:A6:E5:00:00:03", "Light");
        toEdit(light, other, silent);
        BluetoothGatt gatt = answer(light);
        // A service under a random UUID makes the app report the service as undiscovered.
        answer(other, UUID.randomUUID());
        assertTrue(events.contains("ACTION_GATT_SERVICES_UNDISCOVERED 44:A6:E5:00:00:02"));

        BluetoothGattCharacteristic notify = gatt.getService(BleUUIDS.PRIMARY_SERVICE)
                .getCharacteristic(BleUUIDS.CHARACTERS[1]);
        notify.setValue(new byte[]{(byte) 0xAD, 0x07});
        // Calls the app's GATT callback as the light would on a notification; the value comes back
        // in the broadcast as hex.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle();
        assertTrue(events.contains("ACTION_DATA_AVAILABLE 44:A6:E5:00:00:01 ad07"));

        shadowOf(gatt).notifyDisconnection(light.getAddress());
        idle();
        assertTrue(events.contains("ACTION_GATT_DISCONNECTED 44:A6:E5:00:00:01"));

        // By 5000 ms the unanswered light's connect has timed out and its GATT is closed.
        advance(5000);
        assertTrue(events.contains("ACTION_GATT_CONNECT_TIMEOUT 44:A6:E5:00:00:03"));
        assertTrue(shadowOf(gatt(silent)).isClosed());
    }

    @Test
    public void editScreenListsConnectedLightsAndDisconnectsThemOnLeaving() {
        storeClock(light.getAddress());
        BluetoothDevice other = device("44:A6:E5:00:00:02", "Light");
        storeNickname(other.getAddress(), "Porch");
        ActivityController<EditActivity> screen = toEdit(light, other);
        Activity edit = screen.get();
        ListView list = edit.findViewById(R.id.edit_list);
        // Each light has a GATT open as soon as the Edit screen is up, yet the list stays empty
        // until they answer.
        assertEquals(2, shadowOf(light).getBluetoothGatts().size() + shadowOf(other).getBluetoothGatts().size());
        assertEquals(0, list.getAdapter().getCount());
        BluetoothGatt gatt = answer(light);
        answer(other);
        assertEquals(2, list.getAdapter().getCount());
        // Row icons follow the stored clocks: the first light has a row, the second has none.
        assertEquals(R.drawable.ic_clock_on, clock(list, 0));
        assertEquals(R.drawable.ic_clock_off, clock(list, 1));
        // The stored nickname replaces the reported name in the row.
        assertEquals("Porch", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_tv_devicename)).getText().toString());

        shadowOf(gatt(other)).notifyDisconnection(other.getAddress());
        idle();
        assertEquals(1, list.getAdapter().getCount());
        // Setting the same list twice must not add duplicates; the count stays at one.
        List<BluetoothDevice> connected = bluetooth().getConnectedDevices();
        ((EditAdapter) list.getAdapter()).setData(connected);
        ((EditAdapter) list.getAdapter()).setData(connected);
        assertEquals(1, list.getAdapter().getCount());

        click(edit, R.id.edit_tv_back);
        assertTrue(edit.isFinishing());
        // Destroying the screen closes the remaining GATT and empties the connected list.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(bluetooth().getConnectedDevices().isEmpty());
    }

    /**
     * Reads which drawable resource the row's clock icon was created from.
     */
    private static int clock(ListView list, int position) {
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.item_iv_clock_status);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void allOnAndAllOffReachEveryConnectedLight() {
        BluetoothDevice other = device("44:A6:E5:00:00:02", "Light");
        Activity edit = toEdit(light, other).get();
        answer(light);
        answer(other);
        // On and Off each write to every connected light.
        click(edit, R.id.edit_btn_on);
        assertEquals("ad0301", written(light));
        assertEquals("ad0301", written(other));
        click(edit, R.id.edit_btn_off);
        assertEquals("ad0300", written(light));
        assertEquals("ad0300", written(other));
    }

    @Test
    public void renamingStoresAndShowsTheNickname() {
        Activity edit = toEdit(light).get();
        answer(light);
        ListView list = edit.findViewById(R.id.edit_list);
        clickRow(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.scan_name_et_name);
        assertEquals("Light", name.getText().toString());

        // An empty name is refused with a toast, and the dialog stays open.
        name.setText("");
        dialog.findViewById(R.id.edit_dialog_name_tv_sure).performClick();
        assertEquals(edit.getString(R.string.edit_name_set_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Confirming the unchanged reported name closes the dialog but stores no nickname.
        name.setText("Light");
        dialog.findViewById(R.id.edit_dialog_name_tv_sure).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(nicknames().isEmpty());

        clickRow(list, 0);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.scan_name_et_name)).setText("Kitchen");
        dialog.findViewById(R.id.edit_dialog_name_tv_sure).performClick();
        // Runs work the confirm posted before the stored nickname and the row are checked.
        idle();
        assertEquals("Kitchen", nicknames().get(0).getNick_name());
        assertEquals("Kitchen", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_tv_devicename)).getText().toString());

        // With the reported name cleared, the dialog still fills in the stored nickname.
        shadowOf(light).setName(null);
        clickRow(list, 0);
        assertEquals("Kitchen", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.scan_name_et_name)).getText().toString());
    }

    private static List<LightEntity> nicknames() {
        LightDB lightDB = new LightDB(app());
        List<LightEntity> lights = lightDB.selectAllLights();
        lightDB.close();
        return lights;
    }
}

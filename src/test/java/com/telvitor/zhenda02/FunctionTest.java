/*
 * Exercises the Function screen. Each test brings one or two lights through scan, check, Edit and
 * connection, then presses mode, dimmer, colour and timer controls. It checks the hex frame last
 * written to each light, the checked text colour, which controls are enabled, saved preferences
 * and the clock database. The timer test also advances the clock, because one frame reaches the
 * lights only after time passes.
 */
package com.telvitor.zhenda02;

import static com.telvitor.zhenda02.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvitor.zhenda02.constant.Actions;
import com.telvitor.zhenda02.db.ClockDB;
import com.telvitor.zhenda02.entity.ClockEntity;
import com.telvitor.zhenda02.ui.EditActivity;
import com.telvitor.zhenda02.ui.FunctionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FunctionTest {

    private final BluetoothDevice light = device("44:A6:E5:00:00:01", "Light");

    @After
    public void release() {
        // Releases the BluetoothUtil instance so its device lists and connections don't carry into
        // the next test.
        bluetooth().release();
    }

    private FunctionActivity function(BluetoothDevice... lights) {
        phoneReady();
        EditActivity edit = toEdit(lights).get();
        // Each light answers before Next is pressed, so it is connected when the Function screen
        // opens.
        for (BluetoothDevice light : lights) answer(light);
        click(edit, R.id.edit_tv_next);
        return next(edit, FunctionActivity.class).get();
    }

    @Test
    public void modesSendTheirFramesAndHighlightTheChoice() {
        FunctionActivity function = function(light);
        int[] patterns = {R.id.function_tv_combination, R.id.function_tv_in_waves, R.id.function_tv_sequential,
                R.id.function_tv_slo_glo, R.id.function_tv_chasing_flash, R.id.function_tv_slow_fade,
                R.id.function_tv_twinkle_flash};
        // Pattern i sends ad010 followed by i+1, so the seven patterns give ad0101 to ad0107 in
        // this order.
        for (int i = 0; i < patterns.length; i++) {
            click(function, patterns[i]);
            assertEquals("ad010" + (i + 1), written(light));
        }
        // Steady and the 50 dimmer share the ad0108 prefix and differ in the last byte: 03 for
        // steady, 01 for the dimmer.
        click(function, R.id.function_tv_steady);
        assertEquals("ad010803", written(light));
        click(function, R.id.function_radiobutton_dimmer_50);
        assertEquals("ad010801", written(light));
        click(function, R.id.function_tv_off);
        assertEquals("ad0300", written(light));
        // After Off, the dimmer options are disabled.
        assertFalse(function.findViewById(R.id.function_radiobutton_dimmer_25).isEnabled());

        SeekBar colour = function.findViewById(R.id.function_seekbar_color);
        click(function, R.id.function_tv_color_self_change);
        assertEquals("ad0201", written(light));
        // In self-change mode a key step on the colour bar writes nothing new, so the last frame
        // stays ad0201; in tunable mode the same step turns ad020200 into ad020201.
        colour.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("ad0201", written(light));
        click(function, R.id.function_tv_color_self_tunable);
        assertEquals("ad020200", written(light));
        colour.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("ad020201", written(light));

        // Only the chosen control takes the checked colour; Off, picked earlier, has lost it.
        int checked = function.getColor(R.color.function_textview_color_checked_selector);
        assertEquals(checked, ((TextView) function.findViewById(R.id.function_tv_color_self_tunable)).getCurrentTextColor());
        assertNotEquals(checked, ((TextView) function.findViewById(R.id.function_tv_off)).getCurrentTextColor());
    }

    @Test
    public void timersOpenWithStoredOnesAndSaveForEveryConnectedLight() {
        // Only the first light has a stored clock row, and the timer fields show its times.
        storeClock(light.getAddress());
        BluetoothDevice other = device("44:A6:E5:00:00:02", "Light");
        FunctionActivity function = function(light, other);
        TextView secondOn = function.findViewById(R.id.function_tv_timer_second_on);
        assertEquals("07:30", ((TextView) function.findViewById(R.id.function_tv_timer_first_on)).getText().toString());
        assertEquals("06:00", secondOn.getText().toString());
        // The second timer is stored as off, so its field starts disabled until the toggle is
        // pressed.
        assertFalse(secondOn.isEnabled());

        click(function, R.id.function_tbtn_second_on_off);
        assertTrue(secondOn.isEnabled());
        click(function, R.id.function_tv_timer_second_on);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.function_dialog_time_picker);
        // The picker opens on the field's current hour.
        assertEquals(6, (int) picker.getCurrentHour());
        picker.setCurrentHour(18);
        picker.setCurrentMinute(45);
        // Confirming writes the picked time back into the field as HH:mm.
        dialog.findViewById(R.id.function_dialog_btn_sure).performClick();
        assertEquals("18:45", secondOn.getText().toString());

        // Save writes the second timer to shared preferences and stores the clock row for the
        // other light too.
        click(function, R.id.function_tv_save);
        SharedPreferences sp = app().getSharedPreferences("ZHENDA02SHARED", Context.MODE_PRIVATE);
        assertEquals(18, sp.getInt("SECOND_TIMER_ON_HOUR", 0));
        assertEquals(45, sp.getInt("SECOND_TIMER_ON_MINUTE", 0));
        assertTrue(sp.getBoolean("SECOND_TIME_ON_OFF", false));
        ClockDB clockDB = new ClockDB(app());
        ClockEntity stored = clockDB.selectClockByMac(other.getAddress());
        clockDB.close();
        assertTrue(stored.isSecond_on_off());
        assertEquals(18, stored.getSecond_start_hour());
        // Right after Save, the other light's latest frame is the ad04 one; the ad05 frame reaches
        // both lights only after 50 ms.
        assertEquals("ad0401071e160f", written(other));
        advance(50);
        assertEquals("ad0501122d0705", written(light));
        assertEquals("ad0501122d0705", written(other));
        // Searches every broadcast the app sent for the Edit list update action; one match is
        // enough.
        boolean refreshed = false;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            refreshed |= Actions.ACTION_UPDATE_EDIT_LISTVIEW.equals(intent.getAction());
        }
        assertTrue(refreshed);
        // Save is disabled again once saving is done.
        assertFalse(function.findViewById(R.id.function_tv_save).isEnabled());
    }
}

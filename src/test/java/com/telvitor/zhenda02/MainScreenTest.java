/*
 * Exercises the main screen. The tests cover start-up with a saved language and a pending scan
 * result, the scan's filter and time limit, and the Bluetooth, location-service and
 * location-permission prompts. They also cover ticking and select-all before Next, the language
 * popup that saves a choice and restarts, and the exit dialog. Exit is caught with a temporary
 * SecurityManager, which turns the app's exit into an exception.
 */
package com.telvitor.zhenda02;

import static com.telvitor.zhenda02.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvitor.zhenda02.ui.EditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void release() {
        bluetooth().release();
    }

    @Test
    public void startShowsLightsScreenInSavedLanguageWithServiceBound() {
        phoneReady();
        app().getSharedPreferences("ZHENDA02SHARED", Context.MODE_PRIVATE).edit().putString("LANGUAGE", "nl").commit();
        // Queued on the scanner shadow before launch, so the scan the app starts delivers it
        // without inRange.
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(advert(device("44:A6:E5:00:00:01", "Light")));
        MainActivity main = launch();
        assertEquals(1, ((ListView) main.findViewById(R.id.main_list)).getAdapter().getCount());
        assertEquals("Nederlands", ((TextView) main.findViewById(R.id.main_tv_language)).getText().toString());
        // The language label shows the saved choice, while this label is checked in English.
        assertEquals("Seek lights", ((TextView) main.findViewById(R.id.main_tv_seek_light)).getText().toString());
        // A typeface other than the default has been set on Next.
        assertNotSame(Typeface.DEFAULT, ((TextView) main.findViewById(R.id.main_tv_next)).getTypeface());
        // The Bluetooth service is bound by the time launch returns.
        assertNotNull(bluetooth().getBleService());
    }

    @Test
    public void scanListsOnlyNamedLightsForEightSecondsAndKeepsCheckedOnRescan() {
        phoneReady();
        storeNickname("44:A6:E5:00:00:02", "Desk");
        MainActivity main = launch();
        ListView list = main.findViewById(R.id.main_list);
        assertTrue(shown(main.findViewById(R.id.main_progressBar_seek)));
        // Of five reports only two are listed, the first and second lights; the second's name
        // padded with spaces still passes, while the unrelated address, the other name and the
        // missing name are dropped.
        inRange(device("44:A6:E5:00:00:01", "Light"), device("44:A6:E5:00:00:02", " Light "),
                device("11:22:33:44:55:66", "Light"), device("44:A6:E5:00:00:03", "Lamp"),
                device("44:A6:E5:00:00:04", null));
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.item_tv_devicename);
        // The row shows the stored nickname instead of the reported name.
        assertEquals("Desk", name.getText().toString());

        // After eight seconds the scan ends: progress is hidden and select-all is enabled.
        advance(8000);
        assertFalse(shown(main.findViewById(R.id.main_progressBar_seek)));
        assertTrue(main.findViewById(R.id.main_tBtn_select_all).isEnabled());

        // The second row is ticked, and a rescan keeps only the ticked light in the list.
        clickRow(list, 1);
        click(main, R.id.main_tv_seek_light);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("44:A6:E5:00:00:02", ((BluetoothDevice) list.getAdapter().getItem(0)).getAddress());
    }

    @Test
    public void scanAsksForBluetoothThenLocation() {
        shadowOf(adapter()).setEnabled(false);
        MainActivity main = launch();
        // With Bluetooth off, launch asks to enable it through ACTION_REQUEST_ENABLE.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());

        phoneReady();
        // Bluetooth and permission are ready but location is off, so Seek shows a dialog whose
        // positive button opens location settings.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        click(main, R.id.main_tv_seek_light);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.scan_tips_location_service_disabled), shadowOf(dialog).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void locationPermissionFlowShowsRationaleSendsToSettingsOrScans() {
        phoneReady();
        // With permission denied, launch requests both location permissions.
        shadowOf(app()).denyPermissions(LOCATION);
        MainActivity main = launch();
        assertArrayEquals(LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // When a rationale should show, Seek explains first, and the positive button requests
        // again, seen as a new last request.
        rationale(main, true);
        click(main, R.id.main_tv_seek_light);
        Object asked = shadowOf(main).getLastRequestedPermission();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.scan_tips_no_location_permission), shadowOf(dialog).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());

        // Denied with no rationale to show, the dialog's positive button opens this app's details
        // page and scanning stays off.
        rationale(main, false);
        main.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        press(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.telvitor.zhenda02", settings.getData().toString());
        assertFalse(shown(main.findViewById(R.id.main_progressBar_seek)));

        shadowOf(app()).grantPermissions(LOCATION);
        // A granted result starts scanning and shows progress.
        main.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(shown(main.findViewById(R.id.main_progressBar_seek)));
    }

    /**
     * Sets the rationale flag for both permissions on the package manager shadow.
     */
    private static void rationale(MainActivity main, boolean show) {
        for (String permission : LOCATION) {
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    @Test
    public void tapSelectAllAndNextPickTheLights() {
        phoneReady();
        MainActivity main = launch();
        // Next with nothing ticked shows a toast and starts nothing.
        click(main, R.id.main_tv_next);
        assertEquals(main.getString(R.string.main_not_select_light), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        BluetoothDevice first = device("44:A6:E5:00:00:01", "Light");
        inRange(first, device("44:A6:E5:00:00:02", "Light"));
        advance(8000);
        ListView list = main.findViewById(R.id.main_list);
        clickRow(list, 0);
        assertEquals(R.drawable.checkbox_checked, checkMark(list, 0));
        assertEquals(R.drawable.checkbox_normal, checkMark(list, 1));
        // A second click on the same row unticks it, leaving nothing checked.
        clickRow(list, 0);
        assertTrue(bluetooth().getCheckedDevices().isEmpty());

        ToggleButton all = main.findViewById(R.id.main_tBtn_select_all);
        // Select-all ticks every row, and a second press unticks them all.
        all.performClick();
        assertEquals(2, bluetooth().getCheckedDevices().size());
        assertEquals(R.drawable.checkbox_checked, checkMark(list, 1));
        all.performClick();
        assertTrue(bluetooth().getCheckedDevices().isEmpty());

        clickRow(list, 0);
        click(main, R.id.main_tv_next);
        assertEquals(EditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The checked list holds the ticked light for the Edit screen.
        assertEquals(first, bluetooth().getCheckedDevices().get(0));
    }

    /**
     * Reads which drawable resource a row's check mark was created from.
     */
    private static int checkMark(ListView list, int position) {
        ImageView mark = list.getAdapter().getView(position, null, list).findViewById(R.id.item_iv_check_status);
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void languageChoiceIsSavedAndTheRestartedAppNamesIt() {
        phoneReady();
        MainActivity main = launch();
        click(main, R.id.main_tv_language);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Picking French saves fr, finishes the activity and dismisses the popup.
        popup.getContentView().findViewById(R.id.pop_language_tv_french).performClick();
        assertEquals("fr", app().getSharedPreferences("ZHENDA02SHARED", Context.MODE_PRIVATE).getString("LANGUAGE", null));
        assertTrue(main.isFinishing());
        assertFalse(popup.isShowing());

        // Advancing lets the delayed restart run; its intent is then built into a new activity
        // that shows Français.
        advance(1000);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Français", ((TextView) again.findViewById(R.id.main_tv_language)).getText().toString());
    }

    @Test
    public void backAsksBeforeExit() {
        phoneReady();
        MainActivity main = launch();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.main_exit_dialog_text_message), shadowOf(dialog).getMessage().toString());
        // Negative closes the exit dialog and leaves the activity running.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SecurityManager before = System.getSecurityManager();
        // Permits every check except exit, which throws with the exit status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The positive button must end in exit with status 0; if press returns normally, the
            // test fails.
            press(AlertDialog.BUTTON_POSITIVE);
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restores the previous manager so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        // The app also killed its own process, recorded by the shadow for this pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}

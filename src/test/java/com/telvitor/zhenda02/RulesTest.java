/*
 * Checks the app's helper code under Robolectric. It covers the byte frames MessageUtil builds for
 * the clock and timers and the SQLite tables for clocks, songs and lights. It also covers
 * BluetoothUtil's advertisement parsing, checked-device set, LE scan and notification enabling, as
 * well as MusicListAdapter's play index, the FFT with its frequency estimate, and time and
 * zero-padding formatting. Most tests build the classes directly on the Robolectric application;
 * the Bluetooth tests use App's phoneReady, device, toEdit and answer helpers for a connected
 * light, and release() frees the shared bluetooth() helper after each test.
 */
package com.telvitor.zhenda02;

import static com.telvitor.zhenda02.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.database.Cursor;

import com.ble.ble.constants.BleUUIDS;
import com.telvitor.zhenda02.adapter.MusicListAdapter;
import com.telvitor.zhenda02.db.ClockDB;
import com.telvitor.zhenda02.db.DBHelper;
import com.telvitor.zhenda02.db.LightDB;
import com.telvitor.zhenda02.db.SongDB;
import com.telvitor.zhenda02.entity.ClockEntity;
import com.telvitor.zhenda02.entity.Song;
import com.telvitor.zhenda02.util.BluetoothUtil;
import com.telvitor.zhenda02.util.Complex;
import com.telvitor.zhenda02.util.FFT;
import com.telvitor.zhenda02.util.MessageUtil;
import com.telvitor.zhenda02.util.MusicUtil;
import com.telvitor.zhenda02.util.SharedPreferencesUtil;
import com.telvitor.zhenda02.util.StringUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * One light address is used across tests, keying the clock and light rows and the connected
     * device.
     */
    private static final String MAC = "44:A6:E5:00:00:01";

    @After
    public void release() {
        bluetooth().release();
    }

    @Test
    public void messageFramesAndHex() {
        // Repeats until the second hasn't changed between reading the calendar and the end of
        // getRTCData, so expected and actual fields come from the same second.
        Calendar now;
        byte[] rtc;
        do {
            now = Calendar.getInstance();
            rtc = MessageUtil.getRTCData();
        } while (Calendar.getInstance().get(Calendar.SECOND) != now.get(Calendar.SECOND));
        int year = now.get(Calendar.YEAR);
        // Expected frame: 0xAD and 0x06, then second, minute, hour, day, the month counted from 1
        // (Calendar's is 0-based), and the year as two bytes, low byte first.
        assertArrayEquals(new byte[]{(byte) 0xAD, 0x06, (byte) now.get(Calendar.SECOND), (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) (now.get(Calendar.MONTH) + 1), (byte) year, (byte) (year >> 8)}, rtc);

        ClockDB clockDB = new ClockDB(app());
        clockDB.insertClock(MAC, false, "08:05", "23:59", true, "00:00", "01:30");
        clockDB.close();
        // The stored clock becomes two frames. The first has flag byte 00, then 08 05 17 3b for
        // 08:05 to 23:59 (0x17 = 23, 0x3b = 59). The second has flag 01, then 00 00 01 1e for
        // 00:00 to 01:30 (0x1e = 30).
        byte[][] clocks = MessageUtil.getClockData(app(), MAC);
        assertEquals("ad04000805173b", MessageUtil.Bytes2HexString(clocks[0]));
        assertEquals("ad05010000011e", MessageUtil.Bytes2HexString(clocks[1]));

        // Hex parsing accepts either case; output is lower case with two digits per byte, and an
        // empty array gives null rather than "".
        assertArrayEquals(new byte[]{0x1A, 0x2B}, MessageUtil.HexString2Bytes("1a2B"));
        assertEquals("0aff", MessageUtil.Bytes2HexString(new byte[]{0x0A, (byte) 0xFF}));
        assertNull(MessageUtil.Bytes2HexString(new byte[0]));
    }

    @Test
    public void clockDbKeepsOneRowPerLightAndReadsHoursAndMinutes() {
        ClockDB clockDB = new ClockDB(app());
        // With no row for the MAC, no clock is open, yet selectClockByMac still returns an entity
        // whose first end minute is 10.
        assertFalse(clockDB.selectIfHasClockOpen(MAC));
        assertEquals(10, clockDB.selectClockByMac(MAC).getFirst_end_minute());
        clockDB.insertClock(MAC, true, "07:30", "22:15", false, "06:00", "07:05");
        // A second insert for the same MAC replaces the first row, and the count query below
        // checks that exactly one row remains.
        clockDB.insertClock(MAC, false, "09:45", "21:00", true, "05:59", "12:01");
        ClockEntity clock = clockDB.selectClockByMac(MAC);
        try {
            // '7:30' is not in HH:mm form, so the insert must throw and store nothing for that
            // MAC.
            clockDB.insertClock("44:A6:E5:00:00:09", true, "7:30", "22:15", false, "06:00", "07:05");
            fail("a time not written HH:mm was stored");
        } catch (RuntimeException expected) {
            assertFalse(clockDB.selectIfHasClockOpen("44:A6:E5:00:00:09"));
        }
        clockDB.close();
        assertFalse(clock.isFirst_on_off());
        // Hours and minutes come from the second insert's strings: '09:45' gives 9 and 45, and
        // '12:01' gives 12 and 1.
        assertEquals(9, clock.getFirst_start_hour());
        assertEquals(45, clock.getFirst_start_minute());
        assertTrue(clock.isSecond_on_off());
        assertEquals(12, clock.getSecond_end_hour());
        assertEquals(1, clock.getSecond_end_minute());
        Cursor rows = new DBHelper(app()).getReadableDatabase()
                .rawQuery("select count(*) from table_clock where light_mac = ?", new String[]{MAC});
        rows.moveToFirst();
        assertEquals(1, rows.getInt(0));
        rows.close();
    }

    @Test
    public void songAndLightTablesKeepOneRowPerTitleAndMac() {
        SongDB songDB = new SongDB(app());
        // insert returns a positive row id for a new title and -1 for a title already stored, and
        // the first path '/a.mp3' is kept.
        assertTrue(songDB.insert(song("One", "/a.mp3")) > 0);
        assertEquals(-1, songDB.insert(song("One", "/b.mp3")));
        List<Song> songs = songDB.queryAll();
        assertEquals(1, songs.size());
        assertEquals("/a.mp3", songs.get(0).getPath());
        songDB.delete("One");
        assertTrue(songDB.queryAll().isEmpty());
        songDB.close();

        LightDB lightDB = new LightDB(app());
        // updateLight on an existing MAC overwrites the nick name instead of adding a row.
        lightDB.updateLight(MAC, "Desk");
        lightDB.updateLight(MAC, "Porch");
        assertEquals(1, lightDB.selectAllLights().size());
        assertEquals("Porch", lightDB.selectAllLights().get(0).getNick_name());
        lightDB.close();
    }

    private static Song song(String title, String path) {
        Song song = new Song();
        song.setSong(title);
        song.setPath(path);
        return song;
    }

    @Test
    public void manufacturerDataFoundAbsentOrPastTheEnd() {
        BluetoothUtil util = BluetoothUtil.getInstance(app());
        // Advertising data is a series of length, type and payload. {2,1,6} is skipped, then
        // length 5 covers type 0xFF plus the four bytes 'ABCD'.
        assertEquals("ABCD", util.parseManufacturerData(new byte[]{2, 1, 6, 5, (byte) 0xFF, 'A', 'B', 'C', 'D'}));
        // An empty string comes back in three cases: no 0xFF structure, a length of 9 running past
        // a 3-byte array, and a length byte of 0xFF.
        assertEquals("", util.parseManufacturerData(new byte[]{2, 1, 6}));
        assertEquals("", util.parseManufacturerData(new byte[]{9, (byte) 0xFF, 'A'}));
        assertEquals("", util.parseManufacturerData(new byte[]{(byte) 0xFF, 1}));
    }

    @Test
    public void checkedSetAndScanStartStopOnce() {
        phoneReady();
        BluetoothUtil util = BluetoothUtil.getInstance(app());
        BluetoothDevice one = device(MAC, "Light");
        BluetoothDevice two = device("44:A6:E5:00:00:02", "Light");
        // addCheckedDevice reports whether the device was new. addCheckedDevices replaces the set,
        // so 'one' is gone after 'two' is added.
        assertTrue(util.addCheckedDevice(one));
        assertFalse(util.addCheckedDevice(one));
        util.addCheckedDevices(Collections.singletonList(two));
        assertFalse(util.contains(one));
        assertTrue(util.removeCheckedDevice(two));
        assertFalse(util.removeCheckedDevice(two));

        List<String> events = new ArrayList<>();
        util.setOnLeScanListener(new BluetoothUtil.OnLeScanListener() {
            public void onStart() {
                events.add("start");
            }

            public void onStop() {
                events.add("stop");
            }

            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                events.add(device.getAddress());
            }
        });
        // A second start while a scan is already running must not register another scanner
        // callback.
        util.scanLeDevice(true);
        util.scanLeDevice(true);
        assertEquals(1, shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().size());
        // After the light is reported in range, 8000 ms pass before the stop call. The listener
        // must see one start, the light's address and one stop, with the scanner's callback
        // removed.
        inRange(one);
        advance(8000);
        util.scanLeDevice(false);
        assertEquals("[start, " + MAC + ", stop]", events.toString());
        assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void notificationIsEnabledOnlyThroughAConnectedLight() {
        // Before any connection this returns false; once connected, an unknown MAC still returns
        // false.
        assertFalse(BluetoothUtil.getInstance(app()).enableNotification(MAC));
        phoneReady();
        BluetoothDevice light = device(MAC, "Light");
        toEdit(light);
        BluetoothGatt gatt = answer(light);
        assertFalse(bluetooth().enableNotification("44:A6:E5:00:00:09"));
        // The shadow must be told to accept notification on CHARACTERS[1] before enabling
        // succeeds; the descriptor then receives 01 00, the standard enable-notification value.
        shadowOf(gatt).allowCharacteristicNotification(
                gatt.getService(BleUUIDS.PRIMARY_SERVICE).getCharacteristic(BleUUIDS.CHARACTERS[1]));
        assertTrue(bluetooth().enableNotification(MAC));
        assertEquals("0100", MessageUtil.Bytes2HexString(shadowOf(gatt).getLatestWrittenBytes()));
    }

    @Test
    public void playIndexPrefersThePlayingFlagThenTheSavedIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ArrayList<Song> songs = new ArrayList<>();
        for (String title : new String[]{"One", "Two", "Three"}) songs.add(song(title, "/" + title));
        MusicListAdapter adapter = new MusicListAdapter(activity, songs);
        // With no song flagged as playing and no saved 'Index' the result is -1. A saved 2 is used
        // next, and a song's playing flag wins over the saved value.
        assertEquals(-1, adapter.getPlayIndex());
        SharedPreferencesUtil.putValue(activity, "Index", 2);
        assertEquals(2, adapter.getPlayIndex());
        songs.get(1).setPlaying(true);
        assertEquals(1, adapter.getPlayIndex());
        // setPlayIndex moves the playing flag to row 0 and saves 0 under 'Index'.
        adapter.setPlayIndex(0);
        assertFalse(songs.get(1).isPlaying());
        assertEquals(0, SharedPreferencesUtil.getValue(activity, "Index", -1));

        ArrayList<Song> reloaded = new ArrayList<>();
        reloaded.add(song("Two", "/Two"));
        reloaded.add(song("One", "/One"));
        // The reloaded list holds fresh Song objects, with 'One' moved to position 1. The expected
        // 1, not the saved 0, means the adapter follows the song rather than the number.
        adapter.changeList(reloaded);
        assertEquals(1, adapter.getPlayIndex());
    }

    @Test
    public void fftOfKnownSignals() {
        // Over 32 points, a constant 1 puts 32 in bin 0 and 0 elsewhere. A cosine of 3 cycles puts
        // 16, half of 32, in bins 3 and 29, with no imaginary part.
        Complex[] constant = new Complex[32];
        Complex[] cosine = new Complex[32];
        int[] samples = new int[32];
        for (int i = 0; i < 32; i++) {
            constant[i] = new Complex(1, 0);
            cosine[i] = new Complex(Math.cos(2 * Math.PI * 3 * i / 32), 0);
            samples[i] = (int) Math.round(1000 * Math.cos(2 * Math.PI * 4 * i / 32));
        }
        Complex[] flat = FFT.getFFT(constant);
        Complex[] tone = FFT.getFFT(cosine);
        for (int k = 0; k < 32; k++) {
            assertEquals(k == 0 ? 32 : 0, flat[k].real, 1e-9);
            assertEquals(k == 3 || k == 29 ? 16 : 0, tone[k].real, 1e-9);
            assertEquals(0, tone[k].imag, 1e-9);
        }
        // Samples of 4 cycles in 32 points peak in bin 4, and 4 times 44100 divided by 32 gives
        // 5512.5 Hz, so GetFrequency works from a 44100 Hz sample rate.
        assertEquals(4 * 44100 / 32.0, FFT.GetFrequency(samples), 1e-9);
    }

    @Test
    public void timesAndPadding() {
        // formatTime takes milliseconds: 65000 is 1 min 5 s, and 6009000 is 100 min 9 s, so the
        // minutes grow past two digits.
        assertEquals("01:05", MusicUtil.formatTime(65000));
        assertEquals("10:00", MusicUtil.formatTime(600000));
        assertEquals("100:09", MusicUtil.formatTime(6009000));
        // addZeroString prepends one '0' whatever the length: 7 gives '07', but 123 gives '0123'.
        assertEquals("07", StringUtil.addZeroString(7));
        assertEquals("0123", StringUtil.addZeroString(123));
        assertEquals("0abc", StringUtil.addZeroString("abc"));
    }
}

/*
 * Drives the music screen under Robolectric, reaching it from a light's edit screen through the
 * Function screen. It checks the stored playlist, adding songs from a fake MediaStore, the
 * playback controls and what reaches the light while music plays. A shadowed MediaRecorder gives
 * each test a chosen peak amplitude or a failing prepare. A ContentProvider serves the phone's
 * audio rows. ShadowMediaPlayer media info decides which stored songs can play. The helpers seed
 * and read the song database and read row state off the list's adapter, and the static microphone
 * fields and the shared bluetooth() helper are reset after each test.
 */
package com.telvitor.zhenda02;

import static com.telvitor.zhenda02.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.zhenda02.db.SongDB;
import com.telvitor.zhenda02.entity.Song;
import com.telvitor.zhenda02.ui.AddMusicActivity;
import com.telvitor.zhenda02.ui.EditActivity;
import com.telvitor.zhenda02.ui.FunctionActivity;
import com.telvitor.zhenda02.ui.MusicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Registering Microphone here makes every MediaRecorder the activity builds use it in place of
 * Robolectric's default recorder shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicTest.Microphone.class)
public class MusicTest {

    /**
     * Granted or denied by each test before the screen opens; when it is denied, the test expects
     * pressing play to request it.
     */
    private static final String[] RECORD = {Manifest.permission.RECORD_AUDIO};
    /**
     * The same device object goes to toEdit, answer and written, so all of them refer to one
     * light.
     */
    private final BluetoothDevice light = device("44:A6:E5:00:00:01", "Light");

    /** The microphone's peak amplitude is what the test says; a busy one fails to prepare. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static because Robolectric builds the shadow instances itself, so tests can reach them
         * only through class fields; release() puts them back to 0 and false.
         */
        static int amplitude;
        static boolean busy;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }

        @Implementation
        protected void prepare() {
            // Thrown before super.prepare() so the recorder never reaches the prepared state;
            // busyMicrophoneLeavesPlayAndPauseWorking relies on this.
            if (busy) throw new IllegalStateException("microphone busy");
            super.prepare();
        }

        /** As on a phone, a recorder that never started cannot stop. */
        @Implementation
        protected void stop() {
            // A pause that stops a recorder whose prepare failed lands on this throw, so the app
            // has to cope with it.
            if (getState() != STATE_RECORDING) throw new IllegalStateException();
            super.stop();
        }
    }

    /** The phone's audio, music and a ringtone, as MediaStore gives it. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Album art lookups get a cursor with only the ALBUM_ART column and no rows.
            if (uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI)) {
                return new MatrixCursor(new String[]{MediaStore.Audio.Albums.ALBUM_ART});
            }
            // A fresh in-memory database is built for each query, so nothing persists between
            // calls; the columns are untyped, which SQLite allows.
            SQLiteDatabase audio = SQLiteDatabase.create(null);
            audio.execSQL("create table audio (title, artist, _data, duration, _size, album_key, is_music)");
            // Four rows share the artist, a duration of 180000 ms and a size of 4000000, and only
            // 'Ring' has is_music 0; the add screen is expected to list 3 rows, so the activity's
            // own selection has to leave it out.
            for (String title : new String[]{"One", "Two", "Three", "Ring"}) {
                audio.execSQL("insert into audio values (?, 'Band', ?, 180000, 4000000, 'k', ?)",
                        new Object[]{title, "/music/" + title + ".mp3", title.equals("Ring") ? 0 : 1});
            }
            // Projection, selection, arguments and order are passed through unchanged, so the
            // activity's own query decides which rows and columns it sees.
            return audio.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // This provider takes no writes: insert returns null, and delete and update report 0
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void release() {
        // @After runs after every test, pass or fail, and both the shared helper and the static
        // microphone fields outlive a single test.
        bluetooth().release();
        Microphone.amplitude = 0;
        Microphone.busy = false;
    }

    /** Songs in the playlist; those playable have media the player can open. */
    private static void playlist(String... titles) {
        SongDB songDB = new SongDB(app());
        for (String title : titles) {
            Song song = new Song();
            song.setSong(title);
            song.setPath("/music/" + title + ".mp3");
            songDB.insert(song);
            // Only titles that don't start with 'Bad' are registered, each with a 180000 ms
            // duration and a 0 ms prepare delay; any 'Bad…' title stays unknown to the player.
            if (!title.startsWith("Bad")) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
            }
        }
        songDB.close();
    }

    /**
     * Titles come back in the order queryAll returns them, and the assertions compare the list's
     * toString, e.g. '[Two, One, Three]'.
     */
    private static List<String> stored() {
        SongDB songDB = new SongDB(app());
        List<String> titles = new ArrayList<>();
        for (Song song : songDB.queryAll()) titles.add(song.getSong());
        songDB.close();
        return titles;
    }

    /** The Music screen, opened from the Function screen after the slow fade mode was chosen. */
    private ActivityController<MusicActivity> music() {
        // Each screen is reached through the previous one's click and next(), so the Music screen
        // gets the intent the app builds; deletingThePlayingSongLeavesNoIndexPastTheList reuses
        // that intent to rebuild the screen.
        phoneReady();
        EditActivity edit = toEdit(light).get();
        answer(light);
        click(edit, R.id.edit_tv_next);
        FunctionActivity function = next(edit, FunctionActivity.class).get();
        // The mode chosen here is the one that pausing is expected to bring back in
        // playingDrivesLightsAndBarsFromTheMicrophoneAndPauseRestoresTheMode.
        click(function, R.id.function_tv_slow_fade);
        click(function, R.id.function_tv_music);
        return next(function, MusicActivity.class);
    }

    /**
     * Finds the highlighted row. Each row is built fresh with getView(i, null, list), so its
     * colour reflects the adapter's current state, and the result is -1 when no row has the
     * highlight colour.
     */
    private static int playing(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_song_name);
            if (title.getCurrentTextColor() == Color.parseColor("#F1713A")) return i;
        }
        return -1;
    }

    /**
     * Returns the resource id the shadowed drawable was loaded from, so icons are compared by
     * R.drawable id rather than by pixels.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playlistShowsStoredSongsOpensAddAndDeletesSelected() {
        playlist("One", "Two", "Three");
        // Granted up front so that play starts without a permission request.
        shadowOf(app()).grantPermissions(RECORD);
        MusicActivity music = music().get();
        ListView list = music.findViewById(R.id.list_music);
        assertEquals(3, list.getAdapter().getCount());

        // Only the started intent is checked; the add screen itself is not built here.
        click(music, R.id.music_iv_add);
        assertEquals(AddMusicActivity.class.getName(), shadowOf(music).getNextStartedActivity().getComponent().getClassName());

        // Play is pressed before deleting, so the delete also has to put the play button back to
        // ic_play.
        click(music, R.id.iv_play);
        // Rows 0 and 2 are One and Three, so deleting them leaves only Two, both in the database
        // and in the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_select).performClick();
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_select).performClick();
        click(music, R.id.music_iv_delete);
        assertEquals("[Two]", stored().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(R.drawable.ic_play, image(music.findViewById(R.id.iv_play)));
        assertEquals("ad0106", written(light));
    }

    @Test
    public void addMusicListsPhoneSongsAfterPermissionAndStoresTheSelection() {
        // Registers Media under the MediaStore authority so that the add screen's MediaStore
        // queries reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // 'Two' is already stored before the add screen opens, which the final order check depends
        // on.
        playlist("Two");
        MusicActivity music = music().get();
        click(music, R.id.music_iv_add);
        AddMusicActivity add = next(music, AddMusicActivity.class).get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The add screen asks for storage access as soon as it opens and shows no rows until the
        // result arrives.
        assertArrayEquals(storage, shadowOf(add).getLastRequestedPermission().requestedPermissions);
        ListView list = add.findViewById(R.id.list_add_music);
        assertEquals(0, list.getAdapter().getCount());
        shadowOf(app()).grantPermissions(storage);
        // The result callback is called directly with request code 0 after granting, and the list
        // then holds One, Two and Three, with 'Ring' left out.
        add.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, list.getAdapter().getCount());

        // With nothing selected, OK must not finish the screen.
        click(add, R.id.add_music_iv_ok);
        assertFalse(add.isFinishing());
        // Tapping row 0 toggles its selection: the first tap turns on the OK icon and the row's
        // tick, and a second tap sets the OK icon back to its default.
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        assertEquals(R.drawable.ic_add_ok, image(add.findViewById(R.id.add_music_iv_ok)));
        assertEquals(R.drawable.ic_ok, image(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_select)));
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(R.drawable.ic_add_ok_default, image(add.findViewById(R.id.add_music_iv_ok)));

        // After select-all and OK, One and Three are stored behind the existing Two, and Two is
        // not stored twice, giving [Two, One, Three].
        click(add, R.id.add_music_selection_all);
        click(add, R.id.add_music_iv_ok);
        assertTrue(add.isFinishing());
        assertEquals("[Two, One, Three]", stored().toString());
        // Clears the finishing flag so that the back check below is not satisfied by the earlier
        // OK.
        shadowOf(add).resetIsFinishing();
        click(add, R.id.add_music_tv_back);
        assertTrue(add.isFinishing());
    }

    @Test
    public void playingDrivesLightsAndBarsFromTheMicrophoneAndPauseRestoresTheMode() {
        playlist("One", "Two");
        // Denied, so the first press of play has to ask for RECORD_AUDIO.
        shadowOf(app()).denyPermissions(RECORD);
        Microphone.amplitude = 1000;
        MusicActivity music = music().get();
        ViewGroup bars = music.findViewById(R.id.lay_contain);
        // 31 bar views exist before anything plays.
        assertEquals(31, bars.getChildCount());
        click(music, R.id.iv_play);
        assertArrayEquals(RECORD, shadowOf(music).getLastRequestedPermission().requestedPermissions);
        shadowOf(app()).grantPermissions(RECORD);
        // idle() is called after the granted result so that work posted on granting has run before
        // the checks.
        music.onRequestPermissionsResult(0, RECORD, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(0, playing((ListView) music.findViewById(R.id.list_music)));
        assertEquals(R.drawable.ic_pause, image(music.findViewById(R.id.iv_play)));
        assertEquals("ad0101", written(light));
        // With amplitude 1000 the first bar is taller than 5; its height is kept so it can be
        // compared after the amplitude drops.
        int low = bars.getChildAt(0).getLayoutParams().height;
        assertTrue(low > 5);

        // Lowering the amplitude to 200 and advancing the clock by 300 ms must change both the
        // value written to the light and the first bar's height.
        Microphone.amplitude = 200;
        advance(300);
        assertEquals("ad0104", written(light));
        assertNotEquals(low, bars.getChildAt(0).getLayoutParams().height);

        // The second press pauses, which restores the play icon and the value written for the
        // chosen mode.
        click(music, R.id.iv_play);
        assertEquals(R.drawable.ic_play, image(music.findViewById(R.id.iv_play)));
        assertEquals("ad0106", written(light));
    }

    @Test
    public void busyMicrophoneLeavesPlayAndPauseWorking() {
        playlist("One");
        shadowOf(app()).grantPermissions(RECORD);
        // prepare() now throws, so recording can't start; the two presses must still toggle back
        // to ic_play without the shadow's stop() throwing.
        Microphone.busy = true;
        MusicActivity music = music().get();
        click(music, R.id.iv_play);
        click(music, R.id.iv_play);
        assertEquals(R.drawable.ic_play, image(music.findViewById(R.id.iv_play)));
    }

    @Test
    public void nextPreviousTapAndPlayModes() {
        playlist("One", "Two", "Three");
        shadowOf(app()).grantPermissions(RECORD);
        MusicActivity music = music().get();
        ListView list = music.findViewById(R.id.list_music);
        clickRow(list, 1);
        assertEquals(1, playing(list));
        // The first player is read through the private field before Next, so the test can check
        // that Next released it; END is the shadow's state after release().
        MediaPlayer first = ReflectionHelpers.getField(music, "mPlayer");
        click(music, R.id.iv_next);
        assertEquals(2, playing(list));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // From the last row, Next wraps to row 0, and Previous from row 0 wraps back to row 2.
        click(music, R.id.iv_next);
        assertEquals(0, playing(list));
        click(music, R.id.iv_pre);
        assertEquals(2, playing(list));

        // The mode button cycles from single to random and then to all. In single mode Next stays
        // on row 2, and in random mode Next only has to land on some row.
        click(music, R.id.lay_play_mode);
        assertEquals(R.drawable.ic_single_circle, image(music.findViewById(R.id.iv_mode)));
        click(music, R.id.iv_next);
        assertEquals(2, playing(list));
        click(music, R.id.lay_play_mode);
        assertEquals(R.drawable.ic_random_circle, image(music.findViewById(R.id.iv_mode)));
        click(music, R.id.iv_next);
        assertNotEquals(-1, playing(list));
        click(music, R.id.lay_play_mode);
        assertEquals(R.drawable.ic_all_circle, image(music.findViewById(R.id.iv_mode)));
    }

    @Test
    public void unplayableSongShowsToastLeavesListAndNextPlays() {
        playlist("Bad", "Good");
        shadowOf(app()).grantPermissions(RECORD);
        MusicActivity music = music().get();
        ListView list = music.findViewById(R.id.list_music);
        // Tapping 'Bad' shows the wrong-format toast and removes the song from the database and
        // the list; playback moves on to 'Good', now row 0.
        clickRow(list, 0);
        assertEquals(music.getString(R.string.wrong_format_song), ShadowToast.getTextOfLatestToast());
        assertEquals("[Good]", stored().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, playing(list));
        assertEquals(R.drawable.ic_pause, image(music.findViewById(R.id.iv_play)));
    }

    @Test
    public void deletingThePlayingSongLeavesNoIndexPastTheList() {
        playlist("Alpha", "Beta", "Gamma");
        shadowOf(app()).grantPermissions(RECORD);
        ActivityController<MusicActivity> first = music();
        ListView list = first.get().findViewById(R.id.list_music);
        // Gamma (row 2) is played, then Gamma and Beta are selected and deleted, leaving only
        // Alpha.
        clickRow(list, 2);
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_select).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_select).performClick();
        click(first.get(), R.id.music_iv_delete);
        // The first screen is torn down and a new one is built from the same intent. Any play
        // index kept from Gamma would be 2, past the one-row list, and play must still pick row 0.
        first.pause().stop().destroy();

        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, first.getIntent()).setup().get();
        list = music.findViewById(R.id.list_music);
        assertEquals(1, list.getAdapter().getCount());
        click(music, R.id.iv_play);
        assertEquals(0, playing(list));
        assertEquals(R.drawable.ic_pause, image(music.findViewById(R.id.iv_play)));
    }

    @Test
    public void onlyUnplayableSongsLeftEmptiesTheListAndStops() {
        // With only an unplayable song, play shows the toast and removes the song, leaving the
        // list empty and the button on ic_play.
        playlist("Bad");
        shadowOf(app()).grantPermissions(RECORD);
        MusicActivity music = music().get();
        click(music, R.id.iv_play);
        assertEquals(music.getString(R.string.wrong_format_song), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) music.findViewById(R.id.list_music)).getAdapter().getCount());
        assertEquals(R.drawable.ic_play, image(music.findViewById(R.id.iv_play)));
    }
}

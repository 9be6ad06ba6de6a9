/*
 * Tests MainActivity on its own, started from the package's launch intent, with no desktop
 * involved. Helpers press a view and then idle the main looper, read the duration label and the
 * send button's image resource, and reach the private MediaPlayer field `mp` by reflection.
 * Robolectric's paused main looper only moves forward through `idle` and `idleFor`. The tests use
 * `idleFor` to let the seek bar and label refresh as simulated playback time passes, with every
 * song lasting 125 s.
 */
package com.dorvovo.SchoolPrayerSongs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Playing on the phone, on MainActivity as the manifest's launcher entry starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void open() {
        // The host's part: Robolectric plays no audio, so it is told each song lasts 125 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        // Resolves the activity that the manifest's launcher entry names; the assert fails if it
        // is not MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorvovo.SchoolPrayerSongs");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        a = controller.get();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String label() {
        return ((TextView) a.findViewById(R.id.tvDuration)).getText().toString();
    }

    int sendImage() {
        // Returns the drawable resource the button image was created from, which tells the play
        // image from the pause image.
        return shadowOf(a.findViewById(R.id.btnSend).getBackground()).getCreatedFromResId();
    }

    MediaPlayer player() throws Exception {
        // Reads the field by name, so renaming `mp` breaks these tests. Call it after choosing a
        // song, since a new choice can leave the field pointing at a different player.
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("mp");
        f.setAccessible(true);
        return (MediaPlayer) f.get(a);
    }

    @Test
    public void opensWithItsControls() {
        assertNotNull(a.getSupportActionBar());
        Menu menu = shadowOf(a).getOptionsMenu();
        assertEquals("Share", menu.findItem(R.id.mnuShare).getTitle().toString());
        // The options menu holds three items: Share, About and Exit.
        assertEquals(3, menu.size());
        assertNotNull(a.findViewById(R.id.relativeLayout).getBackground());
        for (int id : new int[]{R.id.radiobuttonTamil, R.id.radiobuttonFlag, R.id.radiobuttonJana, R.id.btnSend,
                R.id.btnStop, R.id.btnvolumeup, R.id.btnvolumedown, R.id.btnConnect, R.id.btndisconnect, R.id.seekBar, R.id.list}) {
            assertNotNull(a.findViewById(id));
        }
        // The credit line is expected to start out selected.
        assertTrue(a.findViewById(R.id.tvmusiccredit).isSelected());
        assertEquals(R.drawable.selector_play, sendImage());
        assertTrue(a.arrayList.isEmpty());
    }

    @Test
    public void choosingASongReplacesTheSelectedLineAndStopsThePlayingOne() throws Exception {
        click(R.id.radiobuttonTamil);
        // Choosing a song keeps a single "Selected" line in the log, replacing the previous one.
        assertEquals(Arrays.asList("Tamil Thaai Vaazhthu Selected"), a.arrayList);
        click(R.id.radiobuttonFlag);
        assertEquals(Arrays.asList("Kodi Vanakka Paadal Selected"), a.arrayList);
        click(R.id.btnSend);
        // Keeps this player so its state can be checked after another song is chosen.
        MediaPlayer flag = player();
        assertTrue(flag.isPlaying());
        click(R.id.radiobuttonJana);
        // Choosing another song while one plays releases the old player (state END) and sets the
        // button back to play.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(flag).getState());
        assertEquals(Arrays.asList("National Anthem Selected"), a.arrayList);
        assertEquals(R.drawable.selector_play, sendImage());
    }

    @Test
    public void playWithoutASongAsksForOne() {
        click(R.id.btnSend);
        assertEquals("Please Select a Song to Play", ShadowToast.getTextOfLatestToast());
        // With no song chosen, Play starts no activity, not even the airplane mode settings.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void playAndPauseMoveTheBarAndLabelUntilTheSongEnds() throws Exception {
        click(R.id.radiobuttonTamil);
        click(R.id.btnSend);
        // The first Play shows the toast and opens airplane mode settings, so the expected toast
        // text must match the app's string exactly.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Enable Aiprlane mode"));
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals("Playing Locally...", a.arrayList.get(1));
        assertEquals(R.drawable.selector_pause, sendImage());
        SeekBar bar = a.findViewById(R.id.seekBar);
        // The bar's maximum equals the 125000 ms duration from the media info provider.
        assertEquals(125000, bar.getMax());

        // 61.5 s of looper time passes. The label shows minutes and seconds of progress over the
        // total: for example, 61000 ms gives "01:01/02:05", and 125000 ms gives 02:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61500));
        int at = bar.getProgress();
        assertTrue(at > 60000);
        assertEquals(String.format("%02d:%02d/02:05", at / 60000, at / 1000 % 60), label());

        click(R.id.btnSend);
        assertFalse(player().isPlaying());
        assertEquals("Paused", a.arrayList.get(2));
        assertEquals(R.drawable.selector_play, sendImage());
        // Time passes while paused; the song should not advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        click(R.id.btnSend);
        // Resuming at about 61.5 s and then running 70 s passes the 125 s end. Completion resets
        // the label to "00:00/00:00", the bar to 0 and the button to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70000));
        assertEquals("00:00/00:00", label());
        assertEquals(0, bar.getProgress());
        assertEquals(R.drawable.selector_play, sendImage());
    }

    @Test
    public void draggingTheBarSeeksThePlayer() throws Exception {
        click(R.id.radiobuttonTamil);
        click(R.id.btnSend);
        click(R.id.btnSend);
        SeekBar bar = a.findViewById(R.id.seekBar);
        // The player is paused by the second click, so its position can only change through the
        // seek. The key press moves the bar as a user would, and the player must follow it
        // exactly.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bar.getProgress(), player().getCurrentPosition());
        assertTrue(bar.getProgress() > 0);
    }

    @Test
    public void stopClearsTheSongTheLogAndTheBar() throws Exception {
        // With no song chosen, Stop leaves the log empty.
        click(R.id.btnStop); // nothing chosen: nothing happens
        assertTrue(a.arrayList.isEmpty());

        click(R.id.radiobuttonFlag);
        click(R.id.btnSend);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        click(R.id.btnStop);
        assertFalse(player().isPlaying());
        // -1 means no radio button is checked.
        assertEquals(-1, ((RadioGroup) a.findViewById(R.id.radiogroupSong)).getCheckedRadioButtonId());
        assertTrue(a.arrayList.isEmpty());
        assertEquals(0, ((SeekBar) a.findViewById(R.id.seekBar)).getProgress());

        click(R.id.btnSend); // the stopped song is no longer chosen
        assertEquals("Please Select a Song to Play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeKeepsOneVolumeLine() {
        // With no song loaded, the volume buttons add nothing.
        click(R.id.btnvolumeup); // no song loaded: nothing happens
        assertTrue(a.arrayList.isEmpty());

        click(R.id.radiobuttonTamil);
        click(R.id.btnvolumeup);
        click(R.id.btnvolumeup);
        click(R.id.btnvolumedown);
        // Three volume presses leave just the "Selected" line and a single "Volume N" line that is
        // updated in place.
        assertEquals(2, a.arrayList.size());
        assertTrue(a.arrayList.get(1).matches("Volume \\d+"));
    }

    @Test
    public void menuSharesShowsAboutAndExits() {
        shadowOf(a).clickMenuItem(R.id.mnuShare);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must contain the package id in lower case.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.dorvovo.schoolprayersongs"));

        shadowOf(a).clickMenuItem(R.id.mnuAbout);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.findViewById(R.id.btnOK).performClick();
        assertFalse(about.isShowing());

        shadowOf(a).clickMenuItem(R.id.mnuExit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutScreenShowsTheAboutLayout() {
        // Builds the `about` activity by its class name as it stands and checks that its layout
        // has the OK button.
        Activity about = Robolectric.buildActivity(about.class).setup().get();
        assertNotNull(about.findViewById(R.id.btnOK));
    }

    @Test
    public void leavingReleasesThePlayerAndHandsBackAirplaneMode() throws Exception {
        click(R.id.radiobuttonJana);
        MediaPlayer mp = player();
        // Airplane mode is on when Play is pressed, and the test expects leaving the activity to
        // open the airplane mode settings.
        Settings.System.putInt(a.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        click(R.id.btnSend);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Pauses and plays again within a second, so any refresh still pending from the first play
        // overlaps the later ones.
        click(R.id.btnSend); // paused and played again within a second
        click(R.id.btnSend);
        // From here on, any call on the player in a state that does not allow it throws, so a
        // refresh that runs after destroy fails the test.
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)); // no refresh left to touch the player
        // END means the player was released when the activity was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}

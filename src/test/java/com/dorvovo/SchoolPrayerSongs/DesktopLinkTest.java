/*
 * Runs MainActivity against a loopback TCP server that the test starts on a daemon thread before
 * each test. The server puts every line the app sends into `received` and writes back a made-up
 * answer with no line end. The tests then check both sides: what the app sent, and the last line
 * of the app's log, `arrayList`. Connecting works by pretending to be the QR scanner: the test
 * presses Connect, then hands the started scan intent a result holding "name, host, port". `close`
 * shuts both sockets so that the next test gets a fresh link.
 */
package com.dorvovo.SchoolPrayerSongs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Scanning, connecting to, controlling and leaving a desktop: a loopback server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class DesktopLinkTest {
    /**
     * Bound to port 0, so the system picks a free port; `connect` reads it back with getLocalPort.
     */
    ServerSocket server;
    /**
     * Written on the server thread and read in `close` on the test thread, so it is volatile.
     */
    volatile Socket accepted;
    /**
     * Holds the app's lines in the order they arrive; `sends` takes them with a timed poll.
     */
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void open() throws Exception {
        // Gives every media source a duration of 125000 ms and no preparation delay, so the
        // activity's MediaPlayer can load songs under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        server = new ServerSocket(0);
        // Accepts a single connection per test and serves it until the app closes it or `close`
        // shuts the socket.
        Thread desktop = new Thread(() -> {
            try (Socket client = accepted = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                OutputStream out = client.getOutputStream();
                for (String line; (line = in.readLine()) != null; ) {
                    received.add(line);
                    // Turns each line into an answer, for example "Exit" gives "exit", "S2" gives
                    // "S2 Selected" (the pattern allows exactly one digit), "VUP" gives "Volume
                    // VUP" and "Play" gives "Done Play".
                    String answer = line.equals("Exit") ? "exit" : line.matches("S\\d") ? line + " Selected"
                            : line.startsWith("V") ? "Volume " + line : "Done " + line;
                    // No line end is written, so each answer reaches the app as a bare chunk.
                    out.write(answer.getBytes());
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so one still blocked in accept or readLine does not keep the JVM alive.
        desktop.setDaemon(true);
        desktop.start();
        // The activity is built only after the server is listening.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    @After
    public void close() throws Exception {
        server.close();
        if (accepted != null) {
            accepted.close(); // ends the app's link, so the next test's ConnectTask is not queued behind it
        }
    }

    void click(int id) {
        a.findViewById(id).performClick();
        // Runs the tasks the click posted to the main looper, so their effects can be seen at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(BooleanSupplier condition) throws Exception {
        // Tries up to 250 times, 20 ms apart (about 5 s). Each round idles the main looper so that
        // results posted from background work reach the log; if the condition never holds, the
        // final assert fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void logEnds(String line) throws Exception {
        // Only the newest log line counts, so an earlier match does not satisfy it.
        waitFor(() -> !a.arrayList.isEmpty() && a.arrayList.get(a.arrayList.size() - 1).equals(line));
    }

    void sends(int id, String line, String answer) throws Exception {
        click(id);
        // The poll returns null after 5 s if nothing was sent, which fails the comparison.
        assertEquals(line, received.poll(5, TimeUnit.SECONDS));
        logEnds(answer);
    }

    ShadowActivity.IntentForResult scan() {
        click(R.id.btnConnect);
        // The Connect button starts the scanner for a result; the returned intent is what the
        // activity's result callback is answered against.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    void connect() throws Exception {
        shadowOf(a).receiveResult(scan().intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "Desk, 127.0.0.1 ," + server.getLocalPort()));
        logEnds("Connected to Desk");
    }

    @Test
    public void connectScansTheCodeAndConnects() throws Exception {
        ShadowActivity.IntentForResult scan = scan();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("QR_CODE", scan.intent.getStringExtra(Intents.Scan.FORMATS));
        Activity scanner = Robolectric.buildActivity(CaptureActivityPortrait.class, scan.intent).create().get();
        TextView status = scanner.findViewById(com.google.zxing.client.android.R.id.zxing_status_view);
        assertEquals("Scan Code from Desktop", status.getText().toString());

        // A cancelled scan only shows a toast.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Scanning Cancelled", ShadowToast.getTextOfLatestToast());
        // One code has two fields and the other has a non-numeric port; both are rejected with a
        // toast and add nothing to the log.
        for (String code : new String[]{"Desk,127.0.0.1", "Desk,127.0.0.1,port"}) {
            shadowOf(a).receiveResult(scan().intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
            assertEquals("Invalid Code", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(a.arrayList.isEmpty());

        // Binding and then closing gives a port with nothing listening, so connecting fails and
        // exactly one "Error:" line is expected.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        shadowOf(a).receiveResult(scan().intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "Gone,127.0.0.1," + gone.getLocalPort()));
        waitFor(() -> a.arrayList.size() == 1);
        assertTrue(a.arrayList.get(0).startsWith("Error:"));

        connect();
    }

    @Test
    public void controlsSendCommandsAndShowTheAnswers() throws Exception {
        click(R.id.radiobuttonTamil); // chosen on the phone before connecting
        connect();
        sends(R.id.radiobuttonFlag, "S2", "S2 Selected");
        sends(R.id.radiobuttonJana, "S3", "S3 Selected");
        // Each selection answer replaces the previous one instead of adding a line.
        assertFalse(a.arrayList.contains("S2 Selected"));

        sends(R.id.btnSend, "Play", "Done Play");
        // While the desktop plays, the send button shows the pause image, so the next press sends
        // "Pause".
        assertEquals(R.drawable.selector_pause, shadowOf(a.findViewById(R.id.btnSend).getBackground()).getCreatedFromResId());
        sends(R.id.btnSend, "Pause", "Done Pause");

        sends(R.id.btnvolumeup, "VUP", "Volume VUP");
        sends(R.id.btnvolumedown, "VDN", "Volume VDN");
        // Volume answers also replace each other.
        assertFalse(a.arrayList.contains("Volume VUP"));

        sends(R.id.btnStop, "Stop", "Done Stop");
        // After Stop, the log holds only the connect line and the stop answer.
        assertEquals(Arrays.asList("Connected to Desk", "Done Stop"), a.arrayList);

        // Destroying the activity must send "Exit" to the desktop.
        controller.pause().stop().destroy();
        assertEquals("Exit", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void disconnectSendsExitAndHandsTheControlsBack() throws Exception {
        connect();
        sends(R.id.btndisconnect, "Exit", "Disconnected");
        // Once disconnected, Play acts on the phone again: with no song chosen it only asks for
        // one, and the 200 ms poll confirms nothing more was sent.
        click(R.id.btnSend);
        assertEquals("Please Select a Song to Play", ShadowToast.getTextOfLatestToast());
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    }
}

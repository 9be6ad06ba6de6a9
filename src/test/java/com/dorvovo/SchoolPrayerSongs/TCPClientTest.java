/*
 * Tests TCPClient directly on plain JVM threads, against a loopback ServerSocket that each test
 * opens itself. The client gets a listener, host, port and name, and `run` connects and reads
 * until the link ends. Along the way it reports "Connected to <name>", each chunk read, and then
 * "Disconnected" or a line starting with "Error:" to the listener. Every test collects these
 * reports in `messages`.
 */
package com.dorvovo.SchoolPrayerSongs;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plain JUnit with no Android runner: TCPClient is driven without an activity.
 */
public class TCPClientTest {
    final List<String> messages = new ArrayList<>();

    @Test
    public void anExitChunkEndsTheLinkAndOnlyThen() throws Exception {
        ServerSocket server = new ServerSocket(0);
        List<String> received = new ArrayList<>();
        // Sends "hello" with no line end, waits for one reply line, then sends "EXIT" and closes.
        Thread desktop = new Thread(() -> {
            try (Socket client = server.accept()) {
                OutputStream out = client.getOutputStream();
                out.write("hello".getBytes());
                out.flush();
                received.add(new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
                out.write("EXIT\r\n".getBytes());
                out.flush();
            } catch (Exception ignored) {
            }
        });
        desktop.start();
        // A one-element array lets the listener reach a client that is created after it; the reply
        // is sent from inside the listener, on the thread calling `run`.
        TCPClient[] client = new TCPClient[1];
        client[0] = new TCPClient(message -> {
            messages.add(message);
            if (message.equals("hello")) {
                client[0].sendMessage("ack");
            }
        }, "127.0.0.1", server.getLocalPort(), "Desk");
        // Runs on the test thread and returns only once the link has ended.
        client[0].run();
        desktop.join();
        server.close();
        // The "EXIT" chunk ends the link without being passed on, and "hello" alone does not end
        // it.
        assertEquals(Arrays.asList("Connected to Desk", "hello", "Disconnected"), messages);
        assertEquals(Arrays.asList("ack"), received);
    }

    @Test
    public void stoppingWhileReadingEndsTheLinkQuietly() throws Exception {
        ServerSocket server = new ServerSocket(0);
        Thread desktop = new Thread(() -> {
            try (Socket client = server.accept()) {
                client.getOutputStream().write("hello".getBytes());
                // The read blocks until the app closes the socket.
                client.getInputStream().read(); // holds the link open until the app closes it
            } catch (Exception ignored) {
            }
        });
        desktop.start();
        CountDownLatch hello = new CountDownLatch(1);
        TCPClient client = new TCPClient(message -> {
            messages.add(message);
            if (message.equals("hello")) {
                hello.countDown();
            }
        }, "127.0.0.1", server.getLocalPort(), "Desk");
        Throwable[] crash = new Throwable[1];
        Thread worker = new Thread(client::run);
        // Records any exception that escapes `run`.
        worker.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        worker.start();
        assertTrue(hello.await(5, TimeUnit.SECONDS));
        // Gives the worker time to return to its blocking read before it is stopped.
        Thread.sleep(200); // the worker is back in read
        client.stopClient();
        worker.join(5000);
        desktop.join(5000);
        server.close();
        // Stopping during a blocked read must not throw out of `run`, and it still ends with
        // "Disconnected".
        assertNull(crash[0]);
        assertEquals("Disconnected", messages.get(messages.size() - 1));
    }

    @Test
    public void sendingBeforeRunDoesNothingAndAnAbsentDesktopIsAnError() throws Exception {
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        TCPClient client = new TCPClient(messages::add, "127.0.0.1", gone.getLocalPort(), "Gone");
        // Sending before `run` has connected reports nothing.
        client.sendMessage("Play");
        assertTrue(messages.isEmpty());
        client.run();
        // A refused connection yields exactly one report, an "Error:" line.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("Error:"));
    }
}

/*
 * Connects to a TCP server, passes connection status and each chunk of received text to a
 * listener, and sends text lines to the server. run() blocks the calling thread. It resolves the
 * host, opens the socket, sets up the writer and reader, then reads chunks of up to 512 characters
 * until mRun becomes false or an "exit" chunk arrives. sendMessage() and stopClient() use the
 * writer that run() creates, so sendMessage() sends nothing before run() has connected.
 * stopClient() clears the listener, so later status callbacks are skipped.
 */
package com.dorvovo.SchoolPrayerSongs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TCPClient {

    public interface OnMessageReceived {
        void messageReceived(String message);
    }
    public String SERVER_IP = "";
    public int SERVER_PORT = 1001;
    public String Server_Name = "";
    private OnMessageReceived mMessageListener = null;
    private boolean mRun = false;
    private PrintWriter mBufferOut;
    private static byte[] sBuffer = new byte[512];
    private BufferedReader mBufferIn;
    private String mServerMessage;

    public TCPClient(OnMessageReceived listener, String serverIp, int serverPort, String name) {
        mMessageListener = listener;
        SERVER_IP = serverIp;
        SERVER_PORT = serverPort;
        Server_Name = name;
    }

    public void sendMessage(String message) {
        // The message is dropped without notice when there is no writer yet or the writer has
        // already hit an error. Flushing after println makes each message go out as one line right
        // away.
        if (mBufferOut != null && !mBufferOut.checkError()) {
            mBufferOut.println(message);
            mBufferOut.flush();
        }
    }

    public void stopClient() {
        mRun = false;

        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }

        // The listener is told before it is cleared, so this needs a listener that is still set.
        mMessageListener.messageReceived("Disconnected");
        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }

    public void run() {
        mRun = true;

        // Create connection
        try {
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
            Socket socket = new Socket(serverAddr, SERVER_PORT);
            try {
                mBufferOut = new PrintWriter(socket.getOutputStream());

                // "Connected" is reported only if creating the writer left it free of errors.
                if (!mBufferOut.checkError()) {
                    mMessageListener.messageReceived("Connected to " + Server_Name);
                }
                mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                // receive message from server
                int charsRead = 0;
                char[] cbuf = new char[512];

                        // as long as there is a connection
                while (mRun) {
                    charsRead = mBufferIn.read(cbuf);
                    // cbuf keeps characters left over from longer earlier reads, so only the first
                    // charsRead are kept. For example, a 3-character read of "ok\n" gives
                    // substring(0, 3). At end of stream read() returns -1, substring throws, and
                    // the catch below reports it as an error.
                    mServerMessage = (new String(cbuf)).substring(0, charsRead);

                            // if the message is not null
                    if (mServerMessage != null && mMessageListener != null) {
                        // listen the Main Activity method receiving the message from server
                        if (!mServerMessage.trim().toUpperCase().equalsIgnoreCase("exit")) {
                            mMessageListener.messageReceived(mServerMessage);
                        }
                        // Matches "exit" in any case, with or without a line end; the exit text
                        // itself is never passed to the listener.
                        if (mServerMessage.trim().toUpperCase().equalsIgnoreCase("exit")) {
                            // Clearing mRun first ends the loop once stopClient() returns.
                            mRun = false;
                            stopClient();
                        }
                    }
                }
            } catch (Exception e) {
                // stopClient() from another thread ends the read here, with the listener gone.
                if (mMessageListener != null) {
                    mMessageListener.messageReceived("Error:" + e.getMessage());
                }
            } finally {
                // Closing the socket here also closes both streams, whether the loop ended
                // normally or by an exception.
                socket.close();
            }
        } catch (Exception e) {
            // Failures while resolving the host or connecting land here, while the listener is
            // still set.
            if (mMessageListener != null) {
                mMessageListener.messageReceived("Error:" + e.getMessage());
            }
        }

    }
}

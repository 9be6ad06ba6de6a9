/*
 * Stand-in for the desktop player that the app controls; the real one cannot be had here. A plain
 * TCP server on this machine's loopback address: it prints the payload its QR code would hold,
 * "name,127.0.0.1,port", keeps its own state (chosen song, playing, paused or stopped, volume) and
 * answers each of the app's lines (S1, S2, S3, Play, Pause, Stop, VUP, VDN, Exit) with a message
 * made from that state. It plays no sound. Exit is answered with "exit" and ends that connection;
 * then it takes the next one. The app reads chunks, not lines, so each answer is flushed on its
 * own with no line end.
 *
 * Run: java stubs/DesktopServer.java [port] [name]
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class DesktopServer {
    static final String[] SONGS = {"Tamil Thaai Vaazhthu", "Kodi Vanakka Paadal", "National Anthem"};

    String song;
    String status = "Stopped";
    int volume = 5;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5050;
        String name = args.length > 1 ? args[1] : "Desktop";
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DesktopServer desktop = new DesktopServer();
        try (ServerSocket server = new ServerSocket(port, 1, loopback)) {
            System.out.println(name + "," + loopback.getHostAddress() + "," + server.getLocalPort());
            while (true) {
                try (Socket client = server.accept()) {
                    desktop.serve(client);
                }
            }
        }
    }

    void serve(Socket client) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = client.getOutputStream();
        String line;
        while ((line = in.readLine()) != null) {
            String answer = answer(line.trim());
            System.out.println(line.trim() + " -> " + answer);
            out.write(answer.getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (answer.equals("exit")) {
                return;
            }
        }
    }

    String answer(String command) {
        switch (command) {
            case "S1":
            case "S2":
            case "S3":
                song = SONGS[command.charAt(1) - '1'];
                status = "Stopped";
                return song + " Selected on the desktop";
            case "Play":
                if (song == null) {
                    return "No song selected on the desktop";
                }
                status = "Playing";
                return "Playing " + song + " on the desktop";
            case "Pause":
                if (!status.equals("Playing")) {
                    return "Nothing is playing on the desktop";
                }
                status = "Paused";
                return "Paused " + song;
            case "Stop":
                status = "Stopped";
                return "Stopped";
            case "VUP":
                volume = Math.min(10, volume + 1);
                return "Volume " + volume;
            case "VDN":
                volume = Math.max(0, volume - 1);
                return "Volume " + volume;
            case "Exit":
                return "exit";
            default:
                return "Unknown command " + command;
        }
    }
}

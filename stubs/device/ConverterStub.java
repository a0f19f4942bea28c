/*
 * Stand-in for the device: the serial-to-network converter with the ultrasonic oil-level sensor
 * behind it. It is not the real hardware; it models what the app's code expects of it, so that the
 * app can run and be tested on this machine. Every answer is computed from its state.
 *
 *   java stubs/device/ConverterStub.java <port> <sensor baud> <protocol type> <oil box height>
 *
 * The height is in tenths of a millimetre (2500 is 250.0 mm). The converter passes data between
 * TCP and the sensor only while its serial rate (set by RFC 2217 SET-BAUDRATE) is the sensor's:
 * the sensor's own baud, or 230400 while it streams waveform frames. What the sensor sends goes
 * to every open connection.
 */
package device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConverterStub {
    private static final int COLLECTION_BAUD = 230400;
    // The 485 protocol types of the sensor and the head byte of their frames; 60 is Modbus RTU.
    private static final String HEADS = "39:A1 56:A2 45:A3 54:A4 64:A5 36,29,49,47,30,11,21:A6 "
            + "12,51,14,59,4,5:A7 55:A8 3:A9 52:AA 16:AB 42:AC 20:AD 63:AE 61:AF";

    public final int baud;
    public final int protocolType;
    public volatile int height;
    public volatile int echoSign = 1;
    public volatile boolean lean;
    public volatile boolean fallOff;
    public volatile boolean invalidEcho;
    // False: the sensor goes on collecting but no frame reaches the app.
    public volatile boolean sendFrames = true;
    public volatile String identity = "OLS20260001";
    public volatile String build = "0815";
    public volatile String protocolVersion = "V2.03";
    public volatile int temperature = -25;
    public volatile int angleX = 3;
    public volatile int angleY = -2;
    public volatile int angleZ = 88;
    public volatile boolean collecting;
    private volatile int lineBaud = 9600;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public ConverterStub(int port, int baud, int protocolType, int height) throws IOException {
        this.baud = baud;
        this.protocolType = protocolType;
        this.height = height;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws Exception {
        ConverterStub stub = new ConverterStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        System.out.println("converter stand-in on 127.0.0.1:" + stub.getPort());
        stub.start();
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public ConverterStub start() {
        daemon(this::accept);
        daemon(this::stream);
        return this;
    }

    /**
     * Stops listening and resets every open connection.
     */
    public void close() throws IOException {
        server.close();
        for (Socket client : clients) {
            if (client.isClosed()) continue;
            client.setSoLinger(true, 0);
            client.close();
        }
    }

    /**
     * Closes every open connection, as a converter does when it drops its clients.
     */
    public void hangUp() throws IOException {
        for (Socket client : clients) client.close();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    private int sensorBaud() {
        return collecting ? COLLECTION_BAUD : baud;
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                clients.add(socket);
                daemon(() -> serve(socket));
            }
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * Each chunk from the app is taken apart into RFC 2217 commands, AT lines, and a 485 query
     * (whatever else the chunk holds).
     */
    private void serve(Socket socket) {
        byte[] buf = new byte[4096];
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                int i = 0;
                while (i < n) {
                    if (i + 10 <= n && (buf[i] & 0xFF) == 0xFF && (buf[i + 1] & 0xFF) == 0xFA
                            && buf[i + 2] == 44 && buf[i + 3] == 1) {
                        lineBaud = (buf[i + 4] & 0xFF) << 24 | (buf[i + 5] & 0xFF) << 16
                                | (buf[i + 6] & 0xFF) << 8 | (buf[i + 7] & 0xFF);
                        i += 10;
                    } else if (new String(buf, i, Math.min(3, n - i), StandardCharsets.ISO_8859_1).equals("AT+")) {
                        int end = i;
                        while (end < n && buf[end] != '\r' && buf[end] != '\n') end++;
                        String line = new String(buf, i, end - i, StandardCharsets.ISO_8859_1);
                        while (end < n && (buf[end] == '\r' || buf[end] == '\n')) end++;
                        i = end;
                        if (lineBaud == sensorBaud()) command(line);
                    } else {
                        byte[] query = new byte[n - i];
                        System.arraycopy(buf, i, query, 0, query.length);
                        i = n;
                        if (lineBaud == sensorBaud() && !collecting) query485(query);
                    }
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        }
        clients.remove(socket);
    }

    private void command(String line) {
        boolean read = line.startsWith("AT+READ=");
        String[] parts = line.substring(line.indexOf('=') + 1).split(",");
        if (parts.length < 2) return;
        String head = (read ? "+READ:" : "+WRITE:") + parts[0] + "," + parts[1] + ",";
        String value = parts.length > 2 ? parts[2] : "";
        if (read) {
            switch (parts[1]) {
                case "151":
                    sendLine(head + (value.equals("1") ? "SW BUILD:" + build : identity));
                    break;
                case "004":
                    sendLine(head + String.format("%02d", protocolType));
                    break;
                case "160":
                    sendLine(head + protocolVersion);
                    break;
                case "000":
                    sendLine(head + parts[0]);
                    break;
                case "021":
                    sendLine(head + height);
                    break;
            }
        } else if (parts[1].equals("201")) {
            sendLine(head + "0");
            if (value.equals("d")) collecting = true;
            if (value.equals("7")) collecting = false;
        } else if (parts[1].equals("021")) {
            height = Integer.parseInt(value);
            sendLine(head + value);
        }
    }

    /**
     * Answers a terminal's query in the sensor's own protocol with its reading, if the query is
     * one of that protocol. Type 44 has no query: its sensor reports by itself.
     */
    private void query485(byte[] q) {
        int reading = Math.min(height, 0xFFFF);
        if (protocolType == 60) {
            if (q.length != 8 || q[1] != 3 || crc16(q, 6) != ((q[6] & 0xFF) | (q[7] & 0xFF) << 8)) return;
            byte[] reply = {q[0], 3, 2, (byte) (reading >> 8), (byte) reading, 0, 0};
            int crc = crc16(reply, 5);
            reply[5] = (byte) crc;
            reply[6] = (byte) (crc >> 8);
            send(reply);
        } else if (q.length == 4 && (q[0] & 0xFF) == head() && sum(q, 3) == (q[3] & 0xFF)) {
            byte[] reply = {q[0], q[1], q[2], 2, (byte) (reading >> 8), (byte) reading, 0};
            reply[6] = (byte) sum(reply, 6);
            send(reply);
        }
    }

    private int head() {
        for (String entry : HEADS.split(" ")) {
            String[] typesAndHead = entry.split(":");
            for (String type : typesAndHead[0].split(",")) {
                if (Integer.parseInt(type) == protocolType) return Integer.parseInt(typesAndHead[1], 16);
            }
        }
        return -1;
    }

    /**
     * Every 500 ms: a waveform frame while collecting at 230400, or, in type 44, the sensor's own
     * report "$address,reading*XX" (XX the XOR of the chars between '$' and '*') while idle.
     */
    private void stream() {
        try {
            while (!server.isClosed()) {
                Thread.sleep(500);
                if (collecting && sendFrames && lineBaud == COLLECTION_BAUD) {
                    send(frame().getBytes(StandardCharsets.ISO_8859_1));
                } else if (!collecting && protocolType == 44 && lineBaud == baud) {
                    String body = "99," + height;
                    int xor = 0;
                    for (char c : body.toCharArray()) xor ^= c;
                    sendLine("$" + body + "*" + String.format("%02X", xor));
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /**
     * G, A wave part 1, H, B wave, square wave, I, info block, J, 4 chars, K, A wave part 2, then
     * L; or, for echo signs 12 and 16, M, the rest of the B positions and L.
     */
    public String frame() {
        int h = height;
        int echo = Math.min(h / 10, 4095);
        boolean positionsInA = echoSign == 2 || echoSign == 6;
        boolean longFrame = echoSign == 12 || echoSign == 16;
        StringBuilder a = new StringBuilder();
        StringBuilder b = new StringBuilder();
        if (positionsInA) {
            a.append(hex(h, 4));
        } else {
            for (int i = 0; i < 4096; i++) a.append(hex(Math.abs(i - echo) < 8 ? 200 : 10, 2));
        }
        if (longFrame) {
            b.append(hex(h, 4));
        } else {
            for (int i = 0; i < 1000; i++) b.append(hex(Math.abs(i - echo * 10 / 64) < 3 ? 180 : 5, 2));
        }
        while (a.length() < 8192) a.append('0');
        while (b.length() < 4096) b.append('0');
        byte[] info = new byte[64];
        put(info, 0, h);
        put(info, 4, lean ? 1 : 0);
        put(info, 8, angleX);
        put(info, 10, angleY);
        put(info, 12, angleZ);
        put(info, 14, temperature);
        put(info, 16, h);
        put(info, 20, invalidEcho ? 0 : 2);
        put(info, 24, echoSign);
        put(info, 30, 1);
        put(info, 46, fallOff ? 1 : 0);
        StringBuilder f = new StringBuilder("G").append(a, 0, 4096).append('H').append(b, 0, 2000);
        f.append(hex(Math.max(h - 100, 0), 4)).append("0000".repeat(5));
        f.append(hex(h + 100, 4)).append("0000".repeat(5)).append('I');
        for (byte x : info) f.append(hex(x & 0xFF, 2));
        f.append("J0000K").append(a, 4096, 8192);
        if (longFrame) f.append('M').append(b, 2000, 4096);
        return f.append('L').toString();
    }

    private static void put(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    private static String hex(int value, int digits) {
        return String.format("%0" + digits + "X", value);
    }

    /**
     * Sends a line from the sensor, CR LF added, to every open connection.
     */
    public void sendLine(String line) {
        send((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private synchronized void send(byte[] data) {
        for (Socket client : clients) {
            try {
                OutputStream out = client.getOutputStream();
                out.write(data);
                out.flush();
            } catch (IOException e) {
                clients.remove(client);
            }
        }
    }

    private static int sum(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) sum += data[i] & 0xFF;
        return sum & 0xFF;
    }

    private static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
        return crc;
    }
}

package com.example.thinktec.mutipleactivities;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One TCP connection to the serial-to-network converter. Text and bytes share one stream, and
 * each char is one byte on the wire (ISO-8859-1), so AT lines, waveform frames and binary 485
 * replies can be read from the same socket.
 */
class SocketClient {
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    SocketClient(InetAddress address, int port) throws IOException {
        socket = new Socket(address, port);
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    boolean isConnected() {
        return socket.isConnected() && !socket.isClosed();
    }

    void write(String str) throws IOException {
        write(str.getBytes(StandardCharsets.ISO_8859_1));
    }

    synchronized void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    /**
     * A line without its CR LF, or null at the end of the stream.
     */
    String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        return line.toString("ISO-8859-1");
    }

    /**
     * Reads what has arrived into buffer, one char per byte; -1 at the end of the stream.
     */
    int read(char[] buffer) throws IOException {
        byte[] data = new byte[buffer.length];
        int n = in.read(data);
        for (int i = 0; i < n; i++) {
            buffer[i] = (char) (data[i] & 0xFF);
        }
        return n;
    }

    /**
     * Reads what has arrived into buffer; -1 at the end of the stream.
     */
    int readData(byte[] buffer) throws IOException {
        return in.read(buffer);
    }

    void close() throws IOException {
        socket.close();
    }
}

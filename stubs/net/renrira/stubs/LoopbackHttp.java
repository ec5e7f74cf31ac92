package net.renrira.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The plain HTTP/1.1 that the hand-written stand-in servers (PassportServer, SecurityApiServer,
 * CertificateServer, UpdateServer, OaServer) and the engine stand-in's local proxy speak: one request
 * a connection, read by hand, answered with a Content-Length and closed; and the MD5 hex their checks
 * and checksums use.
 */
public final class LoopbackHttp {

    /** Serves one connection and closes it. */
    public interface Handler {
        void serve(Socket s) throws IOException;
    }

    private LoopbackHttp() {
    }

    /** A server socket on a free port of 127.0.0.1. */
    public static ServerSocket listen() throws IOException {
        return new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Hands each connection to the handler, on a daemon thread of that name, until the socket closes. */
    public static void accept(final ServerSocket socket, String name, final Handler handler) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        handler.serve(socket.accept());
                    } catch (IOException e) {
                        // closed, or one broken connection
                    }
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    public static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** The header lines up to the blank one, by lower-case name. */
    public static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** The body of the length the headers give (none without a Content-Length). */
    public static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("content-length");
        byte[] b = new byte[length == null ? 0 : Integer.parseInt(length)];
        for (int off = 0; off < b.length;) {
            int r = in.read(b, off, b.length - off);
            if (r < 0) {
                throw new IOException("short body");
            }
            off += r;
        }
        return b;
    }

    /** Decoded pairs of a form body, in order; a segment without '=' has a null value. */
    static List<String[]> parseForm(String form) throws IOException {
        List<String[]> pairs = new ArrayList<String[]>();
        for (String seg : form.split("&")) {
            if (seg.length() == 0) {
                continue;
            }
            int eq = seg.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? seg : seg.substring(0, eq), "UTF-8");
            pairs.add(new String[] {name, eq < 0 ? null : URLDecoder.decode(seg.substring(eq + 1), "UTF-8")});
        }
        return pairs;
    }

    /** The values of a form body by name; segments without '=' are left out. */
    static Map<String, String> formValues(String form) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String[] pair : parseForm(form)) {
            if (pair[1] != null) {
                values.put(pair[0], pair[1]);
            }
        }
        return values;
    }

    /** The status line, the given header lines (each ending in CRLF), the length and the body. */
    public static void reply(OutputStream out, int status, String reason, String headers, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\n" + headers + "Content-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x & 0xFF));
        }
        return sb.toString();
    }

    /** MD5 of the bytes in lower-case hex. */
    static String md5Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

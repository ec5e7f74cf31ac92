package net.renrira.stubs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the update and download servers (update.example, download.example), which cannot be
 * had: a loopback HTTP server. GET /info answers the update information as the app reads it
 * (Base64 of the 3DES-ECB encrypted JSON: url, description, checksum = MD5 hex of the package,
 * versionCode, versionName, size, forceupdate) and GET /package serves the package, honouring a
 * "Range: bytes=a-b" header with 206. The app reaches it through its own switches:
 * update.UpdateCheckTask.primaryUpdateUrl / backupUpdateUrl = infoUrl(); the info's url is
 * packageUrl(). Both name the code's hosts (update.example, download.example) on this server's
 * port: LocalNameService.point() makes them reach it.
 */
public final class UpdateServer {
    private final byte[] desKey;
    private volatile byte[] info;
    private volatile byte[] apk = new byte[0];
    private ServerSocket socket;

    /** desKey: the app's update key (update.UpdateCheckTask.DES_KEY). */
    public UpdateServer(String desKey) {
        this.desKey = desKey.getBytes(StandardCharsets.US_ASCII);
    }

    /** Offers this package as the given version; forceUpdate is the "forceupdate" ranges ("" for none). */
    public void publish(int versionCode, String versionName, String description, byte[] apk, String forceUpdate)
            throws GeneralSecurityException, JSONException {
        JSONObject json = new JSONObject().put("url", packageUrl()).put("description", description)
                .put("checksum", LoopbackHttp.md5Hex(apk)).put("versionCode", versionCode).put("versionName", versionName)
                .put("size", String.valueOf(apk.length)).put("forceupdate", forceUpdate);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(desKey)));
        this.apk = apk;
        this.info = Base64.getEncoder().encode(cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    public UpdateServer start() throws IOException {
        socket = LoopbackHttp.listen();
        LoopbackHttp.accept(socket, "UpdateServer", this::serve);
        return this;
    }

    public String infoUrl() {
        return "http://update.example:" + socket.getLocalPort() + "/info";
    }

    public String packageUrl() {
        return "http://download.example:" + socket.getLocalPort() + "/package";
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket s) throws IOException {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = LoopbackHttp.readLine(in);
            String range = LoopbackHttp.readHeaders(in).get("range");
            String path = requestLine.split(" ")[1];
            byte[] body = new byte[0];
            int status = 404;
            String extra = "";
            if (path.startsWith("/info") && info != null) {
                status = 200;
                body = info;
            } else if (path.startsWith("/package")) {
                byte[] all = apk;
                int from = 0;
                int to = all.length - 1;
                if (range != null && range.startsWith("bytes=")) {
                    String[] ends = range.substring(6).split("-");
                    from = Integer.parseInt(ends[0]);
                    if (ends.length > 1 && ends[1].length() > 0) {
                        to = Math.min(to, Integer.parseInt(ends[1]));
                    }
                    status = 206;
                    extra = "Content-Range: bytes " + from + "-" + to + "/" + all.length + "\r\n";
                } else {
                    status = 200;
                }
                body = new byte[Math.max(0, to - from + 1)];
                System.arraycopy(all, from, body, 0, body.length);
            }
            LoopbackHttp.reply(s.getOutputStream(), status, status == 404 ? "Not Found" : "OK", extra, body);
        } finally {
            s.close();
        }
    }
}

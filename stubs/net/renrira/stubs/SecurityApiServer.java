package net.renrira.stubs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's mail anti-theft (security) API server, which cannot be had: a loopback
 * HTTP server for request.LoginParams. The app reaches it by its own switch, LoginParams.serverUrl
 * = url(). Each method is a form POST to /security/&lt;method&gt; (user, phone, ...) answered with
 * {"code","msg","hasError","bound","items":[{"deviceInfo","phoneNumber"}]} from an in-memory table
 * of 360 accounts (name, password) and the phone numbers bound to them:
 * login (whether the phone given is bound, and the account's devices), sendSmsCode (a code for switching on, kept for codeFor(phone)),
 * open (binds the phone with the account's password and that code), unbind.
 */
public final class SecurityApiServer {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Map<String, String>> bindings = new HashMap<String, Map<String, String>>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private ServerSocket socket;

    public synchronized void addUser(String name, String password) {
        passwords.put(name, password);
        bindings.put(name, new LinkedHashMap<String, String>());
    }

    /** Binds a device to the account as if it had been switched on before. */
    public synchronized void bind(String name, String phone, String deviceInfo) {
        bindings.get(name).put(phone, deviceInfo);
    }

    public synchronized boolean isBound(String name, String phone) {
        return bindings.containsKey(name) && bindings.get(name).containsKey(phone);
    }

    /** The last switch-on code sent to this phone, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public SecurityApiServer start() throws IOException {
        socket = LoopbackHttp.listen();
        LoopbackHttp.accept(socket, "SecurityApiServer", this::serve);
        return this;
    }

    /** For LoginParams.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/security/";
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket s) throws IOException {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = LoopbackHttp.readLine(in);
            byte[] body = LoopbackHttp.readBody(in, LoopbackHttp.readHeaders(in));
            String[] parts = requestLine.split(" ");
            int status = 200;
            byte[] reply;
            if (parts.length < 2 || !parts[0].equals("POST") || !parts[1].startsWith("/security/")) {
                status = 404;
                reply = new byte[0];
            } else {
                synchronized (this) {
                    reply = handle(parts[1].substring(10),
                            LoopbackHttp.formValues(new String(body, StandardCharsets.US_ASCII)))
                            .toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            LoopbackHttp.reply(s.getOutputStream(), status, status == 200 ? "OK" : "Not Found",
                    "Content-Type: application/json; charset=utf-8\r\n", reply);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            s.close();
        }
    }

    private JSONObject handle(String method, Map<String, String> form) throws JSONException {
        String user = form.get("user");
        String phone = form.get("phone");
        Map<String, String> bound = bindings.get(user);
        if (bound == null) {
            return reply(404, "帐号不存在", true);
        }
        if (method.equals("login")) {
            return devices(reply(200, "", false), bound, phone);
        } else if (method.equals("sendSmsCode")) {
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(phone, code);
            return reply(200, "验证码已发送", false);
        } else if (method.equals("open")) {
            if (!passwords.get(user).equals(form.get("password"))) {
                return reply(200, "360帐号密码错误", true);
            }
            if (phone == null || !form.get("code").equals(codes.get(phone))) {
                return reply(200, "验证码错误", true);
            }
            codes.remove(phone);
            bound.put(phone, "Android " + phone);
            return devices(reply(200, "邮件防盗已开启", false), bound, phone);
        } else if (method.equals("unbind")) {
            if (bound.remove(phone) == null) {
                return reply(200, "本机未绑定", true);
            }
            return reply(200, "解绑成功", false);
        }
        return reply(404, "unknown method " + method, true);
    }

    private static JSONObject reply(int code, String msg, boolean hasError) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("hasError", hasError).put("bound", false);
    }

    private static JSONObject devices(JSONObject reply, Map<String, String> bound, String phone)
            throws JSONException {
        JSONArray items = new JSONArray();
        for (Map.Entry<String, String> e : bound.entrySet()) {
            items.put(new JSONObject().put("deviceInfo", e.getValue()).put("phoneNumber", e.getKey()));
        }
        return reply.put("bound", bound.containsKey(phone)).put("items", items);
    }
}

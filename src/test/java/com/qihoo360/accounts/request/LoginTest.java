package com.qihoo360.accounts.request;

import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.accounts.account.TestServer;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.callbacks.ConnectionListener;
import com.qihoo360.accounts.callbacks.LoginListener;
import com.qihoo360.accounts.models.RawPayload;
import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.util.log.LogConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import net.renrira.stubs.PassportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login's outcomes against the account server stand-in, reached through the SDK's test switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest implements LoginListener, ConnectionListener {
    private static final String SIGN_KEY = "sign-key";
    private static final String CRYPT_KEY = "YOUR_CRYPT_KEY";

    private final Context context = RuntimeEnvironment.getApplication();
    private PassportServer server;
    private AuthConfig config;
    private String event;
    private UserInfo user;
    private JSONObject errorData;
    private RawPayload captcha;

    @Before
    public void startServer() throws Exception {
        server = new PassportServer(SIGN_KEY, CRYPT_KEY, null).start();
        server.addUser("alice", "secret1");
        PassportServer.User bob = server.addUser("bob", "secret2");
        bob.email = "bob@mail.example";
        bob.emailActive = false;
        LogConfig.testMode = true;
        TestServer.scheme = "http";
        TestServer.host = server.host();
        config = new AuthConfig("mpc_mail", SIGN_KEY, CRYPT_KEY);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void successCarriesTheQAndTCookies() throws Exception {
        assertEquals("success", login("alice", "secret1", "", ""));
        assertEquals("alice", user.userId);
        assertEquals("alice", user.username);
        assertFalse(TextUtils.isEmpty(user.q));
        assertFalse(TextUtils.isEmpty(user.t));
    }

    @Test
    public void wrongPasswordIsAServerErrorWithTheTriesLeft() throws Exception {
        assertEquals("error 10000/5009", login("alice", "wrong", "", ""));
        assertEquals("4", errorData.optString("restTimes"));
    }

    @Test
    public void afterFailedLoginsACaptchaIsNeededAndItsTokenLetsTheLoginThrough() throws Exception {
        for (int i = 0; i < PassportServer.CAPTCHA_AFTER; i++) {
            login("alice", "wrong", "", "");
        }
        assertEquals("need captcha", login("alice", "secret1", "", ""));

        assertEquals("captcha", fetchCaptcha());
        assertTrue(captcha.data.length > 0);
        assertEquals("captcha error", login("alice", "secret1", captcha.contentType, "none"));

        fetchCaptcha();
        String code = server.captchaFor(captcha.contentType);
        assertEquals("success", login("alice", "secret1", captcha.contentType, code));
    }

    @Test
    public void inactiveEmailNamesTheAddressToActivate() throws Exception {
        assertEquals("email not active bob@mail.example", login("bob@mail.example", "secret2", "", ""));
    }

    @Test
    public void anHttpFailureReportsItsStatus() throws Exception {
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            }
        });
        down.start();
        try {
            TestServer.host = "127.0.0.1:" + down.getAddress().getPort();
            config = new AuthConfig("mpc_mail", SIGN_KEY, CRYPT_KEY);
            assertEquals("error 10001/503", login("alice", "secret1", "", ""));
        } finally {
            down.stop(0);
        }
    }

    private String login(String account, String password, String sc, String uc) throws Exception {
        event = null;
        new Login(context, config, Looper.getMainLooper(), this).login(account, password, sc, uc, "s");
        return await();
    }

    private String fetchCaptcha() throws Exception {
        event = null;
        new CaptchaManager(context, config, Looper.getMainLooper(), this).requestCaptcha();
        return await();
    }

    private String await() throws Exception {
        waitFor("the server's answer", () -> event != null);
        return event;
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        user = userInfo;
        event = "success";
    }

    @Override
    public void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject data) {
        errorData = data;
        event = "error " + errorType + "/" + errorCode;
    }

    @Override
    public void onNeedCaptcha() {
        event = "need captcha";
    }

    @Override
    public void onCaptchaError() {
        event = "captcha error";
    }

    @Override
    public void onEmailNotActive(String loginEmail, String mailHostUrl) {
        event = "email not active " + loginEmail;
    }

    @Override
    public void onOpen(RawPayload payload) {
        captcha = payload;
        event = "captcha";
    }

    @Override
    public void onClose() {
        event = "captcha failed";
    }
}

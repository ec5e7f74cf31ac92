package com.qihoo360.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.http.SignUtils;
import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.store.LocalAccountStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's request signing, its encrypted "parad" and the local account store. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signatureIsTheMd5OfTheSortedPairsAndTheSignKey() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("b", "2"));
        params.add(new BasicNameValuePair("a", "1"));
        // md5("a=1b=2K")
        assertEquals("57a26dc481b2a4d5d884f735527a518e", SignUtils.buildSignature(params, "K"));
    }

    @Test
    public void paradIsTheDesCbcOfTheSignedQueryWithTheCryptKeyAsKeyAndIv() throws Exception {
        AuthConfig config = new AuthConfig("mpc_mail", "sign-key", "YOUR_CRYPT_KEY");
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", "alice"));
        config.addCommonParams(context, "UserIntf.login", params);

        List<?> sent = config.encryptParams(params);
        NameValuePair parad = (NameValuePair) sent.get(0);
        NameValuePair from = (NameValuePair) sent.get(1);
        byte[] key = "YOUR_CRYPT_KEY".getBytes(StandardCharsets.US_ASCII);
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(key, 0, 8));
        String plain = new String(des.doFinal(Base64.getDecoder().decode(parad.getValue())), StandardCharsets.UTF_8);

        assertEquals("parad", parad.getName());
        assertEquals("mpl_mail", from.getValue());
        assertEquals(URLEncodedUtils.format(params, "UTF-8"), plain);
        assertTrue(plain.startsWith("username=alice&method=UserIntf.login&"));
        assertTrue(plain.contains("&sig="));
    }

    @Test
    public void localStoreKeepsAccountsEncryptedUntilRemoved() {
        UserInfo info = new UserInfo();
        info.userId = "alice";
        info.qid = "100001";
        info.q = "Q-token";
        info.t = "T-token";
        info.nickname = "Al";
        QihooAccount account = info.toAccount();
        LocalAccountStore store = new LocalAccountStore();
        store.setPrefsName("qihoo360_accounts_ui");

        store.save(context, account);
        String stored = context.getSharedPreferences("qihoo360_accounts_ui", Context.MODE_PRIVATE).getString("alice", "");
        QihooAccount[] all = store.loadAll(context);

        assertTrue(store.contains(context, account));
        assertFalse(stored.contains("Q-token"));
        assertEquals(1, all.length);
        assertEquals("alice", all[0].username);
        assertEquals("100001", all[0].qid);
        assertEquals("Q-token", all[0].q);
        assertEquals("T-token", all[0].t);
        assertEquals("Al", all[0].extras.getString("key_nickname"));

        store.remove(context, account);
        assertFalse(store.contains(context, account));
        assertNull(store.loadAll(context));
    }
}

/*
 * Keeps the app's certificates and private keys in one password-protected BKS keystore file in the
 * app's files directory, and fetches missing certificates from a remote service. getKeyStore
 * creates or loads that file on demand and caches the KeyStore and its password in static fields;
 * every other method goes through it, so setContext must be called first. Each service call builds
 * a form with a signed "flag", posts it through postRequest and reads the reply as an ApiResponse.
 * Fetched certificates are saved as certificate entries, while a validated PKCS12 bundle is
 * imported as a key entry under the email address. Most public methods are synchronized on the
 * class, which serializes their use of the shared keystore and file.
 */
package net.renrira.secmail.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.SecretKey;

import net.renrira.secmail.preferences.AppPreferences;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class CertStore {
    /**
     * The BKS type comes from the Bouncy Castle provider installed in the static block, which runs
     * before any keystore is requested.
     */
    private static final String KEYSTORE_TYPE = "BKS";
    private static final String KEYSTORE_FILE_NAME = "secmail.bks";
    /**
     * Preference key holding the encrypted keystore password. The value "0" is the default
     * returned when no password has been saved yet.
     */
    private static final String PREF_KEY_NAME = "l_k_s_p";
    /**
     * Maximum number of addresses sent in one certificate request. fetchCertificates splits larger
     * sets into batches of this size.
     */
    private static final int BATCH_SIZE = 20;

    private static final String API_URL = "https://certapi.example/default.aspx";
    private static final String ACTION_REQUEST_PKCS12 = "RequestEmailInGetPKCS12";
    private static final String ACTION_VALIDATE_EMAIL = "ValidateEmail";
    private static final String ACTION_GET_CRT = "GetCrt";

    private static Context appContext;
    /**
     * In-memory keystore shared by all methods. Once it is loaded, getKeyStore returns it without
     * rereading the file.
     */
    private static KeyStore keyStore = null;
    private static File keyStoreFile = null;
    /**
     * Plain keystore password, also used to protect private-key entries. It stays null until
     * getKeyStore recovers or creates it, and getKeyStore returns null while it is null.
     */
    private static String storePassword;

    static {
        // Position 1 places the provider ahead of the platform providers. If a provider with the
        // same name is already installed, the call leaves the list unchanged, so running this
        // block and the one in CmsDecryptor installs it only once.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Posts a signed request for a single address and turns any non-success status into an
     * exception carrying the server's message. It never returns false.
     */
    public static boolean requestPkcs12Email(String email) throws Exception {
        List<String> emailList = new ArrayList<>();
        emailList.add(email);

        String flag = sign(emailList);
        Map<String, String> params = new HashMap<>();
        params.put("flag", flag);
        params.put("action", ACTION_REQUEST_PKCS12);
        params.put("email", email);

        ApiResponse resp = postRequest(API_URL, params);
        if (resp.status != ApiResponse.CODE_SUCCESS) {
            throw new Exception(resp.message);
        }
        return true;
    }

    /**
     * Sends the address, password and validation code. On success, the reply data is a Base64
     * PKCS12 bundle that is opened with the same password. Returns false only when no keystore is
     * available; a server failure, an unreadable bundle or a failed save each throw.
     */
    public static boolean validateAndImport(String email, String password, String validationCode) throws Exception {
        KeyStore keyStore = getKeyStore();
        if (keyStore == null) {
            return false;
        }

        ApiResponse resp = requestValidation(email, password, validationCode);
        if (resp.status != ApiResponse.CODE_SUCCESS) {
            throw new Exception(resp.message);
        }
        KeyStore ks = loadPkcs12(resp.data, password);
        if (ks == null) {
            throw new Exception("证书解析失败");
        }
        try {
            Enumeration<String> entries = ks.aliases();
            // Scans the aliases for the first key entry. If the bundle has none, nextElement
            // throws NoSuchElementException, which the catch below wraps as a save failure.
            String entryName = entries.nextElement();
            while (!ks.isKeyEntry(entryName)) {
                entryName = entries.nextElement();
            }
            // The key is re-protected with storePassword and stored under the email address, so
            // getPrivateKey and getCertificate later find it by that address.
            saveKeyEntry(keyStore, email, ks.getCertificateChain(entryName),
                    ks.getKey(entryName, password.toCharArray()));
        } catch (Exception e) {
            throw new Exception("证书保存失败", e);
        }
        return true;
    }

    /**
     * Returns a map from each requested address to a Boolean. The value is true if a certificate
     * was already stored or arrived in this call, and false otherwise. A duplicate address is
     * requested only once, because the missing addresses are collected in a set.
     */
    public static synchronized Map fetchCertificates(List<String> emails, String fromEmail) {
        Map result = new HashMap();
        for (String email : emails) {
            result.put(email, false);
        }
        KeyStore keyStore = getKeyStore();
        if (keyStore == null) {
            return result;
        }

        Set<String> lackCertEmail = new HashSet<>();
        for (String email : emails) {
            // getCertificate also returns the first certificate of a key entry, so an address with
            // its own imported key counts as present and is not fetched.
            Certificate emailCert = getCertificate(email);
            if (emailCert == null) {
                lackCertEmail.add(email);
            } else {
                result.put(email, true);
            }
        }

        if (lackCertEmail.size() > 0) {
            List<String> emailList = new ArrayList<>();
            emailList.addAll(lackCertEmail);

            int size = emailList.size();
            // Example: 45 missing addresses give the batches [0,20), [20,40) and [40,45). A failed
            // batch leaves its addresses false and the loop goes on to the next batch.
            for (int i = 0; i < size; i += BATCH_SIZE) {
                int lastIndex = Math.min(i + BATCH_SIZE, size);
                List<String> emailSubList = emailList.subList(i, lastIndex);

                ApiResponse emailResp = requestCertificates(emailSubList, fromEmail);
                if (emailResp.status == ApiResponse.CODE_SUCCESS) {
                    Map emailToCert = parseCertificateMap(emailResp.data);
                    // Drops any address the server returned that was not asked for in this batch,
                    // so only requested aliases are saved or reported.
                    emailToCert.keySet().retainAll(emailSubList);
                    saveCertificates(keyStore, emailToCert);
                    for (Map.Entry entry : (Set<Map.Entry>) emailToCert.entrySet()) {
                        result.put((String) entry.getKey(), true);
                    }
                }
            }
        }
        return result;
    }

    // Hex MD5 of the comma-joined addresses followed by a fixed salt
    private static String sign(List<String> emailList) {
        // Example: ["a@x","b@y"] hashes "a@x,b@y" plus the suffix. requestCertificates sends that
        // same comma-joined string as "email", so the flag and the email parameter must come from
        // the same list in the same order.
        String emailStr = joinWithSeparator(emailList, ",");
        String rawStr = emailStr + "SIGN_SALT_PLACEHOLDER";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(rawStr.getBytes());
            byte[] rawSignData = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int j = 0; j < rawSignData.length; j++) {
                // Pads single-digit bytes, so byte 0x0a becomes "0a" and a 16-byte digest always
                // gives 32 hex characters.
                if ((rawSignData[j] & 0xff) < 0x10) {
                    hexString.append("0" + Integer.toHexString(0xFF & rawSignData[j]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & rawSignData[j]));
                }
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if the digest cannot be created; the null is then placed in the "flag"
        // parameter.
        return null;
    }

    /**
     * Returns null when the alias is absent, the keystore is unavailable or the lookup fails. For
     * a key entry, KeyStore returns the first certificate of its chain.
     */
    public static synchronized Certificate getCertificate(String keyAlias) {
        Certificate certificate = null;
        try {
            KeyStore keyStore = getKeyStore();
            if (keyStore != null) {
                certificate = keyStore.getCertificate(keyAlias);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certificate;
    }

    public static synchronized Certificate[] getCertificateChain(String keyAlias) {
        Certificate[] certificateChain = null;
        try {
            KeyStore keyStore = getKeyStore();
            if (keyStore != null) {
                certificateChain = keyStore.getCertificateChain(keyAlias);
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return certificateChain;
    }

    /**
     * Removes the entry from the in-memory keystore only. The file keeps the entry until a later
     * save writes out the whole keystore.
     */
    public static synchronized void removeCertificate(String keyAlias) {
        try {
            KeyStore keyStore = getKeyStore();
            if (keyStore != null) {
                keyStore.deleteEntry(keyAlias);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is recovered with storePassword, the same password saveKeyEntry used. An alias that
     * holds only a certificate yields null, and any exception is swallowed, which also yields
     * null.
     */
    public static synchronized PrivateKey getPrivateKey(String keyAlias) {
        PrivateKey privateKey = null;
        try {
            KeyStore keyStore = getKeyStore();
            if (keyStore != null) {
                privateKey = (PrivateKey) keyStore.getKey(keyAlias, storePassword.toCharArray());
            }
        } catch (Exception e) {
        }
        return privateKey;
    }

    private static ApiResponse requestValidation(String email, String password, String validationCode) {
        List<String> emailList = new ArrayList<>();
        emailList.add(email);

        String flag = sign(emailList);
        Map<String, String> params = new HashMap<>();
        params.put("flag", flag);
        params.put("action", ACTION_VALIDATE_EMAIL);
        params.put("email", email);
        params.put("password", password);
        params.put("vCode", validationCode);
        params.put("fromwhere", "MT");

        return postRequest(API_URL, params);
    }


    private static ApiResponse requestCertificates(List<String> emailList, String fromEmail) {
        String flag = sign(emailList);
        Map<String, String> params = new HashMap<>();
        params.put("flag", flag);
        params.put("action", ACTION_GET_CRT);
        params.put("email", joinWithSeparator(emailList, ","));
        params.put("fromEmail", fromEmail);

        return postRequest(API_URL, params);
    }

    // Parses "address:base64cert|address:base64cert|..." into address -> certificate
    private static Map parseCertificateMap(String strCertMap) {
        // Example: "a@x:MIIB..|b@y:MIIC.." gives two entries. StringTokenizer skips empty tokens
        // between consecutive bars. Each token is split at its first colon, and a token without a
        // colon makes substring throw. Entries whose certificate fails to parse are left out of
        // the map.
        Map map = new HashMap();
        StringTokenizer st = new StringTokenizer(strCertMap, "|");
        while (st.hasMoreElements()) {
            String entry = st.nextToken();
            int end = entry.indexOf(":");
            String email = entry.substring(0, end);
            X509Certificate cert = parseX509Certificate(entry.substring(end + 1));
            if (cert != null) {
                map.put(email, cert);
            }
        }
        return map;
    }

    private static X509Certificate parseX509Certificate(String strCert) {
        X509Certificate x509Certificate;
        ByteArrayInputStream bIn = null;
        try {
            // Base64.DEFAULT accepts line breaks in the input. Any decode or parse error produces
            // null instead of an exception.
            bIn = new ByteArrayInputStream(Base64.decode(strCert, Base64.DEFAULT));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            x509Certificate = (X509Certificate) cf.generateCertificate(bIn);
        } catch (Exception e) {
            e.printStackTrace();
            x509Certificate = null;
        } finally {
            if (bIn != null) {
                try {
                    bIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return x509Certificate;
    }

    private static ApiResponse requestPkcs12(String email) {
        List<String> emailList = new ArrayList<>();
        emailList.add(email);

        String flag = sign(emailList);
        Map<String, String> params = new HashMap<>();
        params.put("flag", flag);
        params.put("action", ACTION_REQUEST_PKCS12);
        params.put("email", email);

        return postRequest(API_URL, params);
    }

    /**
     * Returns null when the data is not valid Base64, is not a PKCS12 bundle, or cannot be opened
     * with the password. validateAndImport turns that null into an exception.
     */
    private static KeyStore loadPkcs12(String strP12, String password) {
        KeyStore keyStore;
        ByteArrayInputStream bIn = null;
        try {
            bIn = new ByteArrayInputStream(Base64.decode(strP12, Base64.DEFAULT));
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(bIn, password.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            keyStore = null;
        } finally {
            if (bIn != null) {
                try {
                    bIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return keyStore;
    }

    /**
     * Example: ["a","b","c"] with "," gives "a,b,c", and an empty list gives "".
     */
    private static String joinWithSeparator(List<String> strList, String sep) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : strList) {
            if (first) {
                first = false;
            } else {
                sb.append(sep);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Creates or loads the keystore and returns the cached instance. It returns null when the
     * password cannot be recovered or loading fails. The file path is rebuilt on every call from
     * appContext, so setContext must have been called first; otherwise getFilesDir throws.
     */
    public static synchronized KeyStore getKeyStore() {
        keyStoreFile = new File(appContext.getFilesDir(), KEYSTORE_FILE_NAME);
        if (!keyStoreFile.exists()) {
            FileOutputStream keyStoreOut = null;
            try {
                AppPreferences prefs = AppPreferences.getInstance(appContext);
                String strStorePwd = prefs.getString(PREF_KEY_NAME, "0");
                try {
                    // "0" means no password was ever saved, so a random password is generated and
                    // stored encrypted in the preferences. Otherwise the existing password is
                    // decrypted, and a new empty keystore is written with it in place of the
                    // missing file.
                    if (strStorePwd.equals("0")) {
                        storePassword = LocalSecurity.generateRandomToken();
                        strStorePwd = LocalSecurity.encryptString(storePassword, (SecretKey) null);
                        SharedPreferences.Editor editor = prefs.getEditor();
                        editor.putString(PREF_KEY_NAME, strStorePwd);
                        editor.commit();
                    } else {
                        storePassword = LocalSecurity.decryptString(strStorePwd, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without a password no keystore can be written or read, so the method stops
                    // here before creating a file.
                    return null;
                }
                keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
                // Loading with a null stream initialises an empty keystore. It is written out at
                // once, so the next call takes the file-exists path.
                keyStore.load(null, null);
                keyStoreOut = new FileOutputStream(keyStoreFile);
                keyStore.store(keyStoreOut, storePassword.toCharArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (keyStoreOut != null) {
                    IOUtils.closeQuietly(keyStoreOut);
                }
            }
        } else if (storePassword == null) {
            // The keystore file already exists: recover its password from the preferences
            try {
                String strStorePwd = AppPreferences.getInstance(appContext).getString(PREF_KEY_NAME, "0");
                // If the preference was never written, storePassword stays null, and the method
                // returns null below even though the file exists.
                if (!strStorePwd.equals("0")) {
                    storePassword = LocalSecurity.decryptString(strStorePwd, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FileInputStream keyStoreIn = null;
        try {
            if (storePassword == null) {
                return null;
            }
            // The file is read only on the first call. Later calls reuse the cached keystore, so
            // entries added in memory are visible even before they are written to the file.
            if (keyStore == null) {
                keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
                keyStoreIn = new FileInputStream(keyStoreFile);
                keyStore.load(keyStoreIn, storePassword.toCharArray());
            }
            return keyStore;
        } catch (Exception e) {
            // Ignore
        } finally {
            if (keyStoreIn != null) {
                IOUtils.closeQuietly(keyStoreIn);
            }
        }
        // Reached when reading the file fails, for example because of a wrong password or a
        // corrupt file.
        return null;
    }


    /**
     * Adds a single trusted-certificate entry unless the alias already exists, then rewrites the
     * whole file. Errors are printed and dropped.
     */
    private static synchronized void saveCertificate(KeyStore keyStore, String certName, Certificate certificate) {
        try {
            if (!hasCertificate(certName)) {
                keyStore.setCertificateEntry(certName, certificate);
                keyStore.store(new FileOutputStream(keyStoreFile), storePassword.toCharArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the certificate savers, this method lets failures reach the caller. The key entry and
     * the file are both protected with storePassword.
     */
    private static synchronized void saveKeyEntry(KeyStore keyStore, String certName, Certificate[] chain, Key key)
            throws Exception {
        keyStore.setKeyEntry(certName, key, storePassword.toCharArray(), chain);
        keyStore.store(new FileOutputStream(keyStoreFile), storePassword.toCharArray());
    }

    /**
     * Adds each certificate whose alias is not yet stored, then writes the whole keystore once.
     * Skipping existing aliases keeps key entries from being replaced, because setCertificateEntry
     * rejects an alias that holds a key entry. Errors are printed and dropped, so entries can
     * exist in memory without being on disk.
     */
    public static synchronized void saveCertificates(KeyStore keyStore, Map emailToCert) {
        try {
            for (Map.Entry entry : (Set<Map.Entry>) emailToCert.entrySet()) {
                String certName = (String) entry.getKey();
                if (!hasCertificate(certName)) {
                    keyStore.setCertificateEntry(certName, (Certificate) entry.getValue());
                }
            }
            keyStore.store(new FileOutputStream(keyStoreFile), storePassword.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both checks go through getKeyStore. Java's class lock is reentrant, so the nested
     * synchronized calls do not block.
     */
    public static synchronized boolean hasCertificate(String certName) {
        return getKeyStore() != null && getCertificate(certName) != null;
    }

    /**
     * True only for an alias that holds a key recoverable with storePassword.
     */
    public static synchronized boolean hasPrivateKey(String certName) {
        return getKeyStore() != null && getPrivateKey(certName) != null;
    }

    private static void deleteKeyStoreFile() {
        if (keyStoreFile != null) {
            keyStoreFile.delete();
        }
    }

    /**
     * Never throws and never returns null. A 200 reply is parsed from its body, any other HTTP
     * status becomes a failure response whose message ends with that status code, and any
     * exception becomes a client-side failure response. The parameters are sent as a form-encoded
     * body.
     */
    private static ApiResponse postRequest(String postUrl, Map params) {
        HttpClient httpClient;
        ApiResponse result;
        try {
            httpClient = createHttpClient();
            HttpPost httpPost = new HttpPost(postUrl);
            // Asks the server to close the connection after this reply, since every call builds a
            // new client.
            httpPost.setHeader("Connection", "close");
            List nameValuePairs = new ArrayList();
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = new ApiResponse(EntityUtils.toString(httpResponse.getEntity()));
            } else {
                String errorMsg = "服务端错误" + httpResponse.getStatusLine().getStatusCode();
                result = new ApiResponse("", errorMsg, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new ApiResponse("", "客户端错误", "");
        }
        return result;
    }

    /**
     * Sets a 10-second connect timeout and a 60-second wait for data, and https uses the library's
     * default socket factory. If setup throws, a client with default settings is returned instead.
     */
    private static HttpClient createHttpClient() {
        HttpClient httpClient;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 60000);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(params, registry);
            httpClient = new DefaultHttpClient(clientConnectionManager, params);
        } catch (Exception e) {
            e.printStackTrace();
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }
}

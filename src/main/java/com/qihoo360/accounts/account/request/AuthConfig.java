/*
 * Builds the form data that every request class sends. addCommonParams appends method, the version
 * name, from, format, a timestamp, a device hash and, last, a signature to a request's list.
 * encryptParams URL-encodes that list, passes it to DesUtil with mCryptKey and returns only two
 * pairs. buildBaseUri supplies the endpoint with no query. Scheme and host are static, so one
 * constructor call in test mode changes them for every instance and for every later buildBaseUri
 * call.
 */
package com.qihoo360.accounts.account.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.account.TestServer;
import com.qihoo360.accounts.http.SignUtils;
import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.util.DesUtil;
import com.qihoo360.accounts.util.DeviceInfo;
import com.qihoo360.accounts.util.PackageUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求构建工具
 */
public final class AuthConfig
{
    private static final String LOG_TAG = "ACCOUNT.ClientAuthKey";

    private static String sSecureScheme   = "https";
    private static String sPlainScheme    = "http";
    private static String sHostName       = "passport.example";
    private static final String sPath            = "/api.php";

    private static final String FORMAT_JSON      = "json";

    private static final String PARAM_METHOD     = "method";
    private static final String PARAM_V          = "v";
    private static final String PARAM_FROM       = "from";
    private static final String PARAM_FORMAT     = "format";
    private static final String PARAM_SIG        = "sig";
    
    private static final String PARAM_VT_GUID    = "vt_guid";
    private static final String PARAM_MID        = "mid";

    public final String        mFromApp;
    public final String        mSignKey;
    public final String        mCryptKey;

    public AuthConfig(String fromApp, String ak, String cryKey)
    {
        // Applies only when the name starts with mpc_; String.replace then swaps every occurrence
        // of mpc, so mpc_game becomes mpl_game.
        if (fromApp.startsWith("mpc_")) {
            mFromApp = fromApp.replace("mpc", "mpl");
        }
        else {
            mFromApp = fromApp;
        }
        mSignKey = ak;
        mCryptKey = cryKey;

        // The override happens only when both TestServer values are non-null, and then the secure
        // and plain schemes take the same test scheme.
        if (LogConfig.testMode && TestServer.scheme != null && TestServer.host != null) {
            sSecureScheme = TestServer.scheme;
            sPlainScheme = TestServer.scheme;
            sHostName = TestServer.host;
        }
    }

    public static URI buildBaseUri() throws URISyntaxException {

        String scheme = sSecureScheme;
        // Below Froyo (API level 8) the plain scheme is used, so with the defaults API 7 gets http
        // and API 8 or later gets https.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            scheme = sPlainScheme;
        }
        
        // Port -1 leaves the port out, so the scheme's default port applies; the query is null
        // because the request data comes from encryptParams instead.
        URI uri = URIUtils.createURI(scheme, sHostName, -1, sPath, null, null);
        
        if (LogConfig.debugLog) {
            Log.d(LOG_TAG, "crypted uri: " + uri.toString());
        }

        return uri;
    }

    /**
     * The name match ignores case, so an existing VT_GUID or Mid pair also counts; the loop stops
     * at the first match.
     */
    private static boolean hasParam(ArrayList<NameValuePair> list, String key) {
        for (final NameValuePair pair : list) {
            if (pair.getName().equalsIgnoreCase(key)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Chooses the scheme the same way as buildBaseUri, but puts the encrypted pairs into the URI
     * query instead of returning them.
     */
    private URI buildUri(ArrayList<NameValuePair> params) throws URISyntaxException {
        List<NameValuePair> crypted = encryptParams(params);
        String query = URLEncodedUtils.format(crypted, "UTF-8");

        String scheme = sSecureScheme;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            scheme = sPlainScheme;
        }
        
        URI uri = URIUtils.createURI(scheme, sHostName, -1, sPath, query, null);
        
        if (LogConfig.debugLog) {
            Log.d(LOG_TAG, "crypted uri: " + uri.toString());
        }

        return uri;
    }

    public final List encryptParams(ArrayList params) {
        // Every pair, sig included, is first joined into one UTF-8 form string such as a=1&b=2.
        String query = URLEncodedUtils.format(params, "UTF-8");

        if (LogConfig.debugLog) {
            // the plain values hold password hashes and tokens, so only their count is logged
            Log.d(LOG_TAG, "uncrypted params: " + params.size());
        }

        String encString = DesUtil.encryptWithDesKeySpec(query, mCryptKey);
        if (LogConfig.debugLog) {
            Log.d(LOG_TAG, "crypted: " + encString);
        }
        
        // The result always has exactly two pairs, parad holding the encrypted string and from in
        // the clear, whatever the size of the input.
        List newParams = new ArrayList();
        newParams.add(new BasicNameValuePair("parad", encString));
        newParams.add(new BasicNameValuePair(PARAM_FROM, mFromApp));

        return newParams;
    }
    
    public final void addCommonParams(Context context, String method, ArrayList params) {
        params.add(new BasicNameValuePair(PARAM_METHOD, method));

        // The version name is looked up once and cached in the static DeviceInfo.packageKey; later
        // calls reuse it.
        if (TextUtils.isEmpty(DeviceInfo.packageKey)) {
            DeviceInfo.packageKey = PackageUtils.getVersionName(context, context.getPackageName());
        }
        String app_v = DeviceInfo.packageKey;
        params.add(new BasicNameValuePair(PARAM_V, app_v));

        String fromApp = mFromApp;
        params.add(new BasicNameValuePair(PARAM_FROM, fromApp));

        params.add(new BasicNameValuePair(PARAM_FORMAT, FORMAT_JSON));

        // A vt_guid or mid already supplied by the caller is kept; otherwise the current time in
        // milliseconds and the DeviceInfo.getDeviceHash value are added.
        if (!hasParam(params, PARAM_VT_GUID )) {
            String vt = "" + new Date().getTime();
            params.add(new BasicNameValuePair(PARAM_VT_GUID, vt));
        }

        if (!hasParam(params, PARAM_MID )) {
            String mid = DeviceInfo.getDeviceHash(context);
            params.add(new BasicNameValuePair(PARAM_MID, mid));
        }
    
        // The signature is taken from the list as it stands at this point, so a pair appended
        // later is not among what buildSignature received; request classes therefore add their own
        // pairs before calling this method.
        String sig = SignUtils.buildSignature(params, mSignKey);
        params.add(new BasicNameValuePair(PARAM_SIG, sig));
    }
}

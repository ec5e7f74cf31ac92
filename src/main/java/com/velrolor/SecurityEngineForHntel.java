/*
 * Wraps the security engine's login, NTLS connection, tunnel and CHAP calls, and turns each engine
 * SecurityEngineException into a SecEngineException with the same status code. LoginLocalDevice
 * first logs out any session. It then checks the engine's enumerated users. A listed user gets a
 * credential login. An unlisted user, or a listed user rejected with status -93, gets an
 * empty-credential login followed by a verify-code request or a mail-key download. getInstance
 * gives one shared instance, and callers reach the engine through the inherited mSecurityEngine
 * field.
 */
package com.velrolor;

import android.util.Log;

import com.velrolor.api.SecEngineException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityEngineForHntel extends SecurityEngineParent {

    /**
     * Holds the shared instance getInstance returns. It is created on the first call and reused
     * afterwards, but the public constructor can still make separate instances.
     */
    private static SecurityEngineForHntel mSecurityEngineForHntel;

    public static SecurityEngineForHntel getInstance() {
        if (mSecurityEngineForHntel == null)
            mSecurityEngineForHntel = new SecurityEngineForHntel();
        return mSecurityEngineForHntel;
    }

    public SecurityEngineForHntel() {
        super();
    }


    public String binderAddress = null;

    public int binderPort = 53;

    public final int ALG_DEM2_AES128_CBC_HMAC_SHA1 = -536733551;

    public final int ALG_DEM2_RC4_HMAC_SHA1 = -536733551;

    public final static int ALG_MAC_HMAC_SHA1 = -536733551;


    /**
     * Matches exactly 11 digits starting 13x, 15x with x any digit but 4, or 180/185-189. For
     * example, "13812345678" and "15912345678" match, while "15412345678" and "1381234567" (10
     * digits) do not.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        System.out.println(m.matches());
        return m.matches();
    }

    /**
     * @param userName
     * @param password
     * @return 1 success
     * 2 success,but is mobile number need create username sms
     * @throws SecEngineException
     */

    public int LoginLocalDevice(String userName, String password)
            throws SecEngineException {

        // Ends any earlier engine session before a new login; a failed logout is only printed, so
        // login still proceeds.
        try {
            mSecurityEngine.Logout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A name counts as a local user only if it equals an enumerated entry after
            // lowercasing. So "Alice" matches a stored "alice", but a stored "Alice" never
            // matches.
            String[] userlist = enumUsers();
            boolean isloginList = false;
            if (userlist != null) {
                for (int i = 0; i < userlist.length; i++) {
                    if (userlist[i].equals(userName.toLowerCase())) {
                        isloginList = true;
                        break;
                    }
                }
            }
            if (isloginList) {
                try {
                    // Login type 1 with the caller's credentials; on success control falls through
                    // to the private-period check and a return of 1.
                    mSecurityEngine.LoginLocalDevice(1, userName, password);

                } catch (SecurityEngineException e) {
                    // Only status -93 gets the fallback path; any other engine status is rethrown
                    // at once as a SecEngineException.
                    if (-93 == e.getStatus()) {
                        try {
                            // Opens an empty-credential session first so the following
                            // GetVerifyCode or DownloadMailKey call has a logged-in engine; a
                            // failure here is only printed.
                            mSecurityEngine.LoginLocalDevice(1, "", "");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.getStatus();
                        // A mobile-number user name requests a verification code and returns 2.
                        // Any other name downloads the mail key and then continues to the
                        // private-period check, returning 1 on success.
                        if (isMobileNO(userName)) {
                            mSecurityEngine.GetVerifyCode(userName, password);
                            return 2;
                        } else {
                            mSecurityEngine.DownloadMailKey(userName, password);
                        }

                    } else {
                        final SecEngineException ee = new SecEngineException(e.getStatus());
                        Log.e(TAG, "loginDevice", ee);
                        throw ee;
                    }
                }
                // 要导入私有内容
                int[] nLength = new int[]{0};
                try {
                    // Runs after a credential login or a mail-key download, with an empty name and
                    // a one-element array as its out-parameter. Its failures are printed, not
                    // rethrown, so they never change the return value.
                    mSecurityEngine.CheckPrivatePeriod("", nLength);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Unlisted users never try their credentials; they take the same empty-login, then
                // verify-code or mail-key path as the -93 case.
                try {
                    mSecurityEngine.LoginLocalDevice(1, "", "");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (isMobileNO(userName)) {
                    mSecurityEngine.GetVerifyCode(userName, password);
                    return 2;
                } else {
                    mSecurityEngine.DownloadMailKey(userName, password);
                }
            }
        } catch (SecurityEngineException e) {
            // Catches engine failures from the outer block, including GetVerifyCode and
            // DownloadMailKey, and keeps their status code in the SecEngineException.
            final SecEngineException ee = new SecEngineException(e.getStatus());
            Log.e(TAG, "loginDevice", ee);
            throw ee;
        }

        Log.i(TAG, "loginDevice...");
        // Reached on a credential login or a mail-key download; the mobile-number branches have
        // already returned 2.
        return 1;
    }




    /**
     * 连接ntls服务器。
     *
     * @param host     ntls服务器的ip地址
     * @param port     ntls服务器的端口
     * @param user     用户名
     * @param src_sock 本地源sock地址
     * @param udpflag  是否采用udp协议
     **/
    public int ConnectNTLSServerEx(String host, int port, String user, int src_sock, boolean udpflag, String pwd, int dwFlags)
            throws SecEngineException {
        try {
            // Always passes the engine's own m_proxyHandle as the proxy handle, so callers supply
            // only the connection details.
            return mSecurityEngine.ConnectNTLSServerEx(
                    mSecurityEngine.m_proxyHandle, host, port, user, src_sock,
                    udpflag, pwd, dwFlags);
        } catch (SecurityEngineException e) {
            final SecEngineException ee = new SecEngineException(e.getStatus());
            Log.e(TAG, "ConnectNTLSServerEx", ee);
            throw ee;
        }
    }




    /**
     * 关闭隧道
     *
     * @throws SecEngineException
     */
    public void CloseTunnel(int handletm)
            throws SecEngineException {
        try {
            // Closes the tunnel with the given handle; an engine failure keeps its status in the
            // rethrown SecEngineException.
            mSecurityEngine.CloseTunnel(handletm);
        } catch (SecurityEngineException e) {
            final SecEngineException ee = new SecEngineException(e.getStatus());
            Log.e(TAG, "CloseTunnel", ee);
            throw ee;
        }
    }


    /**
     * 得到服务器ip字符串
     *
     * @param ip
     * @return 服务器返回的字符串
     * @throws SecEngineException
     */

    public String LoginSystemWithChap(String ip)
            throws SecEngineException {
        String result = null;

        // The engine call is skipped and null returned only when both the address and the engine
        // are null.
        if (ip == null && mSecurityEngine == null) {
            result = null;
        } else {
            try {
                result = mSecurityEngine.LoginSystemWithChap(ip);
            } catch (SecurityEngineException e) {
                final SecEngineException ee = new SecEngineException(e.getStatus());
                Log.e(TAG, "LoginSystemWithChap", ee);
                throw ee;
            }
        }
        return result;
    }
}

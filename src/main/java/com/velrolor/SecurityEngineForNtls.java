/*
 * Drives the security engine for NTLS peer connections: local login, NAT probing, tunnel and NTLS
 * connect, reconnect and disconnect, and listing remote peers. Each public method forwards to the
 * inherited mSecurityEngine and rethrows engine failures as SecEngineException with the same
 * status. checkNatType reads the binder address and port fields, so setBinderAddress or
 * setBinderPort must run before it to take effect. findFriendsList parses the engine's peer text
 * into CameraSDKBean entries and caches a non-empty result in mCameraList. A private helper
 * fetches private content over a length-prefixed TCP request and imports it into the device.
 */
package com.velrolor;

import android.util.Log;

import com.velrolor.api.SecEngineException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SecurityEngineForNtls extends SecurityEngineParent {

    /**
     * Created on the first getInstance call and shared afterwards; the class has no explicit
     * constructor, so the default public one can still make other instances.
     */
    private static SecurityEngineForNtls mSecurityEngineForNtls;

    public ArrayList mCameraList;

    public String mUserID;

    public String mUserPW;

    public boolean downloadKeyFromSDK = false;// SDK下载私有内容

    private boolean DeviceHaveLoginId = false;

    public boolean natCheckComplete = false;

    /**
     * Defaults that checkNatType pushes into the engine before probing, through getBinderAddress
     * and getBinderPort.
     */
    private String binderAddress = "binder.service.example";

    private int binderPort = 23;


    public final static int ALG_MAC_HMAC_SHA1 = -536733551;

    public static SecurityEngineForNtls getInstance() {
        if (mSecurityEngineForNtls == null)
            mSecurityEngineForNtls = new SecurityEngineForNtls();
        return mSecurityEngineForNtls;
    }

    private void getKeyFromCamera(String friandName, String userName,
                                  String password) {

    }

    /**
     * 把请求数据（前置4字节长度）发送到服务地址的3335端口，
     * 并把返回的私有内容导入设备。
     *
     * @param s
     * @throws SecEngineException
     */
    private void getWithTCP(final ByteArrayOutputStream s,
                            String serviceAddress, String ownerID) throws SecEngineException {

        // Logs out before the exchange; a logout failure is ignored, because an empty-credential
        // login follows later anyway.
        try {
            mSecurityEngine.Logout();
        } catch (SecurityEngineException e1) {
        }

        try {
            final Socket socket = new Socket();
            // Port 3335 is fixed. The 5000 ms read timeout is set only after connect, so it bounds
            // the reply read but not the connect itself.
            socket.connect(new InetSocketAddress(serviceAddress, 3335));
            socket.setSoTimeout(5000);
            final OutputStream out = socket.getOutputStream();
            final byte[] lpSendBuf = s.toByteArray();
            // Only the first 4 bytes of this buffer are sent: the payload length in big-endian
            // order. A 300-byte payload goes out as 00 00 01 2C followed by the 300 bytes.
            final ByteBuffer bb = ByteBuffer.allocate(4096);
            bb.order(ByteOrder.BIG_ENDIAN);

            bb.putInt(lpSendBuf.length);
            final byte[] sendData = bb.array();
            out.write(sendData, 0, 4);
            out.write(lpSendBuf);
            final InputStream in = socket.getInputStream();
            final BufferedReader reader2 = new BufferedReader(
                    new InputStreamReader(in));
            // The reply is taken as a single text line in the platform default charset; an
            // immediate end of stream yields null.
            String outData = reader2.readLine();
            if (outData == null) {
                outData = null;
            }

            // An empty-credential login gives the engine a session before the reply is checked and
            // imported.
            mSecurityEngine.LoginLocalDevice(1, "", "");

            // A missing reply or one containing "error" becomes a SecEngineException built from
            // that reply text, not from a status code.
            if (outData == null || outData.contains("error")) {
                final SecEngineException e = new SecEngineException(outData);
                Log.e(TAG, "getPrivateKey...", e);
                throw e;
            }

            // Imports the reply under ownerID; the streams are closed only after a successful
            // import.
            mSecurityEngine.PrivateContentToDevice(outData, ownerID);
            in.close();
            socket.close();
        } catch (final UnknownHostException e) {
            final SecEngineException ee = new SecEngineException(-2014);
            Log.e(TAG, "getPrivateKey...", e);
            throw ee;
        } catch (final IOException e) {
            final SecEngineException ee = new SecEngineException(-2014);
            Log.e(TAG, "getPrivateKey...", e);
            throw ee;
        } catch (final SecurityEngineException see) {
            final SecEngineException ee = new SecEngineException(see.getStatus());
            Log.e(TAG, "getPrivateKey...", ee);
            throw ee;
        }

    }

    /**
     * 连接ntls服务器。
     *
     * @param host     ntls服务器的ip地址
     * @param port     ntls服务器的端口
     * @param user     用户名
     * @param src_sock 本地源sock地址
     * @param udpflag  是否采用udp协议
     * @throws SecEngineException
     **/
    public int ConnectNTLSServerEx(String host, int port, String user, int src_sock, boolean udpflag, String pwd, int dwFlags)
            throws SecEngineException {
        try {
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
     * @param userName
     * @param password
     * @return 1 success
     * 2 success,but is mobile number need create username sms
     * @throws SecEngineException
     */

    public int LoginLocalDevice(String userName, String password)
            throws SecEngineException {
        try {
            mSecurityEngine.Logout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String[] userlist = enumUsers();
            boolean isloginList = false;
            if (userlist != null) {
                for (int i = 0; i < userlist.length; i++) {
                    // Unlike a plain search, the loop keeps running after a match; the result is
                    // the same, and an extra match changes nothing.
                    if (userlist[i].equals(userName.toLowerCase())) {
                        isloginList = true;
                    }
                }
            }

            if (isloginList) {
                try {
                    mSecurityEngine.LoginLocalDevice(1, userName, password);
                    // 要导入私有内容
                } catch (SecurityEngineException e) {
                    try {
                        mSecurityEngine.LoginLocalDevice(1, "", "");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Mobile-number names return 2 after the verification-code request; other
                    // names download the mail key and continue to the private-period check.
                    e.getStatus();
                    if (isMobileNO(userName)) {
                        mSecurityEngine.GetVerifyCode(userName, password);
                        return 2;
                    } else {
                        mSecurityEngine.DownloadMailKey(userName, password);
                    }

                }
                int[] nLength = new int[]{0};
                try {
                    // Private-period failures are printed only, so a successful login still
                    // returns 1.
                    mSecurityEngine.CheckPrivatePeriod("", nLength);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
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
            // The engine status is kept unchanged in the SecEngineException thrown to the caller.
            int error = e.getStatus();

            final SecEngineException ee = new SecEngineException(error);
            Log.e(TAG, "loginDevice", ee);
            throw ee;
        }

        Log.i(TAG, "loginDevice...");
        return 1;
    }


    public int checkNatType() throws SecEngineException {
        int t = 0;
        // Attribute ids 13 and 14 receive the binder address and port before each probe, so
        // changing them through the setters affects the next call.
        mSecurityEngine.SetEngineStringAttribute(13, getBinderAddress());
        mSecurityEngine.SetEngineIntegerAttribute(14, getBinderPort());
        natCheckComplete = false;
        try {
            Log.i(TAG, "CheckProbeNatType");
            t = mSecurityEngine.CheckProbeNatType();

            Log.i(TAG, "checkNatType point is [" + t + "]");

            // natCheckComplete is cleared before probing and set again only for a non-negative
            // probe result. A negative result or an engine exception leaves it false.
            if (t >= 0) {

                natCheckComplete = true;
            } else {
                natCheckComplete = false;
            }

            // Codes -4501 through -4506 are raised as SecEngineException carrying that same code.
            // Every other value, including other negative ones such as -1, is returned to the
            // caller as the probe result.
            switch (t) {
                case -4501: {
                    throw (new SecEngineException(-4501));
                }
                case -4502: {
                    throw (new SecEngineException(-4502));
                }
                case -4503: {
                    throw (new SecEngineException(-4503));
                }
                case -4504: {
                    throw (new SecEngineException(-4504));
                }
                case -4505: {
                    throw (new SecEngineException(-4505));
                }
                case -4506: {
                    throw (new SecEngineException(-4506));
                }
                default: {
                    return t;

                }
            }


        } catch (SecurityEngineException e) {
            final SecEngineException ee = new SecEngineException(e.getStatus());
            Log.e(TAG, "checkNatType...", e);
            throw ee;
        }
    }

    /**
     * 关闭隧道
     *
     * @param id 隧道句柄
     */
    public void closeTunnel(int id) throws SecEngineException {
        // With no engine this does nothing and raises no error.
        if (mSecurityEngine != null) {
            Log.i(TAG, "closeTunnel...");
            try {
                mSecurityEngine.CloseTunnel(id);
            } catch (SecurityEngineException e) {
                final SecEngineException ee = new SecEngineException(
                        e.getStatus());
                Log.e(TAG, "closeTunnel", ee);
                throw ee;
            }
        }
    }

    /**
     * 连接ntls服务器。
     *
     * @param id      ntls通道的id
     * @param host    ntls服务器的ip地址
     * @param port    ntls服务器的端口
     * @param local   本地源sock的工作状态，是否正常连接
     * @param user    用户名
     * @param tcpflag 是否采用链接方式，是tcp的方式和udp的方式
     * @throws SecEngineException
     **/
    public int connectNTLSServer(int id, String host, int port, String user,
                                 int local, boolean tcpflag, String myServer) throws SecEngineException {
        int returnValue = -1;
        try {
            // Returns whatever the engine reports; the -1 start value is never returned, because a
            // failure throws instead. Failures here are logged at debug level, not error.
            returnValue = mSecurityEngine.ConnectNTLSServer(id, host, port,
                    user, local, tcpflag, myServer);
        } catch (SecurityEngineException e) {
            final SecEngineException ee = new SecEngineException(e.getStatus());
            Log.d(TAG, "connectNTLSServer", ee);
            throw ee;
        }
        Log.i(TAG, "connectNTLSServer...return [" + returnValue + "]");
        return returnValue;
    }

    /**
     * 创建隧道
     *
     * @param gid tree ID
     * @return int 隧道句柄
     * @throws SecEngineException
     **/
    public int createTunnel(String gid) throws SecEngineException {
        int h = 1;
        try {
            Log.d(TAG, "createTunnel");
            // Any handle of zero or less is treated as failure. For example, an engine result of 0
            // throws SecEngineException(0), while 5 is returned as the tunnel handle.
            h = mSecurityEngine.CreateTunnel(gid);
        } catch (SecurityEngineException e) {
            final SecEngineException ee = new SecEngineException(e.getStatus());
            Log.e(TAG, "createTunnel", ee);
            throw ee;
        }

        if (h <= 0) {
            final SecEngineException ee = new SecEngineException(0);
            Log.e(TAG, "createTunnel", ee);
            throw ee;
        }
        Log.d(TAG, "createTunnel handle is [" + h + "]");
        return h;
    }


    /**
     * 创建隧道
     *
     * @param user_name 服务器地址
     * @param net       服务器端口
     * @return int [h]编号
     * @throws SecEngineException
     **/
    public int createTunnel(String user_name, int net) throws SecEngineException {
        int h = 1;
        try {
            // Uses the text before the first ':' of the engine's private info, trimmed, as the
            // password argument; without a ':' the whole string is used.
            String mydata = mSecurityEngine.GetPrivateInfo("");
            String[] mystring = mydata.split(":");
            String mybanner = mystring[0].trim();
            // Connects with handle 0, the first parameter as host and the second as port, a null
            // user, UDP off and flags 2. Unlike the gid overload, this method returns the handle
            // without checking it.
            h = mSecurityEngine.ConnectNTLSServerEx(0, user_name, net, null, -536733551, false, mybanner, 2);
        } catch (SecurityEngineException e) {
            final SecEngineException ee = new SecEngineException(e.getStatus());
            Log.e(TAG, "createTunnel for ip ", ee);
            throw ee;
        }
        Log.d(TAG, "createTunnel for ip handle is [" + h + "]");
        return h;
    }

    /**
     * 重新连接ntls服务器。
     *
     * @param id      ntls通道的id
     * @param state   ntls的连接状态
     * @param regServ 重新选择的服务器地址，默认为null
     * @param tcpflag 是否采用链接方式，是tcp的方式和udp的方式
     * @throws SecEngineException
     **/
    public int reconnectNTLSServer(int id, int state, String regServ,
                                   int tcpflag) throws SecEngineException {
        int returnValue = -1;
        try {
            // Passes the engine's result through unchanged; failures keep their status code.
            returnValue = mSecurityEngine.ReconnectNTLSServer(id, state,
                    regServ, tcpflag);

        } catch (SecurityEngineException e) {
            final SecEngineException ee = new SecEngineException(e.getStatus());
            Log.e(TAG, "reconnectNTLSServer", ee);
            throw ee;
        }
        Log.i(TAG, "reconnectNTLSServer...return [" + returnValue + "]");
        return returnValue;
    }

    /**
     * 断开ntls服务器连接
     *
     * @param id       ntls通道的id
     * @param is_force 是否是强制下线
     * @throws SecEngineException
     */
    public void disconnectNTLSServer(int id, int is_force)
            throws SecEngineException {
        try {
            // Forwards the force flag as given; success is logged only after the engine returns.
            mSecurityEngine.DisconnectNTLSServer(id, is_force);
        } catch (SecurityEngineException e) {
            final SecEngineException ee = new SecEngineException(e.getStatus());
            Log.e(TAG, "disconnectNTLSServer", ee);
            throw ee;
        }
        Log.i(TAG, "disconnectNTLSServer...");
    }

    /**
     * 得到远端人列表
     *
     * @throws SecEngineException
     */
    public ArrayList findFriendsList(int type) throws SecEngineException {


        ArrayList mFriandsList = new ArrayList();

        if (mSecurityEngine != null) {
            // The engine fills a 65535-byte buffer; size starts at the buffer length and is passed
            // as an in/out argument.
            byte[] buff = new byte[65535];
            int[] size = new int[]{65535};

            try {

                // Caller type 0 maps to engine list type 1 and type 1 to 2; every other value,
                // including negatives, maps to 3.
                if (type == 0) {
                    Log.d(TAG, "findFriendsList");
                    mSecurityEngine.FindFriendListEx2(1, "", buff, size);
                } else if (type == 1) {
                    mSecurityEngine.FindFriendListEx2(2, "", buff, size);
                } else {
                    mSecurityEngine.FindFriendListEx2(3, "", buff, size);
                }
            } catch (final SecurityEngineException e) {
                final SecEngineException ee = new SecEngineException(
                        e.getStatus());
                Log.e(TAG, "findFriendsList", ee);
                throw ee;
            }

            String tem = null;

            try {
                // Decodes the whole buffer, not just size bytes. gb2312 is tried only if the UTF8
                // charset is unsupported, not when the data fail to decode.
                tem = new String(buff, "UTF8");
            } catch (UnsupportedEncodingException e) {
                try {
                    tem = new String(buff, "gb2312");
                } catch (UnsupportedEncodingException e1) {
                    e1.getStackTrace();
                }
            }

            // ID:别名:IP1:IP2:IP3:Status:NatType:IsPublic:OwnerID:OwnerAlias

            String[] friendPre = tem.split(";");

            // Records are separated by ';' and fields by ':', in the order ID, alias, three IPs,
            // status, NAT type, public flag, owner ID and owner alias.
            for (int i = 0; i < friendPre.length; i++) {

                String[] friendStr = friendPre[i].split(":");
                // Records with fewer than 10 fields are skipped silently. Extra fields beyond the
                // tenth are ignored, so a 12-field record still yields one entry.
                if (friendStr.length > 9) {
                    CameraSDKBean mFriendBean = new CameraSDKBean();
                    mFriendBean.setIdentity(friendStr[0].trim());// ID
                    mFriendBean.setAlias(friendStr[1].trim());// 别名
                    System.out.println("mFriendBean:" + mFriendBean.getAlias());
                    mFriendBean.setIP1(friendStr[2].trim());// ip1
                    mFriendBean.setIP2(friendStr[3].trim());// ip2
                    mFriendBean.setIP3(friendStr[4].trim());// ip3
                    mFriendBean.setStatus(friendStr[5].trim());
                    mFriendBean.setNatType(friendStr[6].trim());
                    mFriendBean.setIsPUblic(friendStr[7].trim());
                    mFriendBean.setOwnerID(friendStr[8].trim());// 拥有者ID
                    mFriendBean.setOwnerAlias(friendStr[9].trim());// 拥有者别名
                    mFriandsList.add(mFriendBean);

                }

            }
            Log.i(TAG, "findFriendsList size is [" + mFriandsList.size() + "]");
            // An empty result leaves the previously cached mCameraList in place, but the method
            // still returns the empty list.
            if (mFriandsList.size() > 0) {
                mCameraList = mFriandsList;
            }
            return mFriandsList;
        } else {
            // Without an engine the method returns a new empty list and leaves mCameraList
            // untouched.
            return mFriandsList;
        }
    }


    /**
     * checkNatType reads these getters on every call, so a value set here applies to the next
     * probe.
     */
    public String getBinderAddress() {
        return binderAddress;
    }

    public int getBinderPort() {
        return binderPort;
    }

    public void setBinderAddress(String binderAddress) {
        this.binderAddress = binderAddress;
    }

    public void setBinderPort(int binderPort) {
        this.binderPort = binderPort;
    }
}

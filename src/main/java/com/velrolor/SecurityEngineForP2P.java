/*
 * Drives the engine inherited from SecurityEngineParent for peer-to-peer work through one lazily
 * created shared instance. It probes the NAT type against a configurable probe server, opens and
 * closes tunnels, connects to and disconnects from an NTLS server, and fetches a peer device list.
 * When an engine call throws SecurityEngineException, it is logged and rethrown as a
 * SecEngineException with the same status. The probe address and port are copied into the engine
 * on each checkNatType call. findFriendsList caches its last non-empty result in mServerList. Most
 * methods use mSecurityEngine without a null check, so initSecurityEngine must have run on the
 * instance first.
 */
package com.velrolor;

import android.util.Log;

import com.velrolor.api.SecEngineException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SecurityEngineForP2P extends SecurityEngineParent{
	/**
	 * Raw list of P2PSDKBean entries from the last findFriendsList call that found at least one
	 * device; an empty result leaves the earlier list in place.
	 */
	public ArrayList mServerList;
	
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static SecurityEngineForP2P mSecurityEngineForP2P;
	/**
	 * SOCKS代理验证采用的加密算法。
	 * <code>ALG_MAC_HMAC_SHA1</code>：使用HMAC_SHA1算法对用户密码加密
	 * @deprecated 暂不开放
	 */
	@Deprecated
	public static final int ALG_MAC_HMAC_SHA1 = -536733551;
	
	/**
	 * NAT类型检查是否完成
	 */
    public boolean natCheckComplete = false;
    
    /**
     * 此方法用于取得全局单实例<br><br>
     * 
     * @return 单实例对象
     */
    public static SecurityEngineForP2P getInstance() {
    	// Double-checked locking: the outer test skips the lock once the instance exists, and the
    	// inner test stops two threads that both saw null from each creating an instance.
    	if(mSecurityEngineForP2P == null) {
    		synchronized (SecurityEngineForP2P.class) {
				if(mSecurityEngineForP2P == null) {
					mSecurityEngineForP2P = new SecurityEngineForP2P();
				}
			}
    	}
    	
		return mSecurityEngineForP2P;
	}
	
    /**
     * 本地启动探测，检查NAT类型
     * 调用此方法之前，先调用{@link #setBinderAddress(String)}和{@link #setBinderPort(int)}设置探测服务信息
     * @return NAT类型
     * @throws SecEngineException
     */
    public int checkNatType() throws SecEngineException {
    	// Every path either assigns the probe result or throws, so this initial value is never
    	// returned.
    	int point=ERROR_REMOTE_EXCEPTION;
    	
    	try {
    		// Engine attributes 13 and 14 are rewritten on every call, so setter changes take
    		// effect at the next probe.
    		mSecurityEngine.SetEngineStringAttribute(13, getBinderAddress());
    		mSecurityEngine.SetEngineIntegerAttribute(14, getBinderPort());
    		
    		// Cleared before probing, so a probe that throws leaves the flag false.
    		natCheckComplete = false;
    		Log.i(TAG, "CheckProbeNatType");
    		point = mSecurityEngine.CheckProbeNatType();
    		
    		Log.i(TAG, "checkNatType point is ["+point+"]");
    		
    		// Any non-negative result counts as a finished check; negative results clear the flag.
    		if(point>=0){
    			natCheckComplete = true;
    		}else{
    			natCheckComplete = false;
    		}
    		
    		// Only these six statuses become exceptions; any other negative value, for example
    		// -4507, is returned to the caller with natCheckComplete false.
    		if (point == -4501 || point == -4502||point == -4503||
    				point == -4504 || point == -4505||point == -4506) {
             	throw new SecEngineException(point);
    		}
    		
    	}catch(SecurityEngineException se) {
    		SecEngineException see = new SecEngineException(se.getStatus());
    		
    		Log.e(TAG, "checkNatType...", se);
    		
        	throw see;
        }
    	
        return point;
	}
    
    
    /**
     * 关闭会话隧道
     * @param Handle
     * @throws SecEngineException
     */
    public void closeTunnel(int Handle) throws SecEngineException {
		// When the engine has not been initialised, this does nothing and raises no error.
		if(mSecurityEngine != null) {
			Log.i(TAG, "closeTunnel...");
			
			try {
				mSecurityEngine.CloseTunnel(Handle);
			}catch(SecurityEngineException se) {
				SecEngineException see = new SecEngineException(se.getStatus());
				
				Log.e(TAG, "closeTunnel", see);
				
	        	throw see;
	        }
		}
		
	}

    /**
     * 连接NTLS服务<br>
     * @param serverAddr 服务器地址
     * @param serverPort 服务器端口
     * @param socksAddr 代理服务器地址
     * @param socksPort 代理服务器端口
     * @param ifAuth 是否需要密码认证
     * @param username 认证用户名（即帐号）
     * @param algorithm 认证加密算法选项
     * @return 返回会话Handle
     * @throws SecEngineException
     */	
    public int connectNTLSServerEx(String serverAddr, int serverPort, String socksAddr, int socksPort, boolean ifAuth, 
			String username, int algorithm) throws SecEngineException {
		int Handle = ERROR_REMOTE_EXCEPTION;
		
    	try {
			// Connects through the engine's own m_proxyHandle; unlike createTunnel(String), the
			// returned handle is passed back without a range check.
			Handle = mSecurityEngine.ConnectNTLSServerEx(mSecurityEngine.m_proxyHandle, serverAddr, serverPort, socksAddr, socksPort, 
					ifAuth,	username, algorithm);
			
		}catch(SecurityEngineException se) {
			SecEngineException see = new SecEngineException(se.getStatus());
			
			Log.e(TAG, "ConnectNTLSServerEx", see);
			
        	throw see;
        }
		
		return Handle;
	}

    /**
     * 创建会话隧道
     * @param serverid
     * @return 会话Handle
     * @throws SecEngineException
     */
    public int createTunnel(String serverid) throws SecEngineException{
    	int Handle=ERROR_REMOTE_EXCEPTION;
    	
    	try {
    		Log.d(TAG, "createTunnel");
    		Handle =mSecurityEngine.CreateTunnel(serverid);
    	}catch(SecurityEngineException se) {
    		SecEngineException see = new SecEngineException(se.getStatus());
    		
    		Log.e(TAG, "createTunnel", see);
    		
        	throw see;
        }
    	
    	// The engine can report failure through its return value without throwing; a zero or
    	// negative handle is turned into a SecEngineException with status 0.
    	if(Handle<=0){
    		SecEngineException see = new SecEngineException(0);
    		
    		Log.e(TAG, "createTunnel", see);
    		
        	throw see;
    	}
    	
    	Log.d(TAG, "createTunnel handle is ["+Handle+"]");
    	
    	return Handle;
    }
    
    /**
     * 创建会话隧道 ip
     * @param ip
     * @param port
     * @return 会话Handle
     * @throws SecEngineException
     */
    public int createTunnel(String ip,int port) throws SecEngineException{
    	int Handle=ERROR_REMOTE_EXCEPTION;
    	String username = "";
		try {
			// The user name is the trimmed text before the first ':' of the private info, for
			// example "user1 :abc" gives "user1"; with no ':' the whole string is used.
			String PrivateInfo = mSecurityEngine.GetPrivateInfo("");
			
			String[] info = PrivateInfo.split(":");
			
			username  = info[0].trim();
			
			// Uses proxy handle 0, no authentication and algorithm option 2; the handle is
			// returned without the range check used by createTunnel(String).
			Handle =mSecurityEngine.ConnectNTLSServerEx(0, ip, port, null, ALG_MAC_HMAC_SHA1, false, username, 2);
			
    	}catch(SecurityEngineException se) {
    		SecEngineException see = new SecEngineException(se.getStatus());
    		
    		Log.e(TAG, "createTunnel for ip ", see);
    		
        	throw see;
        }
    	
    	Log.d(TAG, "createTunnel for ip handle is ["+Handle+"]");
    	
    	return Handle;
    }
    
    /**
     * 断开NTLS服务连接
     * @param handle
     * @param flags
     * @throws SecEngineException
     */	
    public void disconnectNTLSServer(int handle, int flags) throws SecEngineException {

    	try {
			mSecurityEngine.DisconnectNTLSServer(handle, flags);
		}catch(SecurityEngineException se) {
			SecEngineException see = new SecEngineException(se.getStatus());
			
			Log.e(TAG, "disconnectNTLSServer", see);
			
        	throw see;
        }
    	
    	Log.i(TAG, "disconnectNTLSServer...");
	}

    /**
     * 查找P2P设备列表
     * @param type
     * @return 设备列表
     * @throws SecEngineException
     */
    public ArrayList findFriendsList(int type) throws SecEngineException {
    	// A list is always returned; it is empty when the engine is absent or no record is
    	// complete.
    	ArrayList retServerList = new ArrayList();
    	
    	if(mSecurityEngine != null) {
    		// MsgLen passes the 65535-byte buffer capacity to the engine in a one-element array.
    		byte[] Buf = new byte[65535];  	
        	int[] MsgLen = new int[1];
        	MsgLen[0] = Buf.length;
        	
        	try {
        		// type 0 maps to flag 0x1, type 1 to 0x2, and any other value to 0x3.
        		if(type == 0) {
        			Log.d(TAG, "findFriendsList");
        			mSecurityEngine.FindFriendListEx2 (0x1, "", Buf, MsgLen);	
        		}else if(type == 1){
        			mSecurityEngine.FindFriendListEx2 (0x2, "", Buf, MsgLen);
        		}else{
        			mSecurityEngine.FindFriendListEx2 (0x3, "", Buf, MsgLen);
        		}
        		
    		}catch(SecurityEngineException se) {
    			SecEngineException see = new SecEngineException(se.getStatus());
    			
    			Log.e(TAG, "findFriendsList", see);
    			
            	throw see;
            }  
        	
        	String SubPeerList = null;  	
        	try {
        		// The whole buffer is decoded regardless of MsgLen; gb2312 is tried only if the
        		// UTF8 charset is unsupported.
        		SubPeerList = new String(Buf, "UTF8");
        	} catch (UnsupportedEncodingException e1) {
        		try {
					SubPeerList = new String(Buf, "gb2312");
				} catch (UnsupportedEncodingException e) {
					e.getStackTrace();
				}
        	}
        	
        	// 解析服务器列表
        	String[] FriendList = SubPeerList.split(";");
        	int i = 0;
        	// Records are separated by ';' and fields within a record by ':'.
        	for(i = 0; i < FriendList.length; i++) {
        		String[] FriendElement = FriendList[i].split(":");
        	
        		// 部分server在P2P服务器中信息不完整，这里需要对其进行过滤
        		if(FriendElement.length > 9) {
    				// Only records with at least ten fields reach here; a record such as
    				// "id:alias:ip1:ip2:ip3:st:nat:pub:owner:ownerAlias" is kept, and any fields
    				// past the tenth are ignored.
    				P2PSDKBean mFriendBean = new P2PSDKBean();	
    				// parent device identity
        		    mFriendBean.setIdentity(FriendElement[0].trim());
        		    mFriendBean.setAlias(FriendElement[1].trim());
        		    System.out.println("mFriendBean:"+mFriendBean.getAlias());
        		    mFriendBean.setIP1(FriendElement[2].trim());
        		    mFriendBean.setIP2(FriendElement[3].trim());
        		    mFriendBean.setIP3(FriendElement[4].trim());
        		    mFriendBean.setStatus(FriendElement[5].trim());
        		    mFriendBean.setNatType(FriendElement[6].trim());
        		    mFriendBean.setIsPUblic(FriendElement[7].trim());
        		    // 母设备代表用户ID和用户名称
        		    mFriendBean.setOwnerID(FriendElement[8].trim());
        		    mFriendBean.setOwnerAlias(FriendElement[9].trim());
        		    
        		    retServerList.add(mFriendBean);
        		}
        	}
        	
        	Log.i(TAG, "findFriendsList size is ["+retServerList.size()+"]");
        	
        	// The cached list is replaced only by a non-empty result.
        	if(retServerList.size()>0){
        		mServerList=retServerList;
        	}
    	}
    	
    	
    	return retServerList;
    }
    
    /**
     * Default probe server; setBinderAddress and setBinderPort override it before checkNatType.
     */
    private String binderAddress = "binder.sample-host.example";
	private int binderPort = 23;
	
	/**
	 * 获取探测服务地址
	 * @return 服务地址
	 */
	public String getBinderAddress() {
		return binderAddress;
	}

	/**
	 * 获取探测服务端口
	 * @return 服务端口
	 */
	public int getBinderPort() {
		return binderPort;
	}

	/**
	 * 设置探测服务地址<br>
	 * 在调用{@link #checkNatType()}之前，需要先调用此接口设置探测服务
	 * @param binderAddress 服务地址
	 */
	public void setBinderAddress(String binderAddress) {
		this.binderAddress = binderAddress;
	}

	/**
	 * 设置探测服务端口<br>
	 * 在调用{@link #checkNatType()}之前，需要先调用此接口设置探测服务
	 * @param binderPort 服务端口
	 */
	public void setBinderPort(int binderPort) {
		this.binderPort = binderPort;
	}
}

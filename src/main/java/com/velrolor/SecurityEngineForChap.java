/*
 * Wraps the inherited mSecurityEngine for NTLS connections and CHAP login, as a lazily created
 * singleton. Each call forwards to the engine. When the engine throws SecurityEngineException, the
 * call logs and rethrows a SecEngineException built from the status alone. connectNTLSServerEx
 * records the returned handle so that disconnectNTLSServer can close it when passed 0.
 */
package com.velrolor;

import android.util.Log;

import com.velrolor.api.SecEngineException;

public class SecurityEngineForChap extends SecurityEngineParent {
	/**
	 * SecurityEngineForChap的类型实例
	 */
	private volatile static SecurityEngineForChap mSecurityEngineForChap;


	/**
	 * 上次通信句柄
	 */
	private int m_LastConnection;

	/**
	 * 获取SecurityEngineForChap的实例方法
	 * @return  {@link SecurityEngineForChap}实例
	 */
	public static SecurityEngineForChap getInstance() {
		/**
		 * 单例加双重锁判定
		 */
		if (mSecurityEngineForChap == null) {
			synchronized (SecurityEngineForChap.class) {
				if (mSecurityEngineForChap == null) {
					mSecurityEngineForChap = new SecurityEngineForChap();
				}
			}
		}

		return mSecurityEngineForChap;
	}
	
	private SecurityEngineForChap() {
		
	}
	
	/**
	 * 连接NTLS服务器
	 * @param sserver 待连接的服务器地址
	 * @param nport 连接的服务器端口
	 * @param _software 软件客户端验证
	 * @param _conntimeout 连接超时毫秒数
	 * @param _verifyCert 是否需要验证证书，true-验证证书，false-不验证证书
	 * @param _bankcode 银行标识
	 * @param _port 端口号
	 * @return 连接句柄
	 * @throws SecEngineException
	 */
	public int connectNTLSServerEx(String sserver, int nport,
			String _software, int _conntimeout, boolean _verifyCert, String _bankcode, int _port)
				throws SecEngineException{
		try {
			// Only a successful call updates m_LastConnection; after a failure it still holds the
			// handle from the previous connect, or 0 if none has succeeded.
			m_LastConnection = mSecurityEngine.ConnectNTLSServerEx(mSecurityEngine.m_proxyHandle, sserver, nport,
					_software, _conntimeout, _verifyCert, _bankcode, _port);
		} catch(SecurityEngineException ex) {
			int nErrCode = ex.getStatus();

			// Only the status crosses over; the errdata and message of the original exception are
			// dropped.
			SecEngineException se = new SecEngineException(nErrCode);
			Log.e(TAG, "ConnectNTLSServerEx", se);

			throw se;
		}

		return m_LastConnection;
	}

	/**
	 * 断开连接
	 * @param handle 句柄
	 * @param _lastConnecttion 要断开的连接句柄，为0时断开最近一次的连接
	 * @throws SecEngineException
	 */
	public void disconnectNTLSServer(int handle, int _lastConnecttion) throws SecEngineException{
		try {
			// 0 selects the handle saved by the last successful connectNTLSServerEx; any other
			// value is passed through unchanged.
			if (_lastConnecttion == 0)
			{
				//传入的连接句柄为0时，断开最近一次的连接
				mSecurityEngine.DisconnectNTLSServer(handle, m_LastConnection);
			}
			else
			{
				//否则断开指定的连接
				mSecurityEngine.DisconnectNTLSServer(handle, _lastConnecttion);
			}
	} catch(SecurityEngineException ex) {
		int nErrCode = ex.getStatus();

		SecEngineException se = new SecEngineException(nErrCode);
		Log.e(TAG, "disconnectNTLSServer", se);

		throw se;
	}

		/**
		 * 记录日志
		 */
		Log.i(TAG, "disconnectNTLSServer...");
	}

	/**
	 * 获取最近连接的句柄ID
	 * @return 最近连接的句柄
	 */
	public int getLastConnectionHandle(){
		return m_LastConnection;
	}
	
	/**
	 * chap登录系统
	 * @param clientBypassServer 发送给服务器的数据
	 * @return 登录成功后服务器端返回的数据
	 * @throws com.velrolor.api.SecEngineException
	 */
	public String loginSystemWithChap(String clientBypassServer)
			throws SecEngineException {
		/**
		 * clientBypassServer和mSecurityEngine均为null时直接返回null
		 */			
		if ((clientBypassServer == null) && (mSecurityEngine == null))
		{
			return null;
		}
		
		String strResult = null;
		try{
			strResult = mSecurityEngine.LoginSystemWithChap(clientBypassServer);
		}catch (SecurityEngineException ex) {
			int nErrCode = ex.getStatus();

			SecEngineException se = new SecEngineException(nErrCode);
			Log.e(TAG, "LoginSystemWithChap", se);

			throw se;
		}
		return strResult;

	}
}

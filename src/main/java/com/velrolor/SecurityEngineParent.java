/*
 * Owns the engine reference that subclasses share and wraps account and device operations on it.
 * These cover initialisation and teardown, login to the local device with fallback to key download
 * or verification codes, password and PIN changes, mail registration and private-info queries.
 * When an engine call throws SecurityEngineException, it is logged and rethrown as a
 * SecEngineException with the same status. initSecurityEngine must run first, because most methods
 * use mSecurityEngine without a null check. enumUsers parses the ';'-separated device info, and
 * loginLocalDevice uses that list to choose between a direct login and initialising the device and
 * then fetching keys.
 */
package com.velrolor;

import android.content.Context;
import android.util.Log;

import com.velrolor.api.SecEngineException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityEngineParent{
	/**
	 * Null until initSecurityEngine succeeds, and null again after freeSecurityEngine.
	 */
	public SecurityEngine mSecurityEngine;

	/**
	 * 用于输出调试信息时的TAG标签
	 */
	public static String TAG = "SecurityEngine_Method";
	/**
	 * 远程服务调用出现异常(-101)
	 */
	public final int ERROR_REMOTE_EXCEPTION = -101;
	/**
	 * 接口执行成功(1)
	 */
	public final int RET_SUCCESS = 1;
		
	/**
	 * Filled during proxy initialisation, but the port getters below query engine attributes 17
	 * and 18 on each call instead of reading these fields.
	 */
	@Deprecated
	@SuppressWarnings("unused")
	private int m_HttpProxyPort = 0;
	@Deprecated
    @SuppressWarnings("unused")
	private int m_SocksProxyPort = 0;
    
	/**
	 * 判断是否为手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// Matches exactly eleven digits starting with 1: "13800000000" matches, while a ten-digit
		// string or one starting with 2 does not.
		String telRegex = "^1\\d{10}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches());
		return m.matches();
	}
    
    /**
     * 注销后重新登录本地设备，激活手机标识并下载密钥
     */
	public void activeMobileIdAndDownloadKey(String mobleId, String mailId,
			String mailPassword) throws SecEngineException {
		// A failed logout is only printed, so activation goes ahead even when no one was logged
		// in.
		try {
			mSecurityEngine.Logout();
		} catch (SecurityEngineException e) {
			e.printStackTrace();
		}
		try {
			// Logs in to the local device in mode 0 with empty credentials before activating; a
			// failure in either call is rethrown.
			mSecurityEngine.LoginLocalDevice(0, "", "");
			mSecurityEngine.ActiveMobileIdAndDownloadKey(mobleId, mailId,
					mailPassword);
			Log.i(TAG, "activeMobileIdAndDownloadKey...");
		} catch (SecurityEngineException e) {
			SecEngineException see = new SecEngineException(e.getStatus());
			Log.e(TAG, "activeMobileIdAndDownloadKey", see);
			throw see;
		}
	}
    /**
     * 修改本地设备口令
     * @param oldPassword 原始登录口令
     * @param newPassword 新的登录口令
     */
    public void changePassword(String oldPassword, String newPassword) throws SecEngineException {
    	try {
    		/**
    		 * 更改服务器端口令信息
    		 */
    		String currentAppPin  = mSecurityEngine.GetEngineStringAttribute(7);
    		// The server password changes first. If the local change then fails, the server change
    		// is reversed by swapping the old and new passwords, which keeps both sides in step.
    		mSecurityEngine.ModifyServerPassword(currentAppPin, oldPassword, newPassword);
    		try{
    			mSecurityEngine.ChangePassword(oldPassword, newPassword);
    		}catch(SecurityEngineException see) {
    			// If this rollback throws, the outer catch reports the rollback's status instead
    			// of the original one.
    			mSecurityEngine.ModifyServerPassword(currentAppPin, newPassword, oldPassword);
        		SecEngineException seeThin = new SecEngineException(see.getStatus());
    			Log.e(TAG, "changePassword", seeThin);
            	throw seeThin;
    		}
		}catch(SecurityEngineException se) {
    		SecEngineException see = new SecEngineException(se.getStatus());
			
			Log.e(TAG, "changePassword", see);
			
        	throw see;
        }
    	
    	Log.i(TAG, "changePassword done");
    }

	/**
	 * 下载注册邮箱的密钥库
	 * @param mailId
	 * @param mailPassword
	 */
    public void downloadMailKey(String mailId, String mailPassword) throws SecEngineException {
    	try {
    		// Same sequence as activeMobileIdAndDownloadKey: a logout whose failure is ignored,
    		// then login in mode 0 with empty credentials.
    		mSecurityEngine.Logout();
		}catch(SecurityEngineException e) {
        	e.printStackTrace();
        }
    	
    	try {
    		mSecurityEngine.LoginLocalDevice(0, "", "");mSecurityEngine.DownloadMailKey(mailId, mailPassword);
    		Log.i(TAG, "downloadMailKey...");
		}catch(SecurityEngineException e) {
        	SecEngineException see = new SecEngineException(e.getStatus());
    		
    		Log.e(TAG, "downloadMailKey", see);
    		
        	throw see;
        }
	}
    
    /**
     * 获取移动设备登录用户信息<br>
     * 一台移动终端可以创建多个注册用户
     * @return 用户列表
     * @throws SecEngineException
     */
    public String[] enumUsers() throws SecEngineException {
    	String UserInfo;
    	String[] retUserList=null;

    	// Expected format: field 0 is a count that must be positive, field 2 is the user count N,
    	// and fields 3 to N+2 are user names. For example, "1;x;2;UserA;userB" yields
    	// ["usera","userb"].
    	UserInfo = getDevicePrivateInfo();
		
    	// Null when the engine is absent, or when the engine itself returns null.
    	if(UserInfo==null){
    		return null;
    	}
    	
    	String[] NumUserInfo = UserInfo.split(";");
    	
    	// A non-positive first field raises status -2013; a non-numeric field throws
    	// NumberFormatException, which is not wrapped.
    	if(Integer.parseInt(NumUserInfo[0]) <= 0){
    		Log.i(TAG, "enumUsers["+"请初始化设备"+"]");
    		
            SecEngineException see = new SecEngineException(-2013); 
        	throw see;
    	}
    	
    	int Num = Integer.parseInt(NumUserInfo[2]);
		
		// 收集用户列表
		if(Num > 0) {
	    	retUserList = new String[Num];
			for(int i = 0; i < retUserList.length; i++) {
				retUserList[i] = NumUserInfo[i + 3].toString().toLowerCase();
			}  
		}else{
			// With zero users, the list holds one empty string, which only an empty user name
			// matches in loginLocalDevice.
			retUserList =new String[]{""};
		}
		
		Log.i(TAG, "enumUsers["+retUserList+"]");
    	
		
    	return retUserList;
    }
    
    /** 
	 * 关闭安全引擎实例 
	 */
    public void freeSecurityEngine() throws SecEngineException {
       	// The mSecurityEngine reference is cleared after exitInstance, so a later init creates
       	// the engine again.
       	if(mSecurityEngine != null) {
			try {
				// If exitInstance throws, the reference is kept and the error is rethrown.
				mSecurityEngine.exitInstance();
				mSecurityEngine = null;
				Log.i(TAG, "freeSecurityEngine...");
			}catch(SecurityEngineException se) {
	        	SecEngineException see = new SecEngineException(se.getStatus());
	    		
	    		Log.e(TAG, "freeSecurityEngine", see);
	    		
	        	throw see;
	        }
        }
    }

    /**
     * getDevicePrivateInfo<br>
     * 获取设备私有信息
     * @return 设备信息
     */
	public String getDevicePrivateInfo() throws SecEngineException {
		String retStr = null;
		if(mSecurityEngine != null) {
			try {
				retStr =mSecurityEngine.GetDevicePrivateInfo();
				Log.i(TAG, "getDevicePrivateInfo return ["+retStr+"]");
			}catch(SecurityEngineException se) {
				SecEngineException see = new SecEngineException(se.getStatus());
				Log.e(TAG, "getDevicePrivateInfo", see);
	        	throw see;
			}
		}
		return retStr;
	}
	
	/**
     * 获取移动终端HTTP代理服务端口
     * @return 代理服务端口号
     */
	public int getM_HttpProxyPort(){
		// Read from the engine on each call rather than from the cached field.
		return mSecurityEngine.GetEngineIntegerAttribute(17);
		
	}
	
	 /**
     * 获取移动终端SOCKS代理服务端口
     * @return 代理服务端口号
     */
	public int getM_SocksProxyPort(){
		return mSecurityEngine.GetEngineIntegerAttribute(18);
	}
	
	/**
	 * 获取私有信息<br>
	 * @param strFlags 标志
	 * @return 私有信息
	 * @throws SecEngineException
	 */
	public String getPrivateInfo(String strFlags) throws SecEngineException {
		String retStr = null;
		
    	try {
    		retStr =mSecurityEngine.GetPrivateInfo(strFlags);
    		Log.i(TAG, "getPrivateInfo done retStr is ["+retStr+"]");
		}catch(SecurityEngineException se) {
			SecEngineException see = new SecEngineException(se.getStatus());
			Log.e(TAG, "getPrivateInfo", see);
        	throw see;
		}
		
		return retStr;
	}
	
	public void getVerifyCode(String mobileId, String mailPassword) throws SecEngineException {
		try {
			mSecurityEngine.GetVerifyCode(mobileId, mailPassword);
			Log.i(TAG, "getVerifyCode...");
		} catch (SecurityEngineException se) {
			SecEngineException see = new SecEngineException(se.getStatus());
			Log.e(TAG, "getVerifyCode", see);
			throw see;
		}
	}
	
    /**
     * 初始化安全引擎对象
     * @param mContext Android程序<code>Context</code>对象
     * @throws SecEngineException
     */ 
	public void initSecurityEngine(Context mContext) throws SecEngineException {
        // Starts the proxy service by default.
        initSecurityEngine(mContext,true);
	}
	
    /**
     * 初始化安全引擎对象
     * @param mContext Android程序<code>Context</code>对象
     * @param bProxyInited 设定是否开启代理服务，值为<code>true</code>时开启代理服务
     * @throws SecEngineException
     */
    public void initSecurityEngine(Context mContext, boolean bProxyInited) throws SecEngineException {
		// The lock is on SecurityEngineParent.class, so it serialises initialisation across all
		// subclass instances; if Init throws, the field stays null and a later call tries again.
		if (mSecurityEngine == null) {
            synchronized (SecurityEngineParent.class) {
                if (mSecurityEngine == null) {
                	
                	// 导入错误信息配置文件
                	try {
						// A missing or unreadable ErrorMsg.xml asset is only printed, and
						// initialisation continues.
						SecurityEngineExceptionData.getInstance().init(mContext.getAssets().open("ErrorMsg.xml"));
					} catch (IOException e) {
						e.printStackTrace();
					}
                	
                	String baseDir = mContext.getApplicationContext().getFilesDir().getAbsolutePath();
                	
                	if (baseDir != null) {
                		// Uses the parent of the app's files directory, for example
                		// "/data/data/pkg/files" becomes "/data/data/pkg".
                		baseDir = baseDir.substring(0, baseDir.lastIndexOf("/"));
                	}
                	
	                try {
	                	if(bProxyInited) {
	                		// WITHNTLS is static and must be set before Init; this code only ever
	                		// sets it to true.
	                		SecurityEngine.WITHNTLS = true;
	                	}
	            		SecurityEngine.Init(baseDir);
	            		
	                	mSecurityEngine = SecurityEngine.getInstance();
	                	if(bProxyInited) {
		            		// The proxy ports can only be read after ProxyInit, so they are
		            		// fetched right after it.
		            		mSecurityEngine.ProxyInit();
		            		
		            		m_HttpProxyPort = mSecurityEngine.GetEngineIntegerAttribute(17);
		            		m_SocksProxyPort = mSecurityEngine.GetEngineIntegerAttribute(18);
	                	}
	                	
	                	Log.i(TAG, "initSecurityEngine...");
	                	
	                }catch(SecurityEngineException se) {
	                	SecEngineException see = new SecEngineException(se.getStatus());
	                	
	                	Log.e(TAG, "initSecurityEngine", see);
	                	
	                	throw see;
	                }
                }
            }
        }
	}
    
	/**
	 * <code>loginLocalDevice</code>登录直接暴露接口。
	 * 登录失败时，抛出执行异常，获取错误码即可查找错误信息
	 * @param userName 登录用户帐号
	 * @param password 登录口令
	 * @return 返回值说明：<br>
	 *	1   邮箱登录<br>
	 *	2   手机号登录，已请求验证码<br>
      */
	public int loginLocalDevice(String userName, String password) throws SecEngineException {
		try {
			// retUserList不为null，说明有用户，否则没有用户
			String[] retUserList = enumUsers();
			
			boolean bLoginSuccess = false;
			
			if(retUserList != null) {
				for(int i=0; i< retUserList.length; i++) {
					// enumUsers lowercases the stored names, so userName is lowercased to compare
					// without regard to case.
					if(retUserList[i].equals(userName.toLowerCase())) {
						bLoginSuccess = true;
						break;
					}
				}
			}
			
			if(bLoginSuccess) {
				try {
					// Mode 1 login for a user already on the device; CheckPrivatePeriod's result
					// and failures are ignored.
					mSecurityEngine.LoginLocalDeviceMulti(1, userName, password);
					int[] remaindays={0};
					 try {
						 mSecurityEngine.CheckPrivatePeriod("", remaindays);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}catch(SecurityEngineException e) {
					// For statuses -2002, -93 and -49, the device is re-initialised and
					// credentials are fetched again. A mobile number requests a verification code
					// and returns 2; any other name downloads the mail key and returns 1. Every
					// other status is rethrown.
					if (-2002==e.getStatus() 
							|| -93==e.getStatus()
							|| -49==e.getStatus()) {
							try {
								mSecurityEngine.LoginLocalDevice(1, "", "");
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							int errorcode=e.getStatus();
							/*
							 * 登录返回码定义： 1：邮箱，可以进邮箱登录 2：手机，不可进邮箱,弹进邮箱下载密码框
							 */
							if (isMobileNO(userName)) {
								mSecurityEngine.GetVerifyCode(userName, password);
								return 2;
							} else {
								mSecurityEngine.DownloadMailKey(userName, password);
								return 1;
							}  

					}else {
						
						SecEngineException see = new SecEngineException(e.getStatus());
						Log.e(TAG, "loginDevice", see);
						throw see;
							
					}
				}
	
			}else {
            
				try {
					// The user is not on the device: it is initialised, with failure ignored, and
					// then routed as above. The mail path falls through to return 1.
					mSecurityEngine.LoginLocalDevice(1, "", "");//初始化设备
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			if (isMobileNO(userName)) {
	            	mSecurityEngine.GetVerifyCode(userName, password);
	            	return 2;
	            } else {
	            	mSecurityEngine.DownloadMailKey(userName, password);
	            }
			}
			
			Log.i(TAG, "loginDevice...");
		}catch(SecurityEngineException e) {
			// Catches failures from GetVerifyCode, DownloadMailKey and the other direct engine
			// calls in this block.
			SecEngineException see = new SecEngineException(e.getStatus());
			Log.e(TAG, "loginDevice", see);
			throw see;
		}
		
		return 1;
	}
	
	public int loginLocalDeviceMultiEx(String userName, String password, String oldPassword, 
			int active) throws SecEngineException {
		try {
			try {
				// Same recovery as loginLocalDevice, but the device's user list is not checked
				// first. The mail path uses DownloadMailKeyEx with oldPassword and active, and a
				// direct success returns RET_SUCCESS.
				mSecurityEngine.LoginLocalDeviceMultiEx(1, userName, password, oldPassword, active);
				int[] remaindays={0};
				 try {
					 mSecurityEngine.CheckPrivatePeriod("", remaindays);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}catch(SecurityEngineException e) {
				if (-2002==e.getStatus() 
						|| -93==e.getStatus()
						|| -49==e.getStatus()) {
						try {
							mSecurityEngine.LoginLocalDevice(1, "", "");
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						int errorcode=e.getStatus();
						/*
						 * 登录返回码定义： 1：邮箱，可以进邮箱登录 2：手机，不可进邮箱,弹进邮箱下载密码框
						 */
						if (isMobileNO(userName)) {
							mSecurityEngine.GetVerifyCode(userName, password);
							return 2;
						} else {
							mSecurityEngine.DownloadMailKeyEx(userName, password, oldPassword, active);
							return 1;
						}

				}else {
					
						SecEngineException see = new SecEngineException(e.getStatus());
						Log.e(TAG, "loginDevice", see);
						throw see;
						
					}
			}
			
			Log.i(TAG, "loginDevice...");
		}catch(SecurityEngineException e) {
			SecEngineException see = new SecEngineException(e.getStatus());
			Log.e(TAG, "loginDevice", see);
			throw see;
		}
		
		return RET_SUCCESS;
	}
	
	/**
	 * 退出登录
	 */
	public void logoutDevice() throws SecEngineException {
        // Does nothing if the engine was never initialised or has been freed.
        if(mSecurityEngine != null) {
        	try {
        		mSecurityEngine.Logout();
        		
        		Log.i(TAG, "logoutDevice...");
			}catch(SecurityEngineException se) {
				SecEngineException see = new SecEngineException(se.getStatus());
	    		
	    		Log.e(TAG, "logoutDevice", see);
	    		
	        	throw see;
	        }
        }
	}
	
	/**
	 * 注册邮箱
	 * @param mailId
	 * @param mailPassword
	 */
    public void registerMailId(String mailId, String mailPassword) throws SecEngineException {
		try {
			mSecurityEngine.RegisterMailId(mailId, mailPassword);
			Log.i(TAG, "registerMailId...");
		}catch(SecurityEngineException e) {
			SecEngineException see = new SecEngineException(e.getStatus());
			Log.e(TAG, "registerMailId", see);
			throw see;
	    }
		
	}

	/**
	 * 重置PIN码
	 * @param userIndex
	 * @param oldPassword
	 * @param newPassword
	 */
	public void resetDevicePin(int userIndex, String oldPassword,String newPassword) throws SecEngineException {
		try {  		
    		mSecurityEngine.ResetDevicePin(userIndex,oldPassword,newPassword);
		}catch(SecurityEngineException se) {
			SecEngineException see = new SecEngineException(se.getStatus());		
			Log.e(TAG, "resetDevicePin", see);		
        	throw see;
        } 
		Log.i(TAG, "resetDevicePin done");
	}

	/**
	 * 设置中心服务器信息
	 * @param IBCAddress
	 * @throws SecEngineException
	 */
    public int setIBCServer(String IBCAddress) throws SecEngineException {
    	try {  		
    		mSecurityEngine.SetIBCServer(IBCAddress);
    		Log.i(TAG, "setIBCServer...");
		}catch(SecurityEngineException se) {
			// The failure is logged twice: at info level with the engine exception, and at error
			// level with the wrapped one.
			Log.i(TAG, "setIBCServer", se);
			SecEngineException see = new SecEngineException(se.getStatus());		
			Log.e(TAG, "setIBCServer", see);		
        	throw see;
        } 

    	// Returned only on success, and equal to RET_SUCCESS; failures are reported by the
    	// exception.
    	return 1;
    }

}

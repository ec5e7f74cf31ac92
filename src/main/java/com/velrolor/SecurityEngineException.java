/*
 * Carries a numeric status from the security engine together with optional related data and a
 * message text. The int constructors turn the status into a message through errnum2str, which
 * checks a fixed chain of codes first, then a range of codes, then the table held by the
 * SecurityEngineExceptionData singleton. The (int, String) constructor takes the message as given.
 * getMessage returns that stored text rather than anything passed to Exception.
 */
package com.velrolor;

/**
 * 
 * 加密引擎返回的异常
 * 
 *
 */
public class SecurityEngineException extends Exception {
	
	/**
	 * 
	 * 状态码
	 * 
	 */
	protected int m_status;	
	
	/**
	 * 
	 * 相关数据
	 * 
	 */	
	protected int m_errdata;	
	
	/**
	 * 
	 * 异常消息
	 * 
	 */
	protected String m_message;	
	
	/**
	 * 
	 * 版本
	 * 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * 异常类构造方法
	 * 
	 */
	public SecurityEngineException()
	{}

	/**
	 * 异常类构造方法
	 * @param status 状态码
	 * <br>
	 * 如：
	 * <code>
	 * <pre>
	 *         status = 35;
	 * </pre>
	 * </code>
	 */
	public SecurityEngineException(int status)
	{
		m_status = status;
		// The message is derived from the status, e.g. status 35 gives "35 " followed by that
		// code's fixed text, and errdata is fixed at 0.
		m_message = errnum2str(m_status);
		m_errdata = 0;
	}
	
	
	
	/**
	 * 异常类构造方法
	 * @param status 状态码
	 * @param errdata 相关数据
	 * <br>
	 * 如：
	 * <code>
	 * <pre>
	 *         status = 0;
	 *         errdata = -2000;
	 * </pre>
	 * </code>
	 */
	public SecurityEngineException(int status, int errdata)
	{
		m_status = status;
		// errdata is stored as given and has no effect on the message; with the example status 0
		// and errdata -2000, 0 matches no branch, so the text comes from the table lookup for 0 or
		// is the generic text, never the -2000 one.
		m_errdata = errdata;
		m_message = errnum2str(m_status);
	}
	
	/**
	 * 异常类构造方法
	 * @param status 状态码
	 * @param message 异常消息
	 */
	public SecurityEngineException(int status, String message)
	{
		// No lookup is done here, and m_errdata keeps its default of 0.
		m_status = status;
		m_message = message;
	}	
	
	/**
	 * 
	 * 错误码到错误消息的转换方法
	 * 
	 * @param errnum 错误数字码
	 * @return 错误码对应的消息
	 * 
	 */
	protected String errnum2str(int errnum)
	{
		// Branches are tested top to bottom and the first match wins; each explicit branch yields
		// the code, a space, then a fixed text.
		String errorMsg = "";
		
		if (errnum ==- 2001){
			errorMsg = "-2001 " + "找不到指定的设备";
		} else if(errnum ==- 2002){
			errorMsg = "-2002 " + "找不到指定的标识";
		} else if(errnum ==- 2003){
			errorMsg = "-2003 " + "找不到指定的引擎";
		} else if(errnum ==- 2004){
			errorMsg = "-2004 " + "必须先登录";
		} else if(errnum ==- 2005){
			errorMsg = "-2005 " + "必须使用设备中的用户先进行登录";
		} else if(errnum ==- 2006){
			errorMsg = "-2006 " + "设备已经打开，不允许进行此项操作";
		} else if(errnum ==- 2007){
			errorMsg = "-2007 " + "不能够对登录的设备进行此项操作";
		} else if(errnum ==- 2008){
			errorMsg = "-2008 " + "错误的编码";
		} else if(errnum ==- 2009){
			errorMsg = "-2009 " + "传入的参数为空";
		} else if(errnum ==- 2010){
			errorMsg = "-2010 " + "缓冲区不能为空";
		} else if(errnum ==- 2011){
			errorMsg = "-2011 " + "输入的密码长度不正确";
		} else if(errnum ==- 2012){
			errorMsg = "-2012 " + "当前平台不支持此操作";
		} else if(errnum ==- 2014){
			errorMsg = "-2014 " + "当前模式下不支持此操作";
		} else if(errnum ==- 2015){
			errorMsg = "-2015 " + "使用之前必须使用 InitSecurityEngine 进行初始化, 仅在SYMBIAN中";
		} else if(errnum ==- 2016){
			errorMsg = "-2016 " + "产品试用时间已过";
		} else if(errnum ==- 2017){
			errorMsg = "-2017 " + "本地时间与服务器时间相差超过一天，请更改本地时间";
		} else if(errnum ==- 2018){
			errorMsg = "-2018 " + "不支持指定的用途";
		} else if(errnum ==- 2019){
			errorMsg = "-2019 " + "未设置应用的ID，对于公网的私钥，您必须设置此值。";
		} else if(errnum ==- 2020){
			errorMsg = "-2020 " + "应用程序的类型设置错误";
		} else if(errnum ==- 2021){
			errorMsg = "-2021 " + "没有相应的数据";
		} else if(errnum ==- 1234){
			errorMsg = "-1234 " + "参数错误";
		} else if(errnum ==- 24){
			errorMsg = "-24 " + "设备操作失败";
		} else if(errnum ==- 93 || errnum == - 49){
			errorMsg = "-93 " + "密码错误";
		} else if(errnum == 10){
			errorMsg = "10 " + "安全应用的Id非法";
		} else if(errnum ==11){
			errorMsg = "11 " + "安全应用的密码错误";
		} else if(errnum ==12){
			errorMsg = "12 " + "enterpriseId或enterprisePassword错误";
		} else if(errnum ==13){
			errorMsg = "13 " + "transactionId错误";
		} else if(errnum ==20){
			errorMsg = "20 " + "用户不存在";
		} else if(errnum ==21){
			errorMsg = "21 " + "用户已存在";
		} else if(errnum ==22){
			errorMsg = "22 " + "用户密码错误";
		} else if(errnum ==23){
			errorMsg = "23 " + "密钥有效期错误";
		} else if(errnum ==24){
			errorMsg = "24 " + "密钥用途非法";
		} else if(errnum ==25){
			errorMsg = "25 " + "密钥生成错误";
		} else if(errnum ==26){
			errorMsg = "26 " + "用户已被禁用";
		} else if(errnum ==27){
			errorMsg = "27 " + "设置用户状态失败";
		} else if(errnum ==28){
			errorMsg = "28 " + "获取系统参数失败";
		} else if(errnum ==29){
			errorMsg = "29 " + "密钥可生产次数非法";
		} else if(errnum ==33){
			errorMsg = "33 " + "用户未经验证";
		} else if(errnum ==34){
			errorMsg = "34 " + "用户私钥已过期";
		} else if(errnum ==35){
			errorMsg = "35 " + "服务器端未设置随机数或SESSION已经过期";
		} else if(errnum ==36){
			errorMsg = "36 " + "服务器端取得签名属性失败";
		} else if(errnum ==37){
			errorMsg = "37 " + "服务器端检查签名数据失败";
		} else if(errnum ==38){
			errorMsg = "38 " + "服务器验证签名数据失败";
		} else if(errnum ==39){
			errorMsg = "39 " + "操作员不存在";
		} else if(errnum ==40){
			errorMsg = "40 " + "操作员状态不合法";
		} else if(errnum ==41){
			errorMsg = "41 " + "此平台已经取消此WEBSERVICE";
		} else if(errnum ==60){
			errorMsg = "60 " + "非法手机号码标识";
		} else if(errnum ==61){
			errorMsg = "61 " + "未获取手机验证码";
		} else if(errnum ==62){
			errorMsg = "62 " + "手机验证码错误";
		} else if(errnum ==63){
			errorMsg = "63 " + "私钥可下载次数为零";
		} else if(errnum ==64){
			errorMsg = "64 " + "非法的私钥标识";
		} else if(errnum ==65){
			errorMsg = "65 " + "手机标识已验证成功,请收取验证码,并下载私钥";
		} else if(errnum ==66){
			errorMsg = "66 " + "私钥已挂失";
		} else if(errnum ==67){
			errorMsg = "67 " + "非法私钥下载介质";
		} else if(errnum ==68){
			errorMsg = "68 " + "设备序列号不合法或为空";
		} else if(errnum ==86){
			errorMsg = "86 " + "密码超过指定的错误次数，将被锁定十分钟";
		} else if(errnum ==107){
			errorMsg = "107 " + "连接被拒绝";
		} else if(errnum == -501){
			errorMsg = "-501 " + "密钥设备已满";
		} else if(errnum ==1004){
			errorMsg = "1004 " + "SOAP接口协议出错";
		} else if(errnum ==-36){
			errorMsg = "-36 " + "恢复数据错误，找不到指定的文件。";
		} else if(errnum ==-100){
			errorMsg = "-100 " + "Could not load system library";
		} else if(errnum ==-101){
			errorMsg = "-101 " + "调用远程服务失败";
		} else if(errnum ==-102){
			errorMsg = "-102 " + "无效的远程调用返回值";
		} else if(errnum ==-103){
			errorMsg = "-103 " + "安全服务不可用";
		} else if(errnum ==10049){
			errorMsg = "10049 " + "请求的地址无效";
		} else if(errnum ==10035){
			errorMsg = "10035 " + "无法立即完成一个非阻挡性套接字操作";
		} else if(errnum ==11165){
			errorMsg = "11165 " + "套接字操作尝试一个无法连接的主机";
		} else if(errnum ==1007){
			errorMsg = "1007 " + "InternetConnect错误,请查看手机网络设置";
		} else if(errnum ==-55){
			errorMsg = "-55 " + "私钥不正确，请重新选择私钥进行登录";
		} else if(errnum ==1215){
			errorMsg = "1215 " + "网络不通，请检查网络连接";
		} else if(errnum ==1201){
			errorMsg = "1201 " + "网络不通，请检查网络连接";	
		} else if(errnum ==-512){
			errorMsg = "-512 " + "请检查SD卡是否被占用";	
		} else if(errnum ==1008){
			errorMsg = "1008 " + "连接超时，请检查网络。";	
		} else if(errnum ==11135){
			errorMsg = "11135 " + "无法立即完成一个非阻挡性套接字操作！";	
		} else if(errnum ==-2000){
			errorMsg = "-2000 " + "网络连接失败！";	
		} else if(errnum ==-2018){
			errorMsg = "-2018 " + "不支持指定产品!";
			
		} else if(errnum ==1214){
			errorMsg = "1214 " + "网络不通，请检查网络连接";	
		} else if(errnum ==1204){
			errorMsg = "1204 " + "网络不通，请检查网络连接";	
		} else if(errnum ==1001){
			errorMsg = "1001 " + "网络不通，请检查网络连接";	
		
		} else if(errnum == -2013){
			errorMsg = "-2013 " + "请初始化设备";
		} else if(errnum == -2014){
			errorMsg = "-2014 " + "私钥获取失败";
		} else if(errnum == -6){
			errorMsg = "-6 " + "快过期";
		} else if(errnum == -2017){
			errorMsg = "-2017 " + "本地时间与服务器时间相差超过一天";
		} else if(errnum == -7){
			errorMsg = "-7 " + "已经过期";
		

		} else if (errnum > 1100 && errnum < 1200) {
			errorMsg = "网络不给力，详细原因：" + errnum;
		}

		else {	
			// Falls back to the codes loaded from XML by SecurityEngineExceptionData.init; before
			// init, or for a code not in that table, this returns an empty string, which the next
			// check turns into a generic text, e.g. 99 becomes "发生错误 : 99".
			errorMsg = SecurityEngineExceptionData.getInstance().getChineseDesc(errnum);
			if (errorMsg.length() <= 0){
				errorMsg="发生错误 : "+errnum;
			}
		}
		return errorMsg;

	}

	/**
	 * Returns the related data given to the two-int constructor, or 0 after any other constructor.
	 */
	public int getErrdata(){
		return m_errdata;
	}
	
	/**
	 * 
	 * 获取异常消息
	 * 
	 */
	public String getMessage()
	{
		// Overrides Exception.getMessage with the stored text, which is null after the no-argument
		// constructor.
		return m_message;
	}
	
	/**
	 * 
	 * 获取状态码
	 * 
	 */
	public int getStatus()
	{
		// Status passed to the constructor, or 0 after the no-argument constructor.
		return m_status;
	}			
}

/*
 * Holds a code-to-text table loaded from an XML stream and answers lookups by numeric code for
 * SecurityEngineException's fallback. getInstance creates the one instance lazily. Until init
 * succeeds the list stays null and every lookup returns an empty string.
 */
package com.velrolor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 
 * 加密引擎返回的异常信息的集合
 * 
 *
 */
public class SecurityEngineExceptionData {
	
	/**
	 * 
	 * 异常信息的集合
	 * 
	 */
	private List errorMsgs;
	
	/**
	 * SecurityEngineExceptionData的类型实例
	 */
	private static SecurityEngineExceptionData mSecurityEngineExceptionData;
	
	/**
	 * 私有的构造方法
	 */
	private SecurityEngineExceptionData() {
		
	}

	/**
	 * 单例方式获取SecurityEngineExceptionData实例
	 * @return {@link SecurityEngineExceptionData}实例
	 */
	public static SecurityEngineExceptionData getInstance() {
		
		/**
		 * 双重锁检测方式，检测实例的重复生成
		 */
		if (mSecurityEngineExceptionData == null) {
			synchronized (SecurityEngineExceptionData.class) {
				if (mSecurityEngineExceptionData == null) {
					mSecurityEngineExceptionData = new SecurityEngineExceptionData();
				}
			}
		}
		
		return mSecurityEngineExceptionData;
	}

	/**
	 * 
	 * 获取异常码对应的异常描述
	 * 
	 * @param errcode 异常码
	 * @return 异常码对应的异常描述
	 * 
	 */
	public String getChineseDesc(int errcode)
	{
		
		if (errorMsgs != null)
		{
			for (int i = 0; i < errorMsgs.size(); i++)
			{
				// Codes are compared as decimal strings, so the stored code must equal
				// String.valueOf exactly, e.g. -2001 matches only "-2001"; the first matching
				// entry wins.
				if (String.valueOf(errcode).equals(((ErrorMsg)errorMsgs.get(i)).getErrorCode()))
				{
					return ((ErrorMsg)errorMsgs.get(i)).getErrorChinese();
				}
			}
		}
		
		return "";

	}

	/**
	 * 
	 * 外部调用者从InputStream读入xml文件
	 * 
	 * @param _in xml文件的输入流
	 * 
	 */
	public void init(InputStream _in){
		try
		{
			// On a read or parse failure the exception is only printed and errorMsgs keeps its
			// previous value.
			errorMsgs = SAXErrorService.getErrors(_in);
		}
		
		catch (IOException e)
		{
 			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
}

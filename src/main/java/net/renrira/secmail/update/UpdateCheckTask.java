/*
 * Checks for an update package in the background and reports a valid one to the UpdateListener on
 * the main thread. makeInfo first returns the app's cached update info if it forces an update for
 * the running version. It returns nothing if the last check fell on the same day of year.
 * Otherwise it downloads from a channel-dependent address, Base64-decodes and Triple DES decrypts
 * the body, and parses it as a RequestFileInfo. A completed download stamps the check time into
 * the app settings, and a parsed result replaces the cached info.
 */
package net.renrira.secmail.update;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import net.renrira.secmail.Secmail;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.helper.AppInfoHelper;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.helper.NetworkHelper;

public final class UpdateCheckTask extends AsyncTask<Void, Void, RequestFileInfo> {
	/**
	 * Its bytes form the Triple DES key for desDecrypt; DESedeKeySpec needs at least 24 bytes.
	 */
	public final static String DES_KEY = "YOUR_24_BYTE_DESEDE_KEY_";
	/**
	 * Compares only the day-of-year fields and returns their absolute difference, so the 10th and
	 * 12th of the same month give 2.
	 */
	private static int daysBetween(Date early, Date late) {  
	    Calendar calst = Calendar.getInstance();  
	    Calendar caled = Calendar.getInstance();  
	    calst.setTime(early);  
	    caled.setTime(late);
	    int day1 = calst.get(Calendar.DAY_OF_YEAR);  
	    int day2 = caled.get(Calendar.DAY_OF_YEAR);  
	    return Math.abs(day2 - day1);
	}
	
	private Secmail app;
	private UpdateListener listener;
	public static String primaryUpdateUrl = "http://update.example/mail/android/v1/secmail.zip"; //主线更新地址
	public static String backupUpdateUrl = "http://download.example/download/update_smi.ini"; //备线更新地址
	
	public UpdateCheckTask(final Application app, final UpdateListener listener) {
		this.app = (Secmail) app;
		this.listener = listener;
	}

	/**
	 * Opens a plain HttpURLConnection with default settings and returns its input stream.
	 */
	public static InputStream openStream( String urlstring ) throws IOException
    {
        URL url = new URL( urlstring );
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();     
        return conn.getInputStream();
    }
	
	/**
	 * Returns null whenever there is no new result to report: a same-day check, no network, a
	 * failed fetch, an empty body, failed decryption or empty text.
	 */
	private RequestFileInfo makeInfo() {
		if(app.getUpdateInfo() != null){
			RequestFileInfo updateResult = new RequestFileInfo(true, app.getUpdateInfo());
			// A cached forced update is returned at once, before the one-day limit and the network
			// check.
			if(updateResult.isUpdateForced(AppInfoHelper.getAppVersion(app)) && updateResult.valid)
				return updateResult;
		}
		
		//check if elapsed days exceed one.
		if(app.getUpdateInfo() != null && Secmail.getLastUpdateCheckTime() != 0){
			Date updateTime = new Date(Secmail.getLastUpdateCheckTime());
			Date curTime = new Date();
			// A difference of 0 means the last check fell on the same day of year.
			if(daysBetween(updateTime, curTime) <= 0 )
				return null;
		}
		
		if (NetworkHelper.isNetworkAvailable(app)) {
			String url = primaryUpdateUrl; //default to primaryupdate url
			
			//the "ibc" channel uses the primary line, all others the backup line
			String channel = Secmail.getChannel();
			// Only the "ibc" channel uses the primary address; the assignment above is just a
			// default.
			if(channel.equals("ibc"))
				url = primaryUpdateUrl;
			else
				url = backupUpdateUrl;
			
			//add request time
			Date date = new Date();
			// Appends the current time in milliseconds as the t parameter, so every request URL
			// differs.
			String s = (new StringBuilder()).append(url).append("?t=").append(date.getTime()).toString();
			byte[] raw = null;
			InputStream in = null;
			try 
	        {
	        	in = openStream(s);
	            raw = readAll(in);
	            if (raw.length > 0)
	            	s = new String(raw, "utf-8");
	            else
	            	s = null;
	        } 
	        catch( Exception ex ) 
	        {
	        	ex.printStackTrace();
	        	return null;
	        }
	        finally 
	        {
	        	if (null != in)
	        	{
	        		try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	}
	        }
	        
	        
	        //modify last updated time
	        Secmail.setLastUpdateCheckTime((new Date()).getTime());
	        SharedPreferences.Editor e = AccountManager.getInstance(app).getPreferences().edit();
	        Secmail.writeSettings(e);
	        e.commit();
	        
			if (s == null)
				return null;
			
			byte[] dec = null;
			
			String xml = null;
			try {
				raw = Base64.decode(s, Base64.DEFAULT);
				// dec is null when desDecrypt fails, for example on bad padding, and that ends the
				// check.
				dec = desDecrypt(DES_KEY.getBytes(), raw);
				
				if (dec == null) 
					return null;					
				xml = new String(dec, "UTF-8");					
			}catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
				// An unsupported encoding leaves xml empty, which the check below turns into null.
				xml = "";
			}catch (Exception e2) {
				return null;
			}			

			if (xml.equals(""))
				return null;
			
			RequestFileInfo info = new RequestFileInfo(true, xml);				
			// Caches info.message, which is the decrypted text only when it parsed with all
			// required fields; otherwise it is the error text.
			app.setUpdateInfo(info.message);
			return info;
		} else {
			return null;
		}
	}

	/**
	 * Only valid results reach the listener; null or invalid results produce no callback, and
	 * onUpdateFailed is not called here.
	 */
	private void dispatchResult(final RequestFileInfo result) {
		if (result != null) {
			if (result != null && result.valid)
				listener.onUpdateAvailable(result);
		}
	}

	/**
	 * Reads in 1024-byte chunks until end of stream, and closes input itself before returning the
	 * bytes.
	 */
	public static byte[] readAll( InputStream input ) throws IOException
	{
	    byte[] bbuf = new byte[1024];
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    while (true)
	    {
	        int r = input.read(bbuf);
	        if( r == -1 ) break;
	        out.write(bbuf, 0, r);
	    }
	    
	    out.close();
	    input.close();
	    return out.toByteArray();
	}
	
	/**
	 * Decrypts with Triple DES in ECB mode with PKCS5 padding; any failure, such as a short key,
	 * bad padding or a wrong data length, is logged and gives null.
	 */
	public static byte[] desDecrypt(final byte[] key, final byte[] data) {
		byte[] res = null;
		try {
			DESedeKeySpec dks = new DESedeKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			res = cipher.doFinal(data);
		} catch (Exception e) {
			Logger.e("test", e.toString());
		}
		return res;
	}

	/**
	 * Runs on the AsyncTask worker thread, so the network fetch stays off the main thread.
	 */
	@Override
	protected final RequestFileInfo doInBackground(Void... params) {
		return makeInfo();
	}

    /**
     * Runs on the main thread with makeInfo's result.
     */
    @Override
    protected final void onPostExecute(final RequestFileInfo result) {
        dispatchResult(result);
    }
}

/*
 * Runs manual checks of the security engine from one Android activity. Each button handler takes
 * the engine from the SecurityEngineForP2P singleton stored at creation and passes it to a test
 * routine. The crypto routines share a buffer convention: a one-element int array carries a length
 * back from the engine, and many calls are made twice, first with a null buffer to learn the size.
 * File tests work in the app's private files directory, where sample assets are copied once and
 * then reused. Network routines send requests through a loopback proxy whose port the engine
 * reports as an integer attribute.
 */
package com.velrolor.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.velrolor.P2PSDKBean;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.SecurityEngineForP2P;
import com.velrolor.api.NISCActivity;
import com.velrolor.api.SecEngineException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Demo screen that calls the security engine for crypto, mail, file, proxy and tunnel tests.
 * onClick starts the test of each button bound in initView.
 */
public class TestActivity extends NISCActivity implements View.OnClickListener{
	/**
	 * Set in onCreate from getInstance(). Handlers reach the engine through its mSecurityEngine
	 * field, and CameraTest also calls its P2P methods directly.
	 */
	SecurityEngineForP2P mSecurityEngineForNtls;

	/**
	 * Checks the NAT type, asks for friend list 0 and keeps only the identities whose status is
	 * the string "1". Those identities become the items of a pick list, and picking one creates a
	 * tunnel to that identity. If any engine call fails before the dialog is built, the exception
	 * is printed and no dialog appears.
	 */
	private void CameraTest()
	{
		try {
			ArrayList<String> friendIdentity = new ArrayList<String>();
			mSecurityEngineForNtls.checkNatType();
			ArrayList<P2PSDKBean> friendList = mSecurityEngineForNtls.findFriendsList(0);
			
			for(int i=0; i<friendList.size(); i++)
			{
				if (friendList.get(i).getStatus().equals("1")) {
					friendIdentity.add(friendList.get(i).getIdentity());
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(R.drawable.icon);
            builder.setTitle("选择在线好友");
            
            // The array is sized from the filtered list, so each dialog position maps to exactly
            // one identity. With no online friend, the dialog opens with no items.
            final String[] names = new String[friendIdentity.size()];
            friendIdentity.toArray(names);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// which is the clicked item's position in names. The tunnel id returned by
            	// createTunnel is only logged.
            	String identity = names[which];
            	try {
					int tunnelId = SecurityEngineForP2P.getInstance().createTunnel(identity);
					Log.d("tunnel", "tunnel id: " + tunnelId);
					
				} catch (SecEngineException e) {
					e.printStackTrace();
				}
            	
                }
            };

            builder.setItems(names, listener);
            builder.create().show();
			
		} catch (SecEngineException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Round-trips a 16-byte buffer through CryptExportData and CryptImportData, using engine
	 * string attribute 7 as the certificate argument. It then signs the exported blob and verifies
	 * the signature against that same string. Each step first calls with a null output buffer,
	 * then allocates exactly the length the engine wrote into the holder.
	 */
	private void IBCEncrypt(SecurityEngine Dev){
		byte[] edata = new byte[16];
		
		// One-element arrays act as out-parameters, because Java cannot pass an int by reference;
		// the engine writes each result length into element 0.
		int[] nDataLen = new int[1];
		int[] nEData = new int[1];
		int[] nSignLen = new int[1];
		try {
			String userCert = Dev.GetEngineStringAttribute(7);
	  
			Dev.CryptExportData(userCert,  edata, edata.length, null, nDataLen);
			System.out.println("CryptExportData() calc length OK, result length : " + nDataLen[0]);
            byte[] sEData = new byte[nDataLen[0]];
			Dev.CryptExportData(userCert,  edata, edata.length, sEData, nDataLen);
		
			System.out.println("CryptExportData() OK, result length : " + nDataLen[0]);
			
			// Import reads only the first nDataLen[0] bytes of sEData, which is the length
			// reported by the filling export call.
			Dev.CryptImportData( sEData, nDataLen[0], null, nEData);
		    byte[] dData = new byte[nEData[0]]; 
			Dev.CryptImportData(sEData, nDataLen[0], dData, nEData);
			System.out.println("CryptImportData() OK, result length : " + nEData[0]);
			System.out.print("DECRYPTED : ");
			for(int i = 0 ;i < nEData[0]; i++){
				System.out.print((char)dData[i]);
			}
			System.out.println("");
			
			// The signature covers the exported blob sEData, not the original 16 bytes, so the
			// verify call must pass that same blob and length.
			Dev.CryptSignData(sEData, nDataLen[0], null, nSignLen);
			byte[] sSigndata = new byte[nSignLen[0]];
			Dev.CryptSignData(sEData, nDataLen[0], sSigndata, nSignLen);
			
			Dev.CryptVerifySignData(sEData, nDataLen[0], sSigndata, nSignLen[0],userCert );
			
		} catch (SecurityEngineException e) {
			e.printStackTrace();
		}		

		
	}
	
	/**
	 * Runs four independent round trips on the same 19-byte ASCII text. Each sits in its own try
	 * block, so one failing engine call does not stop the rest. The four are: P7 encrypt and
	 * decrypt to a fixed recipient; sign with mode 1 and verify; sign with mode 0 and verify
	 * against the original; and encrypt-sign, then decrypt-verify.
	 */
	private void P7EncryptData(SecurityEngine Dev){
		try{
			int[] nEDataLen = new int[1];
			int[] nDataLen = new int[1];
			byte edata[] = new String("this_is_a_test_data").getBytes();
			Dev.EncryptP7Data("test@vendor.example",  edata, edata.length, null, nEDataLen);		
            // The sizing call above passed null output and only filled nEDataLen[0]; this buffer
            // has exactly that size.
            byte[] sEData = new byte[nEDataLen[0]];
			Dev.EncryptP7Data("test@vendor.example",  edata, edata.length, sEData, nEDataLen);
			System.out.println("EncryptP7Data() calc length OK, result length : " + nEDataLen[0]);
					
		    // Same null-then-allocate pattern; nDataLen receives the plaintext length that bounds
		    // the print loop.
		    Dev.DecryptP7Data(sEData, nEDataLen[0], null, nDataLen);
			byte[] dData = new byte[nDataLen[0]]; 
			Dev.DecryptP7Data(sEData, nEDataLen[0], dData, nDataLen);					
			System.out.println("DecryptP7Data() OK, result length : " + nDataLen[0]);
			System.out.print("DECRYPTED : ");
			for(int i = 0 ;i < nDataLen[0]; i++){
				System.out.print((char)dData[i]);
			}
			System.out.println("");
		}
		catch (SecurityEngineException e) {
			e.printStackTrace();
		}
		
		try{				
			int[] nEDataLen = new int[1];
			int[] nDataLen = new int[1];
			byte edata[] = new String("this_is_a_test_data").getBytes();
			// With mode 1, the verify below passes no original data (null, 0) yet receives content
			// back, so the text is read out of sEData alone.
			Dev.SignData(edata, edata.length, 1,null, nEDataLen);		
		    byte[] sEData = new byte[nEDataLen[0]];
		    Dev.SignData(edata, edata.length, 1, sEData, nEDataLen);  
			System.out.println("SignData() OK, result length : " + nEDataLen[0]);


			Dev.VerifySignData(null, 0, sEData, nEDataLen[0], null, nDataLen);			
			byte[] dData = new byte[nDataLen[0]]; 
			Dev.VerifySignData(null, 0, sEData, nEDataLen[0], dData, nDataLen);								
			System.out.println("VerifySignData() OK, result length : " + nDataLen[0]);
			System.out.print("DECRYPTED : ");
			for(int i = 0 ;i < nDataLen[0]; i++){
				System.out.print((char)dData[i]);
			}
			System.out.println("");
							
		}
		catch (SecurityEngineException e) {
			e.printStackTrace();
		}
		
		
		try{				
			int[] nEDataLen = new int[1];
			int[] nDataLen = new int[1];
			byte edata[] = new String("this_is_a_test_data").getBytes();
			// With mode 0, unlike the block above, verification is given the original edata
			// alongside the signature.
			Dev.SignData(edata, edata.length, 0,null, nEDataLen);		
		    byte[] sEData = new byte[nEDataLen[0]];
		    Dev.SignData(edata, edata.length,0, sEData, nEDataLen);  
			System.out.println("SignData() OK, result length : " + nEDataLen[0]);


			Dev.VerifySignData(edata, edata.length, sEData, nEDataLen[0], null, nDataLen);			
			byte[] dData = new byte[nDataLen[0]]; 
			Dev.VerifySignData(edata, edata.length, sEData, nEDataLen[0], dData, nDataLen);								
			System.out.println("VerifySignData() OK, result length : " + nDataLen[0]);
			System.out.print("DECRYPTED : ");
			for(int i = 0 ;i < nDataLen[0]; i++){
				System.out.print((char)dData[i]);
			}
			System.out.println("");
			
		}
		catch (SecurityEngineException e) {
			e.printStackTrace();
		}
		
		
		try{				
			int[] nEDataLen = new int[1];
			int[] nDataLen = new int[1];
			byte edata[] = new String("this_is_a_test_data").getBytes();
			// Uses the same recipient string as the EncryptP7Data block.
			Dev.EncryptSignData("test@vendor.example",  edata, edata.length, null, nEDataLen);		
		    byte[] sEData = new byte[nEDataLen[0]];
			Dev.EncryptSignData("test@vendor.example",  edata, edata.length, sEData, nEDataLen);  
			System.out.println("EncryptSignData() calc length OK, result length : " + nEDataLen[0]);

			
			Dev.DecryptVerifyData(sEData, nEDataLen[0], null,  nDataLen);			
			byte[] dData = new byte[nDataLen[0]]; 
			// Only the filling call's return value is kept; it is the signer list printed below.
			String signerList = Dev.DecryptVerifyData(sEData, nEDataLen[0], dData, nDataLen);			
			System.out.println("DecryptVerifyData() OK, signerList : " + signerList+", result length : " + nDataLen[0]);
			System.out.print("DECRYPTED : ");
			for(int i = 0 ;i < nDataLen[0]; i++){
				System.out.print((char)dData[i]);
			}
			System.out.println("");
		}
		catch (SecurityEngineException e) {
			e.printStackTrace();
		}		
	}	

	/**
	 * Copies the 1.eml asset into the files directory if it is absent, then does two round trips.
	 * First, P7 encryption into 1.p7m, decrypted into old.eml. Second, encrypt-sign into the same
	 * 1.p7m, decrypted and verified into old.eml. Because both passes use the same paths,
	 * P7CheckFile at the end checks the encrypt-signed output.
	 */
	private void P7EncryptFile(SecurityEngine Dev){
		try{  
			GenJNIFile("1.eml");  

			String path = this.getApplicationContext().getFilesDir().getPath();
			String SrcFilePath = path + "/1.eml";
	        String filepath = path + "/1.p7m";
	        String newfilepath = path + "/old.eml";

	        Dev.EncryptP7File("demo1@vendor.example", SrcFilePath, filepath);			
			Dev.DecryptP7File(filepath, newfilepath);

			Dev.EncryptSignFile("demo2@vendor.example", SrcFilePath, filepath);			
			// The returned string is printed as is; the decrypted content itself is written to
			// newfilepath.
			String dData = Dev.DecryptVerifyFile(filepath, newfilepath);
			System.out.print(dData);

			Dev.P7CheckFile(filepath);
			
		}
		catch (SecurityEngineException e) {
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Takes a random 16-byte key from SMRand and encrypts 50 generated bytes with it. This is done
	 * first with CryptEncrypt/CryptDecrypt passing 9, then with the P7 variants passing 19. It
	 * then P7-encrypts 1.eml into 1.enc and decrypts that into old.eml with the same key. Buffers
	 * here are fixed at 2000 bytes rather than sized by a first call.
	 */
	private void P7SymEncrypt(SecurityEngine Dev){
		
		int[] NewlyXDataLen = new int[1];
		byte NewlyXData[] = new byte[2000];

		int m = 50;
		byte[] data=new byte[m];
		
		// Fills data with i + 0x1e, so data[0] is 30 and data[49] is 79. A byte counter is enough
		// because m is 50, below byte's maximum of 127.
		for(byte i = 0;i < m;i++){
			data[i] = (byte)(i + 0x1e);
		}
		
		byte[] key = new byte[16];
		try {			
			// The key must be drawn before any encrypt call, since every encrypt and decrypt below
			// reuses these same 16 bytes.
			Dev.SMRand(key, 16);
			Dev.CryptEncrypt(9, key,16,NewlyXData, NewlyXDataLen, data, m);
			byte dData[] = new byte[2000];
			int[] dDataLen = new int[1];
			Dev.CryptDecrypt(9, key,16,dData, dDataLen, NewlyXData, NewlyXDataLen[0]);
			
			// The holder still carries the CryptEncrypt output length. It is reset to the full
			// buffer size, 2000, before NewlyXData is reused, and dDataLen is reset the same way
			// below.
			NewlyXDataLen[0] = 2000;
			Dev.P7CryptEncrypt(19, key,16,NewlyXData, NewlyXDataLen, data, m);		
			dDataLen[0] = 2000;
			// P7CryptDecrypt takes no mode value, while P7CryptEncrypt received 19.
			Dev.P7CryptDecrypt( key,16, dData, dDataLen, NewlyXData, NewlyXDataLen[0]);					

			GenJNIFile("1.eml");  
			String path = this.getApplicationContext().getFilesDir().getPath();
	        String filepath = path;
	        String newfilepath = path;

	        filepath += "/1.eml";
	        newfilepath += "/1.enc";
	        String newfilepath1 = path;
	        newfilepath1 += "/old.eml";

	        // The file pass reuses the key from above, reading 1.eml and producing 1.enc, which
	        // the next call decrypts into old.eml.
	        Dev.P7CryptEncryptFile(19, key,16, filepath, newfilepath);
	        Dev.P7CryptDecryptFile(key,16,  newfilepath,newfilepath1);
			
		} catch (SecurityEngineException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Encrypts a fixed message under the string "12345678" and decrypts it with the same string;
	 * both calls must use the same value for the text to come back. The output buffers are 1024
	 * bytes, their holders start at 1024 to match, and the holders are read afterwards as result
	 * lengths.
	 */
	private void SMSEncrypt(SecurityEngine Dev){
		try{
			byte[] cData = new byte[1024];
			int[] cDataLen={1024};
			byte[] dData = new byte[1024];
			int[] dDataLen={1024};
			// The length comes from String.length(), which is 22. That equals the byte count only
			// because the text is ASCII.
			Dev.EncryptSMS("12345678", new String("this_is_a_test_message").getBytes(), new String("this_is_a_test_message").length(),cData, cDataLen);
			System.out.println("EncryptSMS() OK, result length : " + cDataLen[0]);
			
			Dev.DecryptSMS("12345678", cData, cDataLen[0], dData, dDataLen);
			System.out.println("DecryptSMS() OK, result length : " + dDataLen[0]);
			System.out.print("DECRYPTED : ");
			for(int i = 0 ;i < dDataLen[0]; i++){
				System.out.print((char)dData[i]);
			}
			System.out.println("");
			
			
		}
		catch (SecurityEngineException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens an NTLS connection with connectNTLSServerEx, passing engine string attribute 7 as the
	 * handle argument, and logs the returned value. It then GETs a fixed URL through the loopback
	 * HTTP proxy whose port is engine integer attribute 17. onClick calls this on a worker thread
	 * because it does network I/O.
	 */
	@SuppressWarnings("resource")
	public static void connectVpnAction(){
		try {
			String handle = SecurityEngineForP2P.getInstance().mSecurityEngine.GetEngineStringAttribute(7);
			int ntlsHandle = SecurityEngineForP2P.getInstance().connectNTLSServerEx("203.0.113.1", 3000, "", -536733551, false, handle, 1);
			Log.d("connect handle", "handle" + ntlsHandle);
			
	        try {
	        	URL url = new URL("http://172.18.0.4:8080/DemoMobileOA/services/MobileOaManage?wsdl");
	        	int proxyPort = SecurityEngineForP2P.getInstance().mSecurityEngine.GetEngineIntegerAttribute(17);
				// A Proxy.Type.HTTP proxy at the loopback address sends the request to the
				// engine's local proxy instead of straight to the host.
				HttpURLConnection connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
				//设置请求方式
				connection.setRequestMethod("GET");
				//连接超时
				connection.setConnectTimeout(5000);
				
				//获取服务端返回的输入流
				InputStream is = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				
				String line = null;
				String sResult = "";
				// Lines are joined with no separator, so line breaks are dropped; trim then
				// removes only leading and trailing whitespace.
				while((line = reader.readLine()) != null){
					sResult += line;
				}
				
				Log.d("test", "response is " + sResult.trim());

				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (SecEngineException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Same flow as connectVpnAction, with another server on port 443 and a different target URL;
	 * the connect call's return value is not kept.
	 */
	@SuppressWarnings("resource")
	public static void connectVpnAction2(){
		try {
			String handle = SecurityEngineForP2P.getInstance().mSecurityEngine.GetEngineStringAttribute(7);
			SecurityEngineForP2P.getInstance().connectNTLSServerEx("203.0.113.2", 443, "", -536733551, false, handle, 1);
			
	        try {
	        	URL url = new URL("http://www.facebook.com");
	        	int proxyPort = SecurityEngineForP2P.getInstance().mSecurityEngine.GetEngineIntegerAttribute(17);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
				//设置请求方式
				connection.setRequestMethod("GET");
				//连接超时
				connection.setConnectTimeout(5000);
				
				//获取服务端返回的输入流
				InputStream is = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				
				String line = null;
				String sResult = "";
				while((line = reader.readLine()) != null){
					sResult += line;
				}
				
				Log.d("test", "response is " + sResult.trim());

				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (SecEngineException e) {
			e.printStackTrace();
		} 
	}	
	
	/**
	 * Binds eight buttons to onClick, then copies the assets InitZDM needs. It must run after
	 * setContentView so that findViewById finds the views.
	 */
	private void initView(){
		findViewById(R.id.connet_vpn_btn).setOnClickListener(this);
		findViewById(R.id.single_login_btn).setOnClickListener(this);
		findViewById(R.id.encrypt_data_btn).setOnClickListener(this);
		findViewById(R.id.encrypt_data_p7_btn).setOnClickListener(this);
		findViewById(R.id.encrypt_file_p7).setOnClickListener(this);			
		findViewById(R.id.encrypt_email).setOnClickListener(this);
		
		findViewById(R.id.sym_encrypt_p7).setOnClickListener(this);
		
		findViewById(R.id.cameraTest).setOnClickListener(this);
		
		InitZDM();
	}
	
	/** 实现单点登录 */
	private void singleLoginAction() {
		// Only sends the GET through the loopback proxy on attribute 17; it makes no connect call
		// itself. onClick runs it on a worker thread.
		try {
	        	URL url = new URL("http://172.18.0.4:8080/DemoMobileOA/services/MobileOaManage?wsdl");
	        	int proxyPort = SecurityEngineForP2P.getInstance().mSecurityEngine.GetEngineIntegerAttribute(17);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
				//设置请求方式
				connection.setRequestMethod("GET");
				//连接超时
				connection.setConnectTimeout(5000);
				
				//获取服务端返回的输入流
				InputStream is = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				
				String line = null;
				String sResult = "";
				while((line = reader.readLine()) != null){
					sResult += line;
				}
				
				Log.d("test", "response is " + sResult.trim());

				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
	}	
	
	/**
	 * Encrypt-signs 1.eml four times with the type values 3, 4, 268435459 and 268435460,
	 * decrypting each result into old.eml. The first two write 1.p7m.eml with an empty last
	 * argument. The last two write 1.zdm.eml and pass the files directory, where InitZDM copied
	 * its assets. 268435459 is 0x10000003 and 268435460 is 0x10000004, that is, 3 and 4 plus
	 * 0x10000000.
	 */
	public void EmailCrypt(SecurityEngine Dev){
		try{  
			GenJNIFile("1.eml");                                                
			String path = this.getApplicationContext().getFilesDir().getPath();
	        String filepath = path;
	        String newfilepath = path;
	        String newfilepath1 = path;

	        filepath += "/1.eml";
	        newfilepath += "/1.zdm.eml";
	        newfilepath1 += "/1.p7m.eml";
	        String outfilepath = path;
	        outfilepath += "/old.eml";
	        Dev.EncryptSignMailFile(filepath, 3, newfilepath1, "");
			Dev.DecryptSignMailFile(newfilepath1, outfilepath);
			Dev.EncryptSignMailFile(filepath, 4, newfilepath1, "");
			// Only the returns of the second and fourth decrypt calls are printed.
			String str = Dev.DecryptSignMailFile(newfilepath1, outfilepath);
			System.out.print(str);
			int type = 268435459;
			Dev.EncryptSignMailFile( filepath, type, newfilepath, this.getApplicationContext().getFilesDir().getPath());
			Dev.DecryptSignMailFile(newfilepath, outfilepath);
			type = 268435460;
			Dev.EncryptSignMailFile( filepath, type, newfilepath, this.getApplicationContext().getFilesDir().getPath());
			String dData = Dev.DecryptSignMailFile(newfilepath, outfilepath);
			System.out.print(dData);

		}
		catch(SecurityEngineException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Copies the asset of that name into the app's private files directory unless a file of that
	 * name already exists there, so an existing copy is never refreshed. openFileOutput writes
	 * into the same getFilesDir() directory the existence check looks at. If the asset cannot be
	 * opened, the method returns without creating anything; write errors after that are swallowed.
	 */
	public void GenJNIFile(String filename){             
		String path = this.getApplicationContext().getFilesDir().getPath();
        String filepath = path+"/";

        filepath += filename;
        File f = new File(filepath);
        if(!f.exists()){
        	AssetManager assets = getAssets();
        	InputStream stream = null;
        	try {
        		stream = assets .open(filename);
        	} catch (IOException e1) {
        		e1.printStackTrace();
        	}
        	if (stream == null) {
        		return;
        	}
        	try {
        		// The buffer is sized from available(), and the loop writes each chunk it reads
        		// until read returns -1.
        		byte[] buffer = new byte[stream.available()];
        		FileOutputStream outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
        		int len = -1;
        		while((len = stream.read(buffer)) != -1){
        			outputStream.write(buffer, 0, len);
        		}
        		outputStream.close();
        		stream.close();
        	} catch (IOException e) {

        	}
        }
	}
	
	/**
	 * Places zdm.template, body.html and evp.jpg in the files directory once; EmailCrypt's last
	 * two calls pass that directory to the engine.
	 */
	public void InitZDM(){                
		GenJNIFile("zdm.template");
		GenJNIFile("body.html");
		GenJNIFile("evp.jpg");
		
	}  
	
	/**
	 * Two-step login through the loopback HTTP proxy on attribute 17. It fetches a challenge, has
	 * LoginSystemWithChap compute a response from the trimmed challenge, then sends both back as
	 * query parameters. It runs on the calling thread.
	 */
	public void LoginWithChap(){
		try {
				int proxyPort = mSecurityEngineForNtls.mSecurityEngine.GetEngineIntegerAttribute(17);
			
	        	URL url = new URL("http://login.example/dologinBySE.jsp?operation=getchallenge");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
				//设置请求方式
				connection.setRequestMethod("GET");
				//连接超时
				connection.setConnectTimeout(5000);
				
				//获取服务端返回的输入流
				InputStream is = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				
				String line = null;
				String sResult = "";
				while((line = reader.readLine()) != null){
					sResult += line;
				}
				
				Log.d("test", "challenge is " + sResult);
				
				try {
					// If the engine throws here, the second request is skipped, but the first
					// response's stream and reader are still closed below.
					String response = mSecurityEngineForNtls.mSecurityEngine.LoginSystemWithChap(sResult.trim());
					Log.d("test", "response is " + response);
					
					String login_url = "http://login.example/dologinBySE.jsp?operation=loginchallenge&sChallenge=";
					// Both values are URL-encoded as UTF-8 so that characters such as +, & or =
					// cannot break the query string.
					login_url += java.net.URLEncoder.encode(sResult, "UTF-8");
					login_url += "&sResponse=";
					login_url += java.net.URLEncoder.encode(response, "UTF-8");
					
					url = new URL(login_url);
					
					connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
					//设置请求方式
					connection.setRequestMethod("GET");
					//连接超时
					connection.setConnectTimeout(5000);
					
					//获取服务端返回的输入流
					is = connection.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is));
					
					line = null;
					String result = "";
					while((line = reader.readLine()) != null){
						result += line;
					}
					
					Log.d("test", "result is " + result);
				} catch (SecurityEngineException e) {
					e.printStackTrace();
				}

				is.close();
				reader.close();

				
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * On a new thread, opens a socket through the loopback SOCKS proxy whose port is engine
	 * integer attribute 18. It sends a minimal HTTP/1.0 request (request line plus blank line) to
	 * port 80 of a fixed host and prints the reply.
	 */
	@SuppressWarnings("unused")
	public void testWithTCP()
	{
		new Thread(){
			public void run()
			{
				try {
					
					int proxyPort = mSecurityEngineForNtls.mSecurityEngine.GetEngineIntegerAttribute(18);
			        Proxy mProxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", proxyPort));
					Socket s = new Socket(mProxy);
					InetSocketAddress mTarget = new InetSocketAddress("172.18.0.4", 80);
					
					s.connect(mTarget);

					PrintStream os = new PrintStream(s.getOutputStream());
					os.println("GET / HTTP/1.0");
					os.println("");

					InputStream is = s.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));

					String response = "";
					String readReserve = "";
					// An if, not a while, so only the first line of the reply is read.
					if ((readReserve = reader.readLine()) != null) {
						response += readReserve;
					}

					System.out.println("response:" + response);

					if (!response.equals("")) {

					} else {

					}

					is.close();
					s.close();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * On a new thread, calls ProxyInit, then GETs a fixed page through the HTTP proxy on attribute
	 * 17. A ProxyInit failure is printed and the request still goes ahead; the body is logged only
	 * when it is non-empty.
	 */
	public void testWithHTTP()
	{
		new Thread()
		{
			public void run()
			{
				try {
					try {
						mSecurityEngineForNtls.mSecurityEngine.ProxyInit();
					} catch (SecurityEngineException e1) {
						e1.printStackTrace();
					}
					int proxyPort = mSecurityEngineForNtls.mSecurityEngine.GetEngineIntegerAttribute(17);
					URL url = new URL("http://www.google.com:80");
					HttpURLConnection connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)));
					//设置请求方式
					connection.setRequestMethod("GET");
					//连接超时
					connection.setConnectTimeout(5000);
					
					//获取服务端返回的输入流
					InputStream is = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					
					String line = null;
					String sResult = "";
					while((line = reader.readLine()) != null){
						sResult += line;
					}
					if (!sResult.equals("")) {
						Log.d("tag", sResult);
					}
					is.close();
					reader.close();

					
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}.start();
	}

	/**
	 * The singleton is stored before super.onCreate, and initView runs after setContentView so the
	 * button ids exist in the inflated layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mSecurityEngineForNtls = SecurityEngineForP2P.getInstance();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		initView();
	}

	@Override
	public void onClick(View v) {
		// Dev is read from the field on every click, so each test uses the engine held by the
		// singleton set in onCreate.
		SecurityEngine Dev = mSecurityEngineForNtls.mSecurityEngine;
		int viewId = v.getId();
		// The two network actions run on new threads because Android does not allow network I/O on
		// the main thread. The crypto tests and CameraTest run directly on the UI thread, which
		// CameraTest needs to show its dialog.
		if (viewId == R.id.connet_vpn_btn) {
			new Thread(){
				public void run()
				{
					connectVpnAction();
				}
			}.start();
		} else if (viewId == R.id.single_login_btn) {
			new Thread(){
				public void run()
				{
					singleLoginAction();
				}
			}.start();
		} else if (viewId == R.id.encrypt_file_p7) {
			P7EncryptFile(Dev);
		} else if (viewId == R.id.encrypt_data_p7_btn) {
			P7EncryptData(Dev);
		} else if (viewId == R.id.encrypt_data_btn) {
			IBCEncrypt(Dev);
		} else if (viewId == R.id.encrypt_email) {
			EmailCrypt(Dev);
		} else if (viewId == R.id.sym_encrypt_p7) {
			P7SymEncrypt(Dev);
		} else if (viewId == R.id.cameraTest) {
			CameraTest();
		}
	}

}

/*
 * Login screen for the security engine demo. onCreate initializes the SecurityEngineForP2P
 * singleton, fills the form and wires two buttons; onClick copies the form into fields, then logs
 * in or opens the password page. Login goes straight to TestActivity when the local device login
 * returns 1; otherwise it asks for a numeric key to activate the device first. TestCryptPBEncrypt
 * holds a symmetric encrypt and decrypt round trip on fixed data.
 */
package com.velrolor.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.velrolor.SecurityEngineException;
import com.velrolor.SecurityEngineForP2P;
import com.velrolor.api.NISCActivity;
import com.velrolor.api.SecEngineException;

public class LoginActivity extends NISCActivity implements View.OnClickListener {


    private EditText mloginAccount;
    private EditText mLoginPass;

    SecurityEngineForP2P mSecurityEngineForP2P = null;

    /**
     * Snapshots of the two text fields, filled by getEidtData; loginAction and forgetPassword read
     * these fields, not the views.
     */
    String logineAccountString;
    String loginePassString;

 
  
    /**
     * 对称加密
     */
    private void TestCryptPBEncrypt() {
        String AndroidDeviceIdA = "0123456789012345678901234567890123456789012345678";
        byte[] bufAndroidDeviceIdA = AndroidDeviceIdA.getBytes();
        // 加密算法
        int nEncryptAlg = -1073735535;
        // 在线密钥协商长度
        int nAgreementOutLen = 3;
        // 如果是在线密钥协商，本参数才有意义，是密钥协商报文的长度和其缓冲。
        byte[] bufAgreementData = new byte[1024];
        // Lengths travel in one-element arrays; the decrypt call reads nLenAgreementData[0] as the
        // length of bufAgreementData after the encrypt call.
        int nLenAgreementData[] = {1024};
        byte[] bufOriData = new byte[1024];
        int nLenOriData[] = {bufOriData.length};
        String test = "this_is_a_test_data";
        byte[] message = test.getBytes();
        byte[] bufDeviceIdB = new byte[128];
        try {
            // Both calls get the same device ids, agreement length and algorithm; bufAgreementData
            // is filled by the encrypt call and fed to the decrypt call, which writes into
            // bufOriData.
            mSecurityEngineForP2P.mSecurityEngine.CryptPBEncrypt(bufAndroidDeviceIdA, bufAndroidDeviceIdA.length,
                    bufDeviceIdB, bufDeviceIdB.length, nAgreementOutLen, nEncryptAlg, null, 0, bufAgreementData,
                    nLenAgreementData, message, message.length);
            mSecurityEngineForP2P.mSecurityEngine.CryptPBDecrypt(bufAndroidDeviceIdA, bufAndroidDeviceIdA.length,
                    bufDeviceIdB, bufDeviceIdB.length, nAgreementOutLen, nEncryptAlg, null, 0, bufOriData, nLenOriData,
                    bufAgreementData, nLenAgreementData[0]);
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
    }

    private void getEidtData() {
        logineAccountString = mloginAccount.getText().toString();
        loginePassString = mLoginPass.getText().toString();
    }


    /**
     * 跳入主界面activity
     */
    final void goToMainActivity() {

        Intent intent = new Intent(this, TestActivity.class);

        startActivity(intent);
    }

    public void Init() {
        // The singleton is stored before the try, so the field is set even if initialization
        // throws; the exception is only printed.
        mSecurityEngineForP2P = SecurityEngineForP2P.getInstance();
        try {
            /***************************************************************************************/
            /****** 第一步--初始化 SecurityEngine 对象mSecurityEngine ******/
            /***************************************************************************************/
            mSecurityEngineForP2P.initSecurityEngine(this, true);
        } catch (SecEngineException e) {
            e.printStackTrace();
        }

    }

    public void forgetPassword() {
        getEidtData();
        String url = "https://www.accounts.example/account/fetchPWD1.jsp";
        // The email query is added only for a non-empty account and is encoded by Uri.encode; for
        // example, "a b@x" becomes a%20b%40x.
        if (logineAccountString.length() > 0)
            url += "?email=" + Uri.encode(logineAccountString);
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    public void loginAction() {
        try {
            /****************************************************************************************/
            /****** 登录本地设备 ******/
            /****************************************************************************************/
            if (mSecurityEngineForP2P.loginLocalDevice(logineAccountString, loginePassString) == 1) {
                goToMainActivity();
            } else {
                final EditText text = new EditText(this);
                text.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(LoginActivity.this);
                AlertDialog.Builder builder = normalDialog.setTitle(R.string.login_key).setIcon(R.drawable.icon)
                        .setCancelable(false);
                builder.setView(text).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String strkey = text.getText().toString().trim();
                        try {
                            mSecurityEngineForP2P.activeMobileIdAndDownloadKey(logineAccountString,
                                    loginePassString, strkey);
                            // Reached only if activation does not throw; on an exception the user
                            // stays on this screen.
                            goToMainActivity();
                        } catch (SecEngineException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
            }
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Runs before dispatch so both actions see the current field text.
        getEidtData();
        int viewId = v.getId();
        if (viewId == R.id.login_btn) {
            loginAction();
        } else if (viewId == R.id.forgetPassword) {
            forgetPassword();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Init runs before super.onCreate, so the engine is set up before the layout is inflated.
        Init();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        mloginAccount = (EditText) findViewById(R.id.login_account);
        mLoginPass = (EditText) findViewById(R.id.login_pass);

        try {
            String[] vRet = mSecurityEngineForP2P.enumUsers();
            // An empty array leaves the account field unchanged; if enumUsers throws, the fixed
            // values below are skipped too and both fields stay empty.
            if (vRet.length > 0) {
                mloginAccount.setText(vRet[0]);
            }

            // Whenever enumUsers succeeds, these fixed values replace whatever was set above.
            mloginAccount.setText("demo@mail.example");
            mLoginPass.setText("<password>");
        } catch (SecEngineException e) {
            e.printStackTrace();
        }

        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.forgetPassword).setOnClickListener(this);

    }

}

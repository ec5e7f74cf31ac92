/*
 * Mutable set of account fields filled by other code. toAccount copies six of them into a Bundle
 * under fixed keys. It then builds the account object from userId, qid, q and t plus that Bundle.
 * toString shows only qid, q and t.
 */
package com.qihoo360.accounts.models;

import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONObject;

/**
 * 用户信息
 */
public final class UserInfo {

	public String userId;
	public String q;
	public String t;
	public String username;
	public String nickname;
	public String avatarUrl;
	public String sourceTag;
	public String loginEmail;
	public String secMobile;
	public String phoneZone;
	public String secEmail;
	public String emailStatus;
	public String extraInfo;
	public String qid;
	public JSONObject json;

	public boolean avatarFlag;

	public QihooAccount toAccount() {
		Bundle extraData = new Bundle();
		extraData.putString("key_username", username);
		extraData.putString("key_loginemail", loginEmail);
		extraData.putString("key_secmobile", secMobile);
		extraData.putString("key_nickname", nickname);
		extraData.putString("key_avatorurl", avatarUrl);
		// The boolean is stored as a string, so true gives 1 and false gives 0.
		extraData.putString("key_avatorflag", avatarFlag ? "1"
				: "0");

		QihooAccount account = new QihooAccount(userId, qid, q, t, extraData);

		return account;
	}
	
	@Override
	public String toString() {
		return "token info={qid=" + qid + ", q=" + q + ", t=" + t + "}";
	}
}

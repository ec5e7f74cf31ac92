package net.renrira.secmail.activity.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.Date;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.config.AppConfig;
import net.renrira.secmail.config.ConfigLoader;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.helper.AppInfoHelper;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.TextBody;
import net.renrira.secmail.view.ToastHelper;

/**
 * Feedback: sent as a mail from the default account to the app's address (AppConfig
 * secmail_address).
 */
public class FeedbackSetupActivity extends K9Activity {
    Account account;
    private EditText feedbackEdit;
    private EditText contactEdit;
    private SendCompletedListener sendListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_feedback);
        setActionBarTitle(getString(R.string.setup_title_feedback));
        account = AccountManager.getInstance(this).getDefaultAccount();
        feedbackEdit = (EditText) findViewById(R.id.setting_feedback_edit);
        contactEdit = (EditText) findViewById(R.id.setting_feedack_from);
        sendListener = new SendCompletedListener(this);
        MessagingController.getInstance(getApplication()).addListener(sendListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessagingController.getInstance(getApplication()).removeListener(sendListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            sendFeedback();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendFeedback() {
        String text = feedbackEdit.getText().toString().trim();
        AppConfig config = ConfigLoader.load(this);
        if (TextUtils.isEmpty(text)) {
            ToastHelper.getInstance(this).showShortResource(R.string.feed_back_descrip);
            return;
        }
        if (account == null || config == null || TextUtils.isEmpty(config.secmailAddress)) {
            ToastHelper.getInstance(this).showShort("无法发送反馈");
            return;
        }
        try {
            MimeMessage message = new MimeMessage();
            message.setSentDate(new Date());
            message.setFrom(new Address(account.getEmail(), account.getName()));
            message.setRecipients(RecipientType.TO, new Address[] {new Address(config.secmailAddress, null)});
            message.setSubject(getString(R.string.setup_title_feedback) + " " + AppInfoHelper.getAppVersion(this));
            message.setHeader("Content-Type", "text/plain");
            message.setBody(new TextBody(text + "\n\n" + contactEdit.getText().toString().trim() + "\n" + config.os));
            message.saveChanges();
            MessagingController.getInstance(getApplication()).sendMessage(account, message);
            ToastHelper.getInstance(this).showShort("正在发送反馈");
        } catch (MessagingException e) {
            Logger.e("secmail", "Unable to write the feedback mail", e);
        }
    }

    /**
     * The account's waiting mail, the feedback among it, went out.
     */
    void onFeedbackSent() {
        ToastHelper.getInstance(this).showShort("反馈已发送，谢谢");
        finish();
    }
}

package net.renrira.secmail.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.K9Activity;

/**
 * The disclaimer, for the encryption the app uses (IBC or S/MIME certificates).
 */
public class DisclaimerActivity extends K9Activity {

    public static void show(Context context) {
        context.startActivity(new Intent(context, DisclaimerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        setActionBarTitle(getString(R.string.title_activity_disclaimer));
        ((TextView) findViewById(R.id.disclaimer_tv)).setText("ibc".equals(Secmail.getCryptoMode())
                ? R.string.disclaimer_content_ibc : R.string.disclaimer_content_wosign);
    }
}

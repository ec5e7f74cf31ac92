/*
 * Screen that shows the user agreement text. launch starts it with an explicit intent. onCreate
 * loads the layout and fills its text view with the agreement string converted by TextFormatter.
 */
package net.renrira.secmail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.helper.TextFormatter;

public class ProtocolActivity extends K9Activity {

    private TextView disclaimerView;

    public static void launch(Context ctx) {
        Intent i = new Intent();
        i.setClass(ctx, ProtocolActivity.class);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        // disclaimer_tv must exist in activity_protocol, or the following setText throws
        // NullPointerException.
        disclaimerView = (TextView) findViewById(R.id.disclaimer_tv);
        disclaimerView.setText(TextFormatter.toDisplayText(getString(R.string.user_protocol)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu.
        getMenuInflater().inflate(R.menu.protocol, menu);
        return false;
    }
}

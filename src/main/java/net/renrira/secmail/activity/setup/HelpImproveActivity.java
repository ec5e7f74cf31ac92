package net.renrira.secmail.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;

/**
 * What the user experience improvement plan collects.
 */
public class HelpImproveActivity extends K9Activity {

    /**
     * Opens the page (the start screen's link).
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, HelpImproveActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_improve);
        setActionBarTitle(getString(R.string.title_activity_help_improve));
    }
}

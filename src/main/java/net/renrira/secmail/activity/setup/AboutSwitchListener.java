package net.renrira.secmail.activity.setup;

import android.widget.CompoundButton;

/**
 * Writes the switch state straight to the preferences each time it changes.
 */
final class AboutSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final AppAboutActivity activity;

    AboutSwitchListener(AppAboutActivity appAboutActivity) {
        super();
        activity = appAboutActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.setUserExperienceEnabled(isChecked);
    }
}

/*
 * Tells the compose screen its layout has shrunk whenever a size change leaves the width below the
 * height.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.view.OnDimensionsChangedListener;

final class ScrollChangeListener implements OnDimensionsChangedListener {

    final MessageCompose compose;

    ScrollChangeListener(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void onSizeChanged(int w, int h) {
        // Only a width below the height fires: 720×1280 calls onLayoutShrunk, while 1280×720 or a
        // square size does nothing.
        if (w < h) {
            compose.onLayoutShrunk();
        }
    }

}

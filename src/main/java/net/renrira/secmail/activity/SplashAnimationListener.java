/*
 * Lets the start screen go on once its splash animation ends; the start and repeat events are
 * ignored.
 */
package net.renrira.secmail.activity;

import android.view.animation.Animation;

/**
 * 动画监听器实现类
 */
final class SplashAnimationListener implements Animation.AnimationListener {

    final AppStart start;

    SplashAnimationListener(AppStart appstart) {
        start = appstart;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        start.onSplashFinished();
    }

    @Override
    /** 不用 */
    public final void onAnimationRepeat(Animation animation) {
        ;
    }

    @Override
    /** 不用 */
    public final void onAnimationStart(Animation animation) {
        ;
    }
}

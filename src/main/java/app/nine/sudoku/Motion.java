/*
 * Static helpers for short View animations built on ViewPropertyAnimator. rise and reveal fade a
 * view in from zero alpha. pop and pulse give tap feedback, and fade shows or hides a view. pop,
 * pulse and fade cancel the view's running animation first, so repeated calls restart rather than
 * stack.
 */
package app.nine.sudoku;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

final class Motion {
    /**
     * delay is in ms and lets several views be staggered as each slides up 22 dp while fading in.
     */
    static void rise(View v, int delay) {
        v.setAlpha(0f); v.setTranslationY(dp(v, 22));
        v.animate().alpha(1f).translationY(0f).setStartDelay(delay).setDuration(560)
            .setInterpolator(new DecelerateInterpolator(1.6f)).start();
    }
    static void pop(View v) {
        v.animate().cancel();
        // Runs in two stages: shrink to 94% in 70 ms, then spring back to full size with
        // overshoot.
        v.animate().scaleX(0.94f).scaleY(0.94f).setDuration(70).withEndAction(() ->
            v.animate().scaleX(1f).scaleY(1f).setDuration(180).setInterpolator(new OvershootInterpolator(2.4f)).start()).start();
    }
    static void pulse(View v) {
        v.animate().cancel();
        // Resets scale so that a pulse cut short mid-grow restarts from 1 rather than from its
        // partial size.
        v.setScaleX(1f); v.setScaleY(1f);
        v.animate().scaleX(1.06f).scaleY(1.06f).setDuration(90).withEndAction(() ->
            v.animate().scaleX(1f).scaleY(1f).setDuration(160).setInterpolator(new OvershootInterpolator(1.8f)).start()).start();
    }
    static void reveal(View v) {
        v.setAlpha(0f); v.setScaleX(0.96f); v.setScaleY(0.96f);
        v.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(520).setInterpolator(new DecelerateInterpolator(1.4f)).start();
    }
    static void fade(View v, boolean in) {
        v.animate().cancel();
        if (in) { v.setAlpha(0f); v.setVisibility(View.VISIBLE); v.animate().alpha(1f).setDuration(280).start(); }
        else v.animate().alpha(0f).setDuration(200).withEndAction(() -> v.setVisibility(View.GONE)).start();
    }
    /**
     * Converts dp to pixels using the display density.
     */
    private static float dp(View v, float d) { return d * v.getResources().getDisplayMetrics().density; }
}

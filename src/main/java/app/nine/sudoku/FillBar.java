/*
 * Draws a rounded progress track with up to two fills: the player's in ink on top and, in versus
 * mode, a translucent opponent fill beneath it. set() animates each fill from its current fraction
 * to a new percentage over 280 ms. snap() cancels both animations and jumps straight to the
 * player's value. Each animator writes into you or them and invalidates, and onDraw reads those
 * fields.
 */
package app.nine.sudoku;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

// ===========================================================================
// Progress bar; in versus mode shows YOU (ink) and an opponent layer.
// ===========================================================================
final class FillBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG), youP = new Paint(Paint.ANTI_ALIAS_FLAG), themP = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Fill fractions in the range 0..1.
     */
    private float you = 0, them = 0;
    private ValueAnimator youAnim, themAnim;
    private boolean versus;

    FillBar(Context c, Palette p) {
        super(c);
        track.setColor(p.paper3); youP.setColor(p.ink); themP.setColor(ColorUtil.alpha(p.cinnabar, 160));
        setMinimumHeight(Ui.dp(c, 10));
    }

    void set(int youPct, int themPct, boolean versusMode) {
        versus = versusMode;
        // Percent becomes a fraction, so 45 gives 0.45; animateTo clamps targets outside 0..1.
        animateTo("you", you, youPct / 100f);
        animateTo("them", them, themPct / 100f);
    }

    /**
     * Stops the running animations, jumps without one and hides the opponent layer.
     */
    void snap(int youPct) {
        // Cancelling first stops a running animator from overwriting the snapped value on its next
        // update.
        if (youAnim != null) youAnim.cancel();
        if (themAnim != null) themAnim.cancel();
        you = youPct / 100f; them = 0; versus = false; invalidate();
    }

    private void animateTo(String which, float from, float to) {
        // The animation starts from the current fraction, so a call made mid-animation continues
        // from wherever the bar is.
        ValueAnimator a = ValueAnimator.ofFloat(from, Math.max(0, Math.min(1, to)));
        a.setDuration(280);
        a.setInterpolator(new DecelerateInterpolator());
        a.addUpdateListener(an -> {
            float v = (float) an.getAnimatedValue();
            // The key string decides which field this animator drives.
            if ("you".equals(which)) you = v; else them = v;
            invalidate();
        });
        if ("you".equals(which)) youAnim = a; else themAnim = a;
        a.start();
    }

    @Override protected void onMeasure(int ws, int hs) {
        // Takes whatever width the parent offers and a fixed 10 dp height, ignoring the height
        // spec.
        setMeasuredDimension(MeasureSpec.getSize(ws), Ui.dp(getContext(), 10));
    }

    @Override protected void onDraw(Canvas c) {
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        c.drawRoundRect(rect, r, r, track);
        // Fills below 0.4% are skipped, and any other fill is at least one bar-height wide so the
        // rounded ends stay whole. On a 300 by 10 px bar, 2% would be 6 px but draws as 10 px. The
        // opponent fill is drawn first so the player's covers it where they overlap.
        if (versus && them > 0.004f) { rect.right = Math.max(r * 2, getWidth() * them); c.drawRoundRect(rect, r, r, themP); }
        if (you > 0.004f) { rect.right = Math.max(r * 2, getWidth() * you); c.drawRoundRect(rect, r, r, youP); }
    }
}

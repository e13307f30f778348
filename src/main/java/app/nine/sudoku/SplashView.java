/*
 * Draws a launch animation in which the digits 1 to 9 scroll through a horizontal strip and stop
 * on the 9. play drives a float from 1 to 9 over 2.2 s with deceleration and redraws each frame,
 * and onDraw places every digit by its distance from that float. When the animation ends, the 9
 * holds for 280 ms, the view fades out over 420 ms and hides itself, and the Done callback runs.
 * The background uses the palette's paper colour and the digits its ink colour.
 */
package app.nine.sudoku;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The launch animation: the digits 1-9 roll past a centre strip and settle
 * on the 9, then the view fades out.
 */
final class SplashView extends View {
    interface Done { void onDone(); }

    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    /**
     * Fractional scroll position. For example, 4.3 means the strip sits three tenths of the way
     * from 4 towards 5.
     */
    private float value = 1f; // 1.0 .. 9.0
    private final Palette pal;
    private boolean finished;

    SplashView(Context c, Palette pal) {
        super(c);
        this.pal = pal;
        text.setTextAlign(Paint.Align.CENTER);
        text.setFakeBoldText(true);
        text.setTypeface(Fonts.bold != null ? Fonts.bold : Typeface.SANS_SERIF);
        setBackgroundColor(pal.paper);
    }

    void play(final Done done) {
        ValueAnimator a = ValueAnimator.ofFloat(1f, 9f);
        a.setDuration(2200);
        a.setInterpolator(new DecelerateInterpolator(1.35f)); // fast, settles onto the 9
        a.addUpdateListener(an -> { value = (float) an.getAnimatedValue(); invalidate(); });
        a.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator an) {
                // The value is pinned so the final frame shows the 9 exactly, whatever the last
                // update delivered.
                value = 9f; invalidate();
                postDelayed(() -> animate().alpha(0f).setDuration(420).withEndAction(() -> {
                    finished = true;
                    setVisibility(GONE);
                    if (done != null) done.onDone();
                }).start(), 280); // let the 9 sit for a moment
            }
        });
        a.start();
    }

    @Override protected void onDraw(Canvas cv) {
        final float cx = getWidth() / 2f, cy = getHeight() / 2f;
        final float step = 64f * getResources().getDisplayMetrics().density;
        // The rounded position, clamped to 1..9, picks the one digit that may be drawn large.
        final int whole = Math.max(1, Math.min(9, Math.round(value)));

        // Every digit near the current value, faded by distance; the focal one drawn large.
        for (int d = 1; d <= 9; d++) {
            // This works out to (d − value) × step. With value 4.3, digit 5 sits 0.7 step below
            // centre and digit 4 sits 0.3 step above.
            float off = (d - whole) * step - (value - whole) * step;
            float dist = Math.abs(d - value);
            // Opacity falls by 0.72 per digit of distance, so digits more than about 1.36 away are
            // skipped.
            float a = Math.max(0f, 1f - dist * .72f);
            if (a <= .02f) continue;
            // The focal digit is drawn at 92 sp and fully opaque. The others are drawn at 44 sp
            // with alpha at most 90 of 255, scaled by their opacity.
            boolean focal = (d == whole) && dist < .55f;
            text.setTextSize(sp(focal ? 92 : 44));
            text.setColor(ColorUtil.alpha(pal.ink, focal ? 255 : (int) (a * 90)));
            String c = String.valueOf(d);
            text.getTextBounds(c, 0, 1, bounds);
            // clip to a strip around the centre
            cv.save();
            cv.clipRect(0, cy - step * 1.35f, getWidth(), cy + step * 1.35f);
            // drawText's y is the baseline, so subtracting the glyph bounds' centre puts the
            // digit's middle on cy + off.
            cv.drawText(c, cx, cy + off - bounds.exactCenterY(), text);
            cv.restore();
        }
    }

    private float sp(float s) { return s * getResources().getDisplayMetrics().scaledDensity; }
}

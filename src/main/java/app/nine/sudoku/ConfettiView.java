/*
 * Animates a one-shot confetti shower. The constructor fixes each piece's colour and size once.
 * burst() scatters the pieces above the top edge with random velocity and spin. onDraw() then
 * steps the motion and requests another frame until every piece has fallen past the bottom.
 */
package app.nine.sudoku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.Random;

// ===========================================================================
// Lightweight confetti burst drawn on a Canvas. No third-party animation.
// ===========================================================================
final class ConfettiView extends View {
    /**
     * Per-piece state: position, velocity, rotation in degrees and its rate per step, and the
     * rectangle's width and height in pixels.
     */
    private static final class Bit { float x, y, vx, vy, rot, vr, w, h; int color; }
    private final Bit[] bits;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Time of the previous frame; onDraw measures the step since it, then overwrites it.
     */
    private long t0;
    private boolean running;

    ConfettiView(Context c, Palette p) {
        super(c);
        setWillNotDraw(false);
        int[] cols = { p.digits[1], p.digits[2], p.digits[3], p.digits[4], p.digits[5], p.ink, p.cinnabar };
        Random r = new Random();
        int n = 72;
        bits = new Bit[n];
        for (int i = 0; i < n; i++) {
            Bit b = new Bit();
            b.color = cols[r.nextInt(cols.length)];
            b.w = 8 + r.nextInt(10);
            b.h = 4 + r.nextInt(8);
            bits[i] = b;
        }
    }

    void burst() {
        Random r = new Random();
        // Before layout the width is 0, and clamping to 1 keeps the spread defined. A width of
        // 1000 puts x between 200 and 800, the middle 60%.
        int w = Math.max(getWidth(), 1);
        for (Bit b : bits) {
            b.x = w * 0.2f + r.nextFloat() * w * 0.6f;
            // Pieces start 20 to 100 px above the top, so they fall into view rather than
            // appearing on screen.
            b.y = -20 - r.nextFloat() * 80;
            b.vx = (r.nextFloat() - 0.5f) * 7f;
            b.vy = 3 + r.nextFloat() * 6f;
            b.rot = r.nextFloat() * 360;
            b.vr = (r.nextFloat() - 0.5f) * 14f;
        }
        t0 = SystemClock.uptimeMillis();
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        if (!running) return;
        long now = SystemClock.uptimeMillis();
        // Scales motion to a 16 ms frame, capped at 32 ms, so a stalled frame moves pieces at most
        // twice as far. A 50 ms gap gives 32/16 = 2.
        float dtFactor = Math.min(32, now - t0) / 16f;
        t0 = now;
        boolean alive = false;
        for (Bit b : bits) {
            b.vy += 0.18f * dtFactor;
            b.x += b.vx * dtFactor;
            b.y += b.vy * dtFactor;
            b.rot += b.vr * dtFactor;
            // A piece stays alive until its centre is 40 px below the bottom edge, and one live
            // piece keeps the loop going.
            if (b.y < getHeight() + 40) alive = true;
            canvas.save();
            canvas.translate(b.x, b.y);
            canvas.rotate(b.rot);
            paint.setColor(b.color);
            canvas.drawRoundRect(-b.w / 2, -b.h / 2, b.w / 2, b.h / 2, 2, 2, paint);
            canvas.restore();
        }
        // Each frame requests the next. Once all pieces are gone the loop stops, and later draws
        // paint nothing until burst() runs again.
        if (alive) invalidate();
        else running = false;
    }
}

/*
 * Applies newer-platform window and haptic behavior to an activity by routing each call through
 * nested holder classes that are touched only after a runtime API-level check. configure switches
 * the window to edge-to-edge on API 30 and up, and registers a back callback on API 33 and up. The
 * haptic helpers use the CONFIRM and REJECT constants on API 30 and up, and fall back to
 * VIRTUAL_KEY and LONG_PRESS below that.
 */
package app.nine.sudoku;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.window.OnBackInvokedDispatcher;

/**
 * Android 11+ conveniences. Every newer platform call lives behind SDK-specific
 * holders that are loaded only when the runtime API level says they can be
 * referenced safely.
 */
final class AndroidModern {
    private AndroidModern() {}

    /**
     * Call this once the root view exists. The two checks are independent, so a device on API 33
     * or later gets both edge-to-edge layout and the back callback.
     */
    static void configure(Activity activity, View root) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Api30.configure(activity, root);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Api33.enablePredictiveBack(activity);
    }

    static boolean confirmHaptic(View view) {
        // Returns whatever performHapticFeedback reports, so callers can tell whether the view
        // actually produced feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return Api30.confirmHaptic(view);
        return view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    static boolean rejectHaptic(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return Api30.rejectHaptic(view);
        return view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    private static final class Api30 {
        private static void configure(Activity activity, View root) {
            Window window = activity.getWindow();
            // Edge-to-edge: content draws behind the status/navigation bars, and the
            // root view is padded by the bar and cutout insets.
            window.setDecorFitsSystemWindows(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setStatusBarContrastEnforced(false);
                window.setNavigationBarContrastEnforced(false);
            }
            // Pads the root by the combined status bar, navigation bar and cutout insets so that
            // content stays clear of them; for example, a 24 px status bar gives a top padding of
            // 24.
            root.setOnApplyWindowInsetsListener((view, insets) -> {
                Insets bars = insets.getInsets(
                    WindowInsets.Type.statusBars()
                        | WindowInsets.Type.navigationBars()
                        | WindowInsets.Type.displayCutout());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // The insets are returned without being consumed.
                return insets;
            });
            // Asks for an inset pass right away so the padding applies without waiting for a later
            // layout change.
            root.requestApplyInsets();
        }

        private static boolean confirmHaptic(View view) {
            return view.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
        }

        private static boolean rejectHaptic(View view) {
            return view.performHapticFeedback(HapticFeedbackConstants.REJECT);
        }
    }

    /**
     * Referenced only behind the TIRAMISU check in configure, so this class is loaded only on API
     * 33 or later.
     */
    private static final class Api33 {
        private static void enablePredictiveBack(Activity activity) {
            // The back gesture finishes the activity.
            activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                activity::finish);
        }
    }
}

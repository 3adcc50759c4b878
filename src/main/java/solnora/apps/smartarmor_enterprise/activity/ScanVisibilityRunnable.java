/*
 * Runnable that shows or hides LockActivity's scan button and scan layout together, chosen by the
 * flag fixed at construction. Because it changes views, it belongs on the UI thread.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class ScanVisibilityRunnable implements Runnable {
        final LockActivity activity;
        final boolean visible;

        ScanVisibilityRunnable(LockActivity activity, boolean visible) {
            this.activity = activity;
            this.visible = visible;
        }

        @Override
        public void run() {
            if (this.visible) {
                activity.scanButton.setVisibility(View.VISIBLE);
                activity.scanlayout.setVisibility(View.VISIBLE);
                // When shown, the layout is raised above its sibling views before the tooltip is
                // displayed.
                activity.scanlayout.bringToFront();
            activity.showTooltip();
                return;
            }
            activity.scanButton.setVisibility(View.INVISIBLE);
            activity.scanlayout.setVisibility(View.INVISIBLE);
            if (activity.scantooltip.isShowing()) {
            activity.scantooltip.dismiss();
            }
        }
    }

/*
 * Shows or hides LockActivity's scan layout and its tooltip, depending on a flag fixed at
 * construction.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;

class ScanLayoutUpdater implements Runnable {
   final boolean show;
   final LockActivity activity;

   ScanLayoutUpdater(LockActivity activity, boolean show) {
      this.activity = activity;
      this.show = show;
   }

   @Override
   public void run() {
      // The hidden layout is INVISIBLE, not GONE, so it keeps its space.
      if(this.show) {
         this.activity.scanlayout.setVisibility(View.VISIBLE);
         // bringToFront raises the layout above its siblings before the tooltip is shown.
         this.activity.scanlayout.bringToFront();
         this.activity.showTooltip();
      } else {
         this.activity.scanlayout.setVisibility(View.INVISIBLE);
         // The tooltip is dismissed only while it is showing.
         if(this.activity.scantooltip.isShowing()) {
            this.activity.scantooltip.dismiss();
         }
      }

   }
}

package solnora.apps.smartarmor_enterprise.activity;

class ScanLayoutUpdater implements Runnable {
   final boolean show;
   final LockActivity activity;

   ScanLayoutUpdater(LockActivity activity, boolean show) {
      this.activity = activity;
      this.show = show;
   }

   @Override
   public void run() {
      // 0 is VISIBLE and 4 is INVISIBLE, so the hidden layout keeps its space.
      if(this.show) {
         this.activity.scanlayout.setVisibility(0);
         this.activity.scanlayout.bringToFront();
         this.activity.showTooltip();
      } else {
         this.activity.scanlayout.setVisibility(4);
         // Dismisses only if the tooltip is showing.
         if(this.activity.scantooltip.isShowing()) {
            this.activity.scantooltip.dismiss();
         }
      }

   }
}

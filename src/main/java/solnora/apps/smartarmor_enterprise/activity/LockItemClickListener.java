/*
 * Starts a search-and-connect for the tapped row of LockActivity's lock list and records that row
 * as the clicked position.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;
import android.widget.AdapterView;

class LockItemClickListener implements AdapterView.OnItemClickListener {
   final LockActivity activity;

   LockItemClickListener(LockActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // isConnecting blocks further taps until LockStatusReceiver clears it on found devices, a
      // GATT disconnect or a GATT error. For example, a double tap on one row starts only one
      // search.
      if(!this.activity.isConnecting) {
         this.activity.isConnecting = true;
         this.activity.clickedLockPos = position;
         this.activity.searchAndConnect(position);
      }
   }
}

/*
 * List click handler that starts connecting to the tapped lock only when no connection is already
 * in progress.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;
import android.widget.AdapterView;

class SingleConnectItemClickListener implements AdapterView.OnItemClickListener {
        final LockActivity activity;

        SingleConnectItemClickListener(LockActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int clickedLockPos, long id) {
            // isConnecting blocks further taps. OfflineLockReceiver clears it after a scan, a
            // disconnect or a GATT error.
            if (!activity.isConnecting) {
                activity.isConnecting = true;
                activity.clickedLockPos = clickedLockPos;
                activity.searchAndConnect(clickedLockPos);
            }
        }
    }

package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Ignores taps while connecting, so only one lock connection runs at a time.
 */
class LockItemClickListener2 implements AdapterView.OnItemClickListener {
        final LockActivity activity;

        LockItemClickListener2(LockActivity offlineLockActivity) {
            this.activity = offlineLockActivity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int clickedLockPos, long arg3) {
            if (!activity.isConnecting) {
                activity.isConnecting = true;
                // The position is stored before connecting because later broadcasts read it.
                activity.clickedLockPos = clickedLockPos;
                activity.searchAndConnect(clickedLockPos);
            }
        }
    }

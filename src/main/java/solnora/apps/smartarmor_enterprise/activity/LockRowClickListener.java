/*
 * Handles taps and long presses on lock rows: a tap selects the row and starts searchAndConnect
 * unless a connection is in progress, and a long press calls removeShackle for that row.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;
import android.view.View;

import app.base.core.config.AppConfig;
import app.base.core.common.OnItemClickListener;

class LockRowClickListener implements OnItemClickListener {
    final LockActivity2 activity;

    LockRowClickListener(LockActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // isConnecting is set before connecting, so further taps are ignored until the status
        // receiver clears it; negative positions are also ignored.
        if (!activity.isConnecting && position > -1) {
            activity.isConnecting = true;
            activity.clickedLockPos = position;
            activity.mCurrentNokeCmd = -94;
            AppConfig.getInstance().setSelectedPosition(activity.clickedLockPos);
            activity.searchadapter.setSelectedPosition(position);
            activity.searchAndConnect(activity.clickedLockPos);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        Log.d("lockactivity2", "Long press detected at row: " + position);
        if (position >= 0) {
            activity.removeShackle(position);
        }
    }
}

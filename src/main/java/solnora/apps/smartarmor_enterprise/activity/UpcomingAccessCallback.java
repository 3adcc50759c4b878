/*
 * Handles the upcoming-access reply for LockActivity2. A 200 reply appends the received
 * permissions to upcomingPerModelArrayList, alongside the Owner entries that OwnedLocksCallback
 * adds. It then rebuilds myAccessViewModelArrayList from the whole list and shows it through a
 * DeviceAdapter. Other outcomes only dismiss the dialog, and this callback does not touch
 * taskCounter.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.util.Log;

import app.ui.DeviceAdapter;

import data.remote.api.model.PermissionModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpcomingAccessCallback implements Callback<List<PermissionModel>> {
    final LockActivity2 activity;

    UpcomingAccessCallback(LockActivity2 lockActivity2) {
        this.activity = lockActivity2;
    }

    @Override
    public void onFailure(Call<List<PermissionModel>> call, Throwable t) {
        activity.dialog.dismiss();
        System.out.println("Error getting MyUpcoming Permissions. Please try again" + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<List<PermissionModel>> call, Response<List<PermissionModel>> response) {
        if (response.code() == 200) {
            List<PermissionModel> accesses = response.body();
            if (accesses.size() > 0) {
                activity.dialog.dismiss();
                activity.upcomingPerModelArrayList.addAll(accesses);
            } else {
                Log.e("lockactivity2", "No locks for this login? Nothing will show in MyAccess");
                activity.dialog.dismiss();
            }

            // Every permission in the list is converted again, so the rows are rebuilt, not added to.
            activity.myAccessViewModelArrayList.clear();
            // Only entries present when this runs become rows: with 2 owner entries and 3 received
            // permissions, the list ends with 5 rows.
            for (PermissionModel pm : activity.upcomingPerModelArrayList) {
                activity.myAccessViewModelArrayList.add(activity.convertAccesstoView(pm));
            }
            Log.e("lockactivity2", "myAccess list size: " + activity.myAccessViewModelArrayList.size());
            // The first rebuild creates the adapter over this list and attaches it; later rebuilds
            // refill the same list object and notify the adapter.
            if (activity.adapter == null) {
                activity.adapter = new DeviceAdapter(activity.context, R.layout.lock_row, activity.myAccessViewModelArrayList);
                activity.lockListView.setAdapter(activity.adapter);
            } else {
                activity.adapter.notifyDataSetChanged();
            }
        } else {
            activity.dialog.dismiss();
        }
    }
}

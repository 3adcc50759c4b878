package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.util.Log;

import app.ui.DeviceAdapter;

import data.remote.api.model.PermissionModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds upcoming permissions to the list, which may already hold owned-lock entries, then rebuilds
 * the rows shown in MyAccess.
 */
class UpcomingAccessCallback implements Callback<List<PermissionModel>> {
    final LockActivity2 activity;

    UpcomingAccessCallback(LockActivity2 mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onFailure(Call<List<PermissionModel>> call, Throwable t) {
        activity.dialog.dismiss();
        System.out.println("Error getting MyUpcoming Permissions. Please try again" + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<List<PermissionModel>> call, Response<List<PermissionModel>> response) {
        if (response.code() == 200) {
            List<PermissionModel> returnModelTemp = response.body();
            if (returnModelTemp.size() > 0) {
                final List<PermissionModel> accesses = returnModelTemp;
                activity.dialog.dismiss();
                // The cast requires the body to be an ArrayList, which Gson produces for a List.
                activity.upcomingPerModelArrayList.addAll((ArrayList<PermissionModel>) accesses);
            } else {
                Log.e("lockactivity2", "No locks for this login? Nothing will show in MyAccess");
                activity.dialog.dismiss();
            }

            // Every permission in the list is converted again, so the rows are rebuilt, not added to.
            activity.myAccessViewModelArrayList.clear();
            for (PermissionModel pm : activity.upcomingPerModelArrayList) {
                activity.myAccessViewModelArrayList.add(activity.convertAccesstoView(pm));
            }
            Log.e("lockactivity2", "myAccess list size: " + activity.myAccessViewModelArrayList.size());
            // The adapter is created on the first response and only refreshed afterwards, since it
            // holds the same list.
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

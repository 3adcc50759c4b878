/*
 * Loads the user's upcoming permissions into LockActivity's upcomingPerModelArrayList and shows
 * that list in lockListView. The first successful reply creates a LockListAdapter over the list,
 * and later replies notify the existing adapter. Unlike LocksCallback, it never touches
 * taskCounter.
 */
package solnora.apps.smartarmor_enterprise.activity;

import java.util.List;

import data.remote.api.model.PermissionModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpcomingPermissionsCallback implements Callback<List<PermissionModel>> {
    final LockActivity activity;

    UpcomingPermissionsCallback(LockActivity act) {
        activity = act;
    }

    @Override
    public void onFailure(Call<List<PermissionModel>> call, Throwable t) {
        activity.dialog.dismiss();
        System.out.println("Error getting MyUpcoming Permissions. Please try again" + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<List<PermissionModel>> call, Response<List<PermissionModel>> response) {
        if (response.code() == 200) {
            List<PermissionModel> docList = response.body();
            // Both branches dismiss the dialog, and an empty list still reaches the adapter step
            // below, so the view is set even with no entries.
            if (docList.size() > 0) {
                activity.upcomingPerModelArrayList.addAll(docList);
                activity.dialog.dismiss();
            } else {
                activity.dialog.dismiss();
            }
            if (activity.adapter == null) {
                // LockListAdapter is an inner class of LockActivity, so activity serves as its
                // enclosing instance.
                activity.adapter = activity.new LockListAdapter(activity.context, activity.upcomingPerModelArrayList);
                activity.lockListView.setAdapter(activity.adapter);
            } else {
                activity.adapter.notifyDataSetChanged();
            }
        } else {
            // A non-200 reply adds nothing and creates no adapter.
            activity.dialog.dismiss();
        }
    }
}

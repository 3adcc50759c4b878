/*
 * Loads the locks the user owns for LockActivity and adds them to upcomingPerModelArrayList as
 * PermissionModel entries. It shares activity.taskCounter with the other parallel loads: every
 * outcome decrements it, and whichever brings it to zero or below calls finishedGetLocks.
 */
package solnora.apps.smartarmor_enterprise.activity;

import java.util.List;

import data.remote.api.model.LockInfo;
import data.remote.api.model.PermissionModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LocksCallback implements Callback<List<LockInfo>> {
    final LockActivity activity;

    LocksCallback(LockActivity act) {
        activity = act;
    }

    @Override
    public void onFailure(Call<List<LockInfo>> call, Throwable t) {
        activity.dialog.dismiss();
        System.out.println("Error getting locks. Please try again" + t.getLocalizedMessage());
        // Example: with taskCounter at 2, this failure leaves 1, and the other load's reply then
        // reaches 0 and calls finishedGetLocks.
        activity.taskCounter--;
        if (activity.taskCounter <= 0)
            activity.finishedGetLocks();
    }

    @Override
    public void onResponse(Call<List<LockInfo>> call, Response<List<LockInfo>> response) {
        if (response.code() == 200) {
            List<LockInfo> locksList = response.body();
            activity.dialog.dismiss();
            // ownedLocks is replaced by this reply, whereas upcomingPerModelArrayList is only
            // appended to, so repeated loads add the same locks again.
            activity.ownedLocks = locksList.toArray(new LockInfo[locksList.size()]);
            for (LockInfo lock : activity.ownedLocks) {
                PermissionModel lockModel = new PermissionModel();
                lockModel.setLockInfo(lock);
                // Owned locks get "indefinite" for both dates and type "Owner"; a reply of 3 locks
                // adds 3 such entries.
                lockModel.setStartDate("indefinite");
                lockModel.setEndDate("indefinite");
                lockModel.setPermissionType("Owner");
                activity.upcomingPerModelArrayList.add(lockModel);
            }
            // Counts down the parallel loads. finishedGetLocks runs once the counter reaches 0 or
            // below. An error response or a failure counts down too.
            activity.taskCounter--;
            if (activity.taskCounter <= 0)
                activity.finishedGetLocks();
        } else {
            activity.dialog.dismiss();
            activity.taskCounter--;
            if (activity.taskCounter <= 0)
                activity.finishedGetLocks();
        }
    }
}

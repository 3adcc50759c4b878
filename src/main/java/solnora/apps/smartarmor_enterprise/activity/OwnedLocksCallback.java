/*
 * Handles the owned-locks reply for LockActivity2. A 200 reply is stored as the ownedLocks array.
 * Each lock is also wrapped as an Owner PermissionModel with indefinite dates and appended to
 * upcomingPerModelArrayList, which UpcomingAccessCallback also fills. Each outcome counts down the
 * taskCounter this callback shares with SharedLocksCallback, and the reply that brings it to zero
 * or below calls finishedGetLocks.
 */
package solnora.apps.smartarmor_enterprise.activity;

import data.remote.api.model.PermissionModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class OwnedLocksCallback implements Callback<List<data.remote.api.model.LockInfo>> {
    final LockActivity2 activity;

    OwnedLocksCallback(LockActivity2 lockActivity2) {
        this.activity = lockActivity2;
    }

    @Override
    public void onFailure(Call<List<data.remote.api.model.LockInfo>> call, Throwable t) {
        activity.dialog.dismiss();
        System.out.println("Error getting locks. Please try again" + t.getLocalizedMessage());
        // Because the test is <=, a counter that started at 2 calls finishedGetLocks on the second
        // reply, whichever callback sends it, and again on any later reply.
        activity.taskCounter--;
        if (activity.taskCounter <= 0) {
            activity.finishedGetLocks();
        }
    }

    @Override
    public void onResponse(Call<List<data.remote.api.model.LockInfo>> call, Response<List<data.remote.api.model.LockInfo>> response) {
        if (response.code() == 200) {
            List<data.remote.api.model.LockInfo> locks = response.body();
            activity.dialog.dismiss();
            activity.ownedLocks = locks.toArray(new data.remote.api.model.LockInfo[locks.size()]);

            for (data.remote.api.model.LockInfo li : activity.ownedLocks) {
                PermissionModel mypm = new PermissionModel();
                mypm.setLockInfo(li);
                mypm.setStartDate("indefinite");
                mypm.setEndDate("indefinite");
                mypm.setPermissionType("Owner");

                activity.upcomingPerModelArrayList.add(mypm);
            }

            activity.taskCounter--;
            if (activity.taskCounter <= 0) {
                activity.finishedGetLocks();
            }
        } else {
            activity.dialog.dismiss();
            activity.taskCounter--;
            if (activity.taskCounter <= 0) {
                activity.finishedGetLocks();
            }
        }
    }
}

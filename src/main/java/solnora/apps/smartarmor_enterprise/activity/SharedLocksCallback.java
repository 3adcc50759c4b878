/*
 * Handles the shared-lock-groups reply for LockActivity2. A 200 reply with at least one group
 * replaces the sharedLocks array; an empty list, another status code or a failure leaves the array
 * as it was. Every outcome dismisses the dialog and decrements the taskCounter shared with
 * OwnedLocksCallback, calling finishedGetLocks once the counter reaches zero or below.
 */
package solnora.apps.smartarmor_enterprise.activity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SharedLocksCallback implements Callback<List<data.remote.api.model.SharedLockGroup>> {
    final LockActivity2 activity;

    SharedLocksCallback(LockActivity2 lockActivity2) {
        this.activity = lockActivity2;
    }

    @Override
    public void onFailure(Call<List<data.remote.api.model.SharedLockGroup>> call, Throwable t) {
        activity.dialog.dismiss();
        System.out.println("Error getting locks. Please try again" + t.getLocalizedMessage());
        activity.taskCounter--;
        if (activity.taskCounter <= 0) {
            activity.finishedGetLocks();
        }
    }

    @Override
    public void onResponse(Call<List<data.remote.api.model.SharedLockGroup>> call, Response<List<data.remote.api.model.SharedLockGroup>> response) {
        if (response.code() == 200) {
            List<data.remote.api.model.SharedLockGroup> locks = response.body();
            // Every reply counts down, an error or a failure too (the shared locks stay empty).
            if (locks.size() > 0) {
                activity.dialog.dismiss();
                // toArray is given an array of the exact size, so the list is copied into that
                // array and the same array is returned; with 3 groups, sharedLocks holds those 3
                // in reply order.
                activity.sharedLocks = locks.toArray(new data.remote.api.model.SharedLockGroup[locks.size()]);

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
        } else {
            activity.dialog.dismiss();
            activity.taskCounter--;
            if (activity.taskCounter <= 0) {
                activity.finishedGetLocks();
            }
        }
    }
}

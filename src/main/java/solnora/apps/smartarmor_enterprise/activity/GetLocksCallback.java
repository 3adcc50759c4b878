/*
 * Retrofit callback for a shared-lock-group request that stores the reply in sharedLocks and
 * counts down taskCounter, which other requests share. Every outcome (list, empty list, non-200 or
 * failure) dismisses the dialog, sets sharedLocks and decrements the counter. finishedGetLocks
 * runs once the counter reaches zero or below, so it waits for the last outstanding request.
 */
package solnora.apps.smartarmor_enterprise.activity;

import java.util.List;

import data.remote.api.model.SharedLockGroup;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GetLocksCallback implements Callback<List<SharedLockGroup>> {
    final LockActivity activity;

    GetLocksCallback(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<List<SharedLockGroup>> call, Throwable e) {
        activity.dialog.dismiss();
        System.out.println("Error getting locks. Please try again" + e.getLocalizedMessage());
        activity.sharedLocks = new SharedLockGroup[0];
        activity.taskCounter--;
        // With taskCounter at 2, this reply leaves 1 and finishedGetLocks is not called; the next
        // reply brings it to 0 and triggers it.
        if (activity.taskCounter <= 0) {
            activity.finishedGetLocks();
        }
    }

    @Override
    public void onResponse(Call<List<SharedLockGroup>> call, Response<List<SharedLockGroup>> response) {
        if (response.code() == 200) {
            List<SharedLockGroup> lockList = response.body();
            if (lockList.size() > 0) {
                activity.dialog.dismiss();
                activity.sharedLocks = lockList.toArray(new SharedLockGroup[lockList.size()]);
                // The counter is decremented for every reply: a list, an empty one, or a failure
                // (then with no shared locks).
                activity.taskCounter--;
                if (activity.taskCounter <= 0) {
                    activity.finishedGetLocks();
                }
            } else {
                activity.dialog.dismiss();
                activity.sharedLocks = new SharedLockGroup[0];
                activity.taskCounter--;
                if (activity.taskCounter <= 0) {
                    activity.finishedGetLocks();
                }
            }

        } else {
            activity.dialog.dismiss();
            // Any non-200 code is treated like an empty list, not as an error shown to the user.
            activity.sharedLocks = new SharedLockGroup[0];
            activity.taskCounter--;
            if (activity.taskCounter <= 0) {
                activity.finishedGetLocks();
            }
        }
    }
}

package solnora.apps.smartarmor_enterprise.activity;

import java.util.List;

import data.remote.api.model.LockData2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the shared lock list request. taskCounter counts pending loads, and finishedGetLocks
 * runs once it reaches zero or below.
 */
class GetLocksCallback implements Callback<List<LockData2>> {
    final LockActivity activity;

    GetLocksCallback(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<List<LockData2>> call, Throwable e) {
        activity.dialog.dismiss();
        System.out.println("Error getting locks. Please try again" + e.getLocalizedMessage());
        activity.sharedLocks = new LockData2[0];
        activity.taskCounter--;
        if (activity.taskCounter <= 0) {
            activity.finishedGetLocks();
        }
    }

    @Override
    public void onResponse(Call<List<LockData2>> call, Response<List<LockData2>> response) {
        if (response.code() == 200) {
            List<LockData2> lockList = response.body();
            // A 200 response with a null body throws here.
            if (lockList.size() > 0) {
                activity.dialog.dismiss();
                activity.sharedLocks = lockList.toArray(new LockData2[lockList.size()]);
                // The counter is decremented for every reply: a list, an empty one, or a failure
                // (then with no shared locks).
                activity.taskCounter--;
                if (activity.taskCounter <= 0) {
                    activity.finishedGetLocks();
                }
            } else {
                activity.dialog.dismiss();
                activity.sharedLocks = new LockData2[0];
                activity.taskCounter--;
                if (activity.taskCounter <= 0) {
                    activity.finishedGetLocks();
                }
            }

        } else {
            activity.dialog.dismiss();
            activity.sharedLocks = new LockData2[0];
            activity.taskCounter--;
            if (activity.taskCounter <= 0) {
                activity.finishedGetLocks();
            }
        }
    }
}

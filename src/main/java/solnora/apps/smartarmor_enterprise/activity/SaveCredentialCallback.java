/*
 * Receives the result of saving a login credential. The base class starts any available resolution
 * on hostActivity with requestCode. Success and unresolvable failure are each logged, and both
 * clear mCredentialToSave on LoginActivity.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.Status;

class SaveCredentialCallback extends ResolvingResultCallbacks<Status> {
    final LoginActivity activity;

    SaveCredentialCallback(LoginActivity loginActivity, Activity hostActivity, int requestCode) {
        super(hostActivity, requestCode);
        activity = loginActivity;
    }

    @Override
    public void onSuccess(Status status) {
        Log.d("LoginActivity", "save:SUCCESS:" + status);
        activity.mCredentialToSave = null;
    }

    @Override
    public void onUnresolvableFailure(Status status) {
        Log.w("LoginActivity", "save:FAILURE:" + status);
        activity.mCredentialToSave = null;
    }
}

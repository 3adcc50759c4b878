/*
 * Handles the result of a saved-credential request for LoginActivity. The progress indicator is
 * hidden before the status is checked. A successful result passes its credential to the activity.
 * A result that needs user resolution goes back to the activity under RC_CREDENTIALS_READ, but
 * only when resolve is true.
 */
package solnora.apps.smartarmor_enterprise.activity;

import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class CredentialRequestCallback implements ResultCallback<CredentialRequestResult> {
    final LoginActivity activity;
    /**
     * When false, a RESOLUTION_REQUIRED status is dropped silently, the same as any other failure.
     */
    final boolean resolve;

    CredentialRequestCallback(LoginActivity activity, boolean resolve) {
        this.activity = activity;
        this.resolve = resolve;
    }

    @Override
    public void onResult(CredentialRequestResult credentialRequestResult) {
        activity.hideProgress();

        Status status = credentialRequestResult.getStatus();
        if (status.isSuccess()) {
            activity.handleCredential(credentialRequestResult.getCredential());
        } else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED && resolve) {
            activity.resolveResult(status, LoginActivity.RC_CREDENTIALS_READ);
        }
    }
}

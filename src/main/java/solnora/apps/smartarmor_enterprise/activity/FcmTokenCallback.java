/*
 * Handles the server reply to Landing_Page's push-token upload. On 200 or 204 it stores the body
 * as page.appGUID and, when appVerifyToken is not "", continues with appVerificationTokenReceived.
 * Other codes are logged, and network failures are printed.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class FcmTokenCallback implements Callback<String> {
    final Landing_Page page;

    FcmTokenCallback(Landing_Page page) {
        this.page = page;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        System.out.println("Error sending FCM token to server. " + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        int code = response.code();
        if ((code == 200) || (code == 204)) {
            Log.d(page.TAG, "FCM token sent successfully");
            page.appGUID = response.body();
            if (page.appVerifyToken != "")
                page.appVerificationTokenReceived();
        } else {
            Log.e(page.TAG, "FCM token sending unsuccessful: " + code);
        }
    }
}

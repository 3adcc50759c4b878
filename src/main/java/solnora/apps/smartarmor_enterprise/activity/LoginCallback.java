/*
 * Handles the reply to an email and password login. A 200 response saves the credential when the
 * Google API client is connected, stores the username with CODELOGIN false, puts the token,
 * display name and profile into AppConfig, and then opens the lock screen. Any other status shows
 * the server's error message, and a transport failure shows a general one. The progress dialog is
 * dismissed on every path.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import app.base.core.config.AppConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.LoginResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LoginCallback implements Callback<LoginResponse> {
    final LoginActivity activity;
    /**
     * Kept from the request so the success path can save the credential and the username without
     * reading the form again.
     */
    final String email;
    final String password;

    LoginCallback(LoginActivity owner, String email, String password) {
        activity = owner;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {
        activity.mProgressDialog.dismiss();
        Toast.makeText(activity.context, "Error: Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
        System.out.println("Error logging in. Please try again" + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        // Only exactly 200 counts as success, so another 2xx code such as 201 takes the error
        // branch.
        if(response.code() == 200){
            activity.mProgressDialog.dismiss();

            // Saving the credential needs a connected client. With no connection the login still
            // goes ahead, just without saving.
            if (activity.mGoogleApiClient.isConnected()) {
                activity.onEmailSaveClicked(email, password);
            }

            SharedPreferences.Editor editor = activity.sharedPref.edit();
            editor.putBoolean("CODELOGIN", false);
            editor.putString(activity.getString(R.string.username_key), email);
            // commit writes synchronously, so the flag and the username are on disk before the
            // next screen starts.
            editor.commit();

            LoginResponse loginResponse = response.body();
            AppConfig.getInstance().setAuthToken(loginResponse.getToken());
            Log.d("LoginActivity", "DISP NAME: " + response.body().getUser().getDisplayName());
            AppConfig.getInstance().setDisplayName(loginResponse.getUser().getDisplayName());
            AppConfig.getInstance().setUserProfile(loginResponse.getUser());
            Intent loginIntent = new Intent(activity,LockActivity.class);
            // LockActivity2 is chosen only on API 22 or higher with the AppConfig flag set;
            // otherwise LockActivity stays the target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (AppConfig.getInstance().isLockActivity2Enabled()) {
                    loginIntent = new Intent(activity, LockActivity2.class);
                }
            }
            activity.startActivity(loginIntent);

        }else{
            // Any failure while reading the error body is logged and told with a general message,
            // and the progress dialog is still dismissed after the catch.
            try {
                Gson gson = new GsonBuilder().create();
                // For example, a 401 whose body parses to an ErrorResponse with message Invalid
                // password shows Error 401: Invalid password.
                ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                Toast.makeText(activity.context, "Error " + response.code() + ": " + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
            }catch (Exception e){
                System.out.println(e.getLocalizedMessage());
                Toast.makeText(activity.context, "Error " + response.code() + ": Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
            }
            activity.mProgressDialog.dismiss();
        }
    }
}

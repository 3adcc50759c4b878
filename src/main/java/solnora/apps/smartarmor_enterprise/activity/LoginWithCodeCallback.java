/*
 * Handles the reply to a code-based login. A 200 response sets CODELOGIN to true, stores the token
 * and profile in AppConfig and opens LockActivity. Other statuses show the server's error message,
 * and a transport failure shows a general one. Each path dismisses the progress dialog.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.base.core.config.AppConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.LoginResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LoginWithCodeCallback implements Callback<LoginResponse> {
    final LoginWithCodeActivity activity;

    LoginWithCodeCallback(LoginWithCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {
        activity.mProgressDialog.dismiss();
        Toast.makeText(activity.context, "Error: Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
        System.out.println("Error logging in. Please try again" + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        if(response.code() == 200){
            activity.mProgressDialog.dismiss();

            SharedPreferences.Editor editor = activity.sharedPref.edit();
            // The email login sets this flag false and this path sets it true, so it records which
            // kind of login made the current session. The username preference is not written here.
            editor.putBoolean("CODELOGIN", true);
            editor.commit();

            LoginResponse loginResponse = response.body();
            AppConfig.getInstance().setAuthToken(loginResponse.getToken());
            AppConfig.getInstance().setUserProfile(loginResponse.getUser());

            // Unlike the email login, this path always opens LockActivity and never checks for
            // LockActivity2.
            Intent loginIntent = new Intent(activity,LockActivity.class);
            activity.startActivity(loginIntent);

        }else{
            try {
                Gson gson = new GsonBuilder().create();
                ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                Toast.makeText(activity.context, "Error " + response.code() + ": " + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
            }catch (Exception e){
                System.out.println(e.getLocalizedMessage());
            }
            activity.mProgressDialog.dismiss();
        }
    }
}

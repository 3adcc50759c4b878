/*
 * Handles the reply to a password reset request. A 200 response shows a toast asking the user to
 * check their email. Any other status shows the server's error message when the error body parses,
 * and a transport failure shows a general error. The progress dialog is dismissed on every path.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResetPasswordCallback implements Callback<String> {
    final LoginActivity activity;

    ResetPasswordCallback(LoginActivity owner) {
        activity = owner;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        activity.mProgressDialog.dismiss();
        Toast.makeText(activity.context, "Error: Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
        System.out.println("Error Resetting password. Please try again" + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Only exactly 200 counts as success, and the String body itself is never read.
        if(response.code() == 200){
            activity.mProgressDialog.dismiss();
            Toast.makeText(activity.context, "Success! Please check your email.", Toast.LENGTH_LONG).show();
        }else{
            activity.mProgressDialog.dismiss();
            try {
                Gson gson = new GsonBuilder().create();
                ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                Toast.makeText(activity.context, "Error " + response.code() + ": " + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
            }catch (Exception e){
                // If the error body cannot be read or parsed, the exception is only printed and
                // the user gets no message.
                System.out.println(e.getLocalizedMessage());
            }
            activity.mProgressDialog.dismiss();
        }
    }
}

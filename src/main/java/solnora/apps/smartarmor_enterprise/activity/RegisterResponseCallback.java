/*
 * Handles the server's reply to a registration request from RegisterActivity. It closes the
 * activity's progress dialog and tells the user the result by toast. Only status 200 counts as
 * success, and only then is the activity finished, so the user leaves the form.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterResponseCallback implements Callback<String> {
    final RegisterActivity activity;

    RegisterResponseCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Any other status, 201 included, takes the error branch and leaves the form open.
        if(response.code() == 200) {
            activity.mProgressDialog.dismiss();
            Toast.makeText(activity.context, "Success. Please confirm your email then login.", Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            // Any failure while reading or parsing the error body is printed and told with a general
            // message, and the dialog is still dismissed after the try.
            try{
                String err = response.errorBody().string();
                Gson gson = new GsonBuilder().create();
                // The error body is expected to be JSON that maps onto ErrorResponse. For a 400
                // with message "Email taken", the toast reads "Error 400: Email taken".
                ErrorResponse error = gson.fromJson(err, ErrorResponse.class);
                String msg = error.getMessage();
                Toast.makeText(activity.context, "Error " + response.code() + ": " + msg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
                Toast.makeText(activity.context, "Error " + response.code() + ": Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
            }
            activity.mProgressDialog.dismiss();
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Called when no HTTP response arrives, as on a network error. The form stays open, so the
        // user can submit again.
        activity.mProgressDialog.dismiss();
        Toast.makeText(activity.context, "Error: Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
        System.out.println("Error registering in. Please try again" + t.getLocalizedMessage());
    }

}

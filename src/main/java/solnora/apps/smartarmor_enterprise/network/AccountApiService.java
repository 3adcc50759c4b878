/*
 * Retrofit declarations for the account endpoints; each method returns an unexecuted Call for the
 * caller to run, and the appName path segment selects which app's login route is used.
 */
package solnora.apps.smartarmor_enterprise.network;

import data.remote.api.model.LoginRequest;
import data.remote.api.model.LoginResponse;
import data.remote.api.model.PasswordResetRequest;
import data.remote.api.model.RegistrationRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The account calls of the lock server: login, code login, password reset and registration. */
public interface AccountApiService {

    @POST("{appName}/login")
    Call<LoginResponse> login(@Path("appName") String appName, @Body LoginRequest request);

    @POST("{appName}/login/code")
    Call<LoginResponse> loginWithCode(@Path("appName") String appName, @Body LoginRequest request);

    @POST("password/reset")
    Call<String> resetPassword(@Body PasswordResetRequest request);

    /**
     * The API key travels as a query parameter, and the registration data travels as the request
     * body.
     */
    @POST("register")
    Call<String> register(@Query("apiKey") String apiKey, @Body RegistrationRequest request);
}

/*
 * Retrofit declarations of the lock server's endpoints: reads of locks, permissions and telemetry,
 * per-kind unlock requests whose replies come back as strings, and reports of lock state, offline
 * telemetry and device registration. Paths have no leading slash, so Retrofit resolves them under
 * the base URL's path. Each method only builds a Call, and nothing is sent until the caller
 * executes or enqueues it.
 */
package solnora.apps.smartarmor_enterprise.network;

import java.util.List;
import java.util.Map;

import data.remote.api.model.DeviceRegistrationRequest;
import data.remote.api.model.LockInfo;
import data.remote.api.model.OfflineKeyRequest;
import data.remote.api.model.OfflineLocksResponse;
import data.remote.api.model.PermissionModel;
import data.remote.api.model.ServerUnlockRequest;
import data.remote.api.model.SharedLockGroup;
import data.remote.api.model.TelemetryEvent;
import data.remote.api.model.TelemetryRecord;
import data.remote.api.model.UnlockCommand;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The lock server's API, relative to AppConfig's API URL. Calls without a header map take the
 * "Bearer ..." Authorization value; the header maps carry it together with the client headers.
 */
public interface ApiService {

    @GET("locks/owned")
    Call<List<LockInfo>> getOwnedLocks(@Header("Authorization") String authorization);

    @GET("locks/shared")
    Call<List<SharedLockGroup>> getSharedLocks(@Header("Authorization") String authorization);

    @GET("permissions/upcoming")
    Call<List<PermissionModel>> getUpcomingPermissions(@Header("Authorization") String authorization);

    /**
     * appGuid becomes a path segment, which Retrofit URL-encodes.
     */
    @GET("locks/offline/{appGuid}")
    Call<OfflineLocksResponse> getOfflineLocks(@Header("Authorization") String authorization,
                                               @Path("appGuid") String appGuid);

    /**
     * start and end are sent as given, with no formatting here; a null value leaves that parameter
     * out of the URL.
     */
    @GET("telemetry")
    Call<List<TelemetryEvent>> getTelemetry(@Header("Authorization") String authorization,
                                          @Query("start") String start, @Query("end") String end);

    /**
     * The two Noke unlock calls take the same UnlockCommand body and differ only in their path.
     */
    @POST("locks/noke/unlock")
    Call<String> requestNokeUnlock(@HeaderMap Map<String, String> headers, @Body UnlockCommand command);

    @POST("locks/noke/unlock/alt")
    Call<String> unlockNokeAlt(@HeaderMap Map<String, String> headers, @Body UnlockCommand command);

    /**
     * AirBolt, Smart Armor and Astute Access all send a ServerUnlockRequest; the caller parses the
     * String reply, as SmartArmorKeysCallback does with the key and IV JSON.
     */
    @POST("locks/airbolt/unlock")
    Call<String> requestAirBoltUnlock(@HeaderMap Map<String, String> headers, @Body ServerUnlockRequest request);

    @POST("locks/smartarmor/unlock")
    Call<String> requestSmartArmorUnlock(@HeaderMap Map<String, String> headers, @Body ServerUnlockRequest request);

    @POST("locks/astuteaccess/unlock")
    Call<String> requestAccessUnlock(@HeaderMap Map<String, String> headers, @Body ServerUnlockRequest request);

    /**
     * Void calls discard any response body, so only the status code reaches the caller.
     */
    @POST("locks/{lockId}/locked")
    Call<Void> postLocked(@HeaderMap Map<String, String> headers, @Path("lockId") String lockId);

    /**
     * battery is a primitive int, so it is always sent; the generic, AirBolt and Astute Access
     * unlocked routes all take it the same way.
     */
    @POST("locks/{lockId}/unlocked")
    Call<Void> postUnlocked(@HeaderMap Map<String, String> headers, @Path("lockId") String lockId,
                            @Query("battery") int battery);

    @POST("locks/airbolt/{lockId}/unlocked")
    Call<Void> postAirBoltUnlocked(@HeaderMap Map<String, String> headers, @Path("lockId") String lockId,
                                   @Query("battery") int battery);

    @POST("locks/astuteaccess/{lockId}/unlocked")
    Call<Void> postAccessUnlocked(@HeaderMap Map<String, String> headers, @Path("lockId") String lockId,
                                  @Query("battery") int battery);

    /**
     * The whole list goes as the request body of a single call.
     */
    @POST("telemetry/offline")
    Call<Void> postOfflineTelemetry(@HeaderMap Map<String, String> headers, @Body List<TelemetryRecord> records);

    @POST("devices/fcm")
    Call<String> registerFcmToken(@HeaderMap Map<String, String> headers, @Body DeviceRegistrationRequest request);

    /**
     * Like login, the offline key route is scoped by the app name in the path.
     */
    @POST("{appName}/offline/key")
    Call<String> registerOfflineKey(@HeaderMap Map<String, String> headers, @Path("appName") String appName,
                                    @Body OfflineKeyRequest request);
}

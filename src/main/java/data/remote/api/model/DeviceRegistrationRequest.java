/*
 * Write-only request body for the device's push registration: the three fields are set, never read
 * back here, only serialized.
 */
package data.remote.api.model;

/** This device's push (FCM) registration. */
public class DeviceRegistrationRequest {

    private String appVersion;
    private String platform;
    private String fcmToken;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}

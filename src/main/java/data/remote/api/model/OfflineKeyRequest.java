/*
 * Write-only request body that registers this device's public key for offline unlocking, together
 * with an app GUID, a verification token and a device name.
 */
package data.remote.api.model;

/** This device's public key for offline unlocking. */
public class OfflineKeyRequest {

    private String appGuid;
    private String publicKey;
    private String verificationToken;
    private String deviceName;

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setVerificationToken(String verificationToken) {
        this.verificationToken = verificationToken;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}

package app.base.core.config;

import java.util.ArrayList;

import data.remote.api.model.LockEntry;
import data.remote.api.model.UserProfile;

/**
 * In-memory configuration and session of the running app: server URLs, app name, the logged-in
 * user and the locks of the current session. Nothing is persisted; a new process starts with the
 * production URLs and no session.
 */
public class AppConfig {

    private static AppConfig instance;

    private String apiUrl = "https://api.service.example/api/";
    private String authUrl = "https://auth.service.example/api/";
    private String appName = "smartarmor_enterprise";
    private String authToken;
    private UserProfile userProfile;
    private String displayName;
    private ArrayList<LockEntry> locks = new ArrayList<>();
    private int selectedPosition = -1;
    private boolean lockedSent;
    private boolean unlockedSent;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Brings the session's user data up to date with the stored profile: the display name is
     * taken from the profile when one is set.
     */
    public void refreshUser() {
        if (userProfile != null && userProfile.getDisplayName() != null) {
            displayName = userProfile.getDisplayName();
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ArrayList<LockEntry> getLocks() {
        return locks;
    }

    public void setLocks(ArrayList<LockEntry> locks) {
        this.locks = locks;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public boolean isLockedSent() {
        return lockedSent;
    }

    public void setLockedSent(boolean lockedSent) {
        this.lockedSent = lockedSent;
    }

    public boolean isUnlockedSent() {
        return unlockedSent;
    }

    public void setUnlockedSent(boolean unlockedSent) {
        this.unlockedSent = unlockedSent;
    }

    public boolean isLockActivity2Enabled() {
        return true;
    }

    /** Ends the session: forgets the token, the user, the names, the locks and the unlock state. */
    public void clearSession() {
        authToken = null;
        userProfile = null;
        displayName = null;
        locks = new ArrayList<>();
        selectedPosition = -1;
        lockedSent = false;
        unlockedSent = false;
    }

    public String getDebugInfo() {
        return "AppConfig{apiUrl=" + apiUrl
                + ", authUrl=" + authUrl
                + ", appName=" + appName
                + ", loggedIn=" + (authToken != null)
                + ", user=" + (userProfile != null ? userProfile.getEmail() : null)
                + ", displayName=" + displayName
                + ", locks=" + (locks != null ? locks.size() : 0)
                + ", selectedPosition=" + selectedPosition
                + ", lockedSent=" + lockedSent
                + ", unlockedSent=" + unlockedSent + "}";
    }
}

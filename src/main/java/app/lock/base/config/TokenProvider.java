package app.lock.base.config;

import app.base.core.config.AppConfig;

/** Gives the auth token of the current session. */
public class TokenProvider {

    public static String getToken() {
        return AppConfig.getInstance().getAuthToken();
    }
}

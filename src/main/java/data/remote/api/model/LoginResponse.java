package data.remote.api.model;

/** The server's answer to a login. */
public class LoginResponse {

    private String token;
    private UserProfile user;

    public String getToken() {
        return token;
    }

    public UserProfile getUser() {
        return user;
    }
}

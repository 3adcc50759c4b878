package data.remote.api.model;

/** A login by e-mail and password, or by code. */
public class LoginRequest {

    private String username;
    private String password;
    private String code;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

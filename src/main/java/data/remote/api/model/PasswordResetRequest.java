package data.remote.api.model;

/** A password reset for an account. */
public class PasswordResetRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}

/*
 * Write-only request body for a new account. Each of the four fields stays null unless its setter
 * is called.
 */
package data.remote.api.model;

/** A new account. */
public class RegistrationRequest {

    private String email;
    private String password;
    private String name;
    private String phone;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

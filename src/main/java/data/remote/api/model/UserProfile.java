/*
 * Holds a display name and an email, exposed only through getters with no setters.
 */
package data.remote.api.model;

/** The logged-in user. */
public class UserProfile {

    private String displayName;
    private String email;

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}

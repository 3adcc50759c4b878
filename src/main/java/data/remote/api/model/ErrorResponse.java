package data.remote.api.model;

/** The body of an error answer of the server. */
public class ErrorResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}

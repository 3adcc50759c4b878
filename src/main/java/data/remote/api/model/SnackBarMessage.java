package data.remote.api.model;

import java.io.Serializable;

/** A message to show in a snack bar, with its duration (a Snackbar LENGTH_ value). */
public class SnackBarMessage implements Serializable {

    private String message;
    private int duration;

    public SnackBarMessage(String message, int duration) {
        this.message = message;
        this.duration = duration;
    }

    public String getMessage() {
        return message;
    }

    public int getDuration() {
        return duration;
    }
}

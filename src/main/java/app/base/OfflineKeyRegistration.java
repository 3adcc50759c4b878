package app.base;

public class OfflineKeyRegistration {

    // never completes normally: always throws a NullPointerException
    public void disable(boolean hookLocal) {
        throw null;
    }
}

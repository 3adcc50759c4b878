package app.base.core.sdk.server;

import android.content.Context;

/**
 * The Noke server SDK handle the lock screens create. Unlock commands come from the app's own
 * server, so it holds only its context.
 */
public class NokeSdk {

    private final Context context;

    public NokeSdk(Context context) {
        this.context = context;
    }
}

// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library;

import android.app.Activity;
import android.content.Intent;

public class RequestPermissionsActivity extends Activity {
    public static Intent getIntent(Activity activity, boolean initialAttempt, boolean projection) {
        return new Intent(activity, RequestPermissionsActivity.class)
                .putExtra("initialAttempt", initialAttempt).putExtra("projection", projection);
    }
}

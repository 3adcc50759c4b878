package solnora.apps.smartarmor_enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.base.core.config.AppConfig;
import com.squareup.picasso.PicassoProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import lockserver.LockServer;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import solnora.apps.smartarmor_enterprise.bluetooth.LockVueBLESDK;

/**
 * What every screen test needs: the lock server stand-in on 127.0.0.1 with AppConfig's URLs pointed at it,
 * Picasso's provider (Robolectric creates no manifest providers), the Bluetooth service bound as the phone
 * binds it, and a way to wait for the server's answers on the main looper.
 */
public class AppRule extends ExternalResource {
    public LockServer server;
    public LockVueBLESDK service;
    /** The screens started with {@link #start}, destroyed after the test (their receivers with them). */
    public final List<ActivityController<?>> screens = new ArrayList<>();

    @Override
    protected void before() {
        server = LockServer.start("/lockserver/seed.json");
        pointAtServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(LockVueBLESDK.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LockVueBLESDK.class),
                service.onBind(new Intent(app, LockVueBLESDK.class)));
    }

    @Override
    protected void after() {
        closeScreens();
        AppConfig.getInstance().clearSession();
        server.stop();
        // The local broadcast manager is a process-wide singleton: the next test's screens start with a new one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Starts a screen as the phone does (created, started, resumed). */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        screens.clear();
    }

    /** AppConfig's API and auth URLs go to the stand-in (Landing_Page's server choice sets them too). */
    public void pointAtServer() {
        AppConfig.getInstance().setApiUrl(server.url());
        AppConfig.getInstance().setAuthUrl(server.url());
    }

    /** A session for the user, as a login leaves it. */
    public void loggedIn(String email) {
        AppConfig.getInstance().setAuthToken(server.token(email));
    }

    /** Runs the main looper until the condition holds (server answers arrive from OkHttp's threads). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

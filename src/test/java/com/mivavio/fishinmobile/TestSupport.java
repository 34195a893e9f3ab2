package com.mivavio.fishinmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

/** What the tests share: the replacement server, granted permissions, waiting on background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the replacement server (stubs/server) once per test JVM, at the port of the fishinmobile.server setting. */
    public static synchronized void startServer() throws Exception {
        if (System.getProperty("fishinserver.started") == null) {
            fishinserver.Main.start(URI.create(System.getProperty("fishinmobile.server", "https://localhost:8443/")).getPort());
            System.setProperty("fishinserver.started", "true");
        }
    }

    /** Grants every permission of the manifest, as a user answering the prompts. */
    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Waits until every AsyncTask started so far has delivered its result (they run one at a time). */
    public static void drainTasks() throws Exception {
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }
        }.execute();
        waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it); fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

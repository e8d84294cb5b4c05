package ch.tordadex.eskal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import ch.tordadex.eskal.activity.TabActivity;
import ch.tordadex.eskal.components.Api;
import ch.tordadex.eskal.components.PersitantHttpClient;
import ch.tordadex.eskal.components.User;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.ApiServer;

/**
 * Each test gets its own API stand-in on this machine, Api.BaseUrl pointed at it and a fresh
 * cookie session; waitFor runs the main looper while the HttpTask replies arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    private static CountDownLatch held = new CountDownLatch(0);

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        Api.BaseUrl = server.url();
        PersitantHttpClient.getInstance().getCookieStore().clear();
    }

    @After
    public void stopServer() {
        // The requests still running (reloads of earlier screens too) answer before their server goes.
        held.countDown();
        answered();
        server.stop();
    }

    /** Runs the main looper until every request sent has answered. */
    public static void answered() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> {
            boolean quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            return quiet && pool.getActiveCount() == 0;
        });
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the pending requests answer (no visible change to wait for). */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Holds the app's requests (they queue one after another) until the latch is counted down. */
    public static CountDownLatch holdRequests() {
        CountDownLatch hold = held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /** Starts the app as the launcher does: TabActivity, its tabs and its stored-login check. */
    public static TabActivity startApp() {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        settle();
        return controller.get();
    }

    /** The activity of the tab that TabActivity shows. */
    public static Activity currentTab(TabActivity app) {
        TabHost tabHost = (TabHost) app.findViewById(R.id.tabHost);
        LocalActivityManager manager = ReflectionHelpers.getField(tabHost, "mLocalActivityManager");
        return manager.getActivity(tabHost.getCurrentTabTag());
    }

    /** Stores the credentials and opens the server session with them, as LoginActivity does. */
    public static TabActivity logIn(String email, String password) {
        new User(RuntimeEnvironment.getApplication()).login(email, password);
        return startApp();
    }

    /** The text that a screen's TextView shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Starts a screen with the intent that the app would send. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}

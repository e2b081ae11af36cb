/*
 * Base for the Robolectric tests, running with the TorchCamera shadow. It launches activities,
 * finds views on pager pages, advances the paused main looper, and polls conditions that depend on
 * the torch executor's own threads. It also reads the shared FlashDevice mode. The @After step
 * resets static state shared across tests, so each test starts with the torch off, a torch-capable
 * camera and no dialog marked as shown.
 */
package com.prinolix.flashlight;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prinolix.flashlight.activity.MyMainActivity;
import com.prinolix.flashlight.utils.Utils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does, on a device whose camera has a torch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchCamera.class)
public abstract class AppTest {
    /**
     * The application Robolectric builds from the manifest, which LaunchTest checks is MyApp.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    protected void grantCamera() {
        // Tests that need the torch call this before acting. Without it, PermissionTest expects
        // the explanation dialog instead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    protected ActivityController<MyMainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start, postCreate, resume and visible, so the pager's fragments
        // and their views exist on return.
        return Robolectric.buildActivity(MyMainActivity.class, intent).setup();
    }

    /** The view with that id on the page that the fragment of that class shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T pageView(MyMainActivity activity, Class<?> page, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                // Uses the fragment's root view, so the page must already be created. The first
                // fragment of the class wins.
                return (T) fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    protected static void idle(long millis) {
        // Advances the paused looper's clock by millis and runs the tasks due by then. With 0 it
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most timeout ms of real time. */
    protected static void await(long timeout, BooleanSupplier condition) {
        // Polls in real time because executor tasks run on their own threads, which the looper
        // clock does not drive. Each round first runs posted main-thread work, then checks the
        // condition, then sleeps 10 ms.
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        // Reached only after the deadline without a passing check.
        fail("condition not reached in " + timeout + " ms");
    }

    protected static void sleep(long millis) {
        try {
            // Negative values are clamped to 0 because Thread.sleep throws on them.
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static int flashMode() {
        // Reads the same single FlashDevice the app drives, so tests see the torch's real mode: 1
        // lit, -1 dark with the camera held, 0 off.
        return com.prinolix.flashlight.object.FlashDevice.getInstance(null).getFlashMode();
    }

    @After
    public void turnTorchOff() {
        // The flag is static, so a test that cleared it would otherwise leave the next test
        // without a torch.
        TorchCamera.hasTorch = true;
        // A new process starts with no dialog on screen.
        ReflectionHelpers.setStaticField(Utils.class, "mIsDialogShown", false);
        // Stopping the control and then running pending looper work leaves the torch off before
        // the next test starts.
        MyApp.getInstance().getTorchControl().stopSelf();
        idle(0);
    }
}

/*
 * Starts the app under Robolectric the way a tapped shared link would, printing each step. It runs
 * as a main program and as a JUnit test, and AppStartTest reuses launchIntent and run. run reads
 * the SDK that the Application set up and builds SplashActivity with the launch Intent. It then
 * grants the storage permission the splash asked for and idles the main looper so the splash
 * starts AloneActivity. It builds that activity from the forwarded Intent, waits for the product
 * list, and prints the launch parameters and GameServer's request log.
 */
package com.dallalia.mobile.runtime;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.payment.PaymentManager;
import com.dallalia.testing.GameTestRunner;
import com.uc108.mobile.library.mcagent.BusinessUtils;
import com.uc108.mobile.library.mcagent.struct.LaunchParamInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.PrintStream;

import gameserver.GameServer;

import static com.dallalia.testing.TestUtil.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The README's start command: starts the app under Robolectric as Android would, with the server stand-in. */
@RunWith(GameTestRunner.class)
public class StartApp {

    /**
     * Runs this class through JUnitCore so GameTestRunner sets up Robolectric. Failure traces go
     * to stdout, and the exit code is 0 only when every test passed.
     */
    public static void main(String[] args) throws Exception {
        System.setErr(new PrintStream(new FileOutputStream("target/start-stderr.log"))); // the stack traces the code prints
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        run(launchIntent(), System.out);
    }

    /** A launcher Intent carrying a shared deep link and an extra, as a tapped link would start the app. */
    public static Intent launchIntent() {
        // encodeShareUrl wraps "room=42" in a link on the given host; AppStartTest checks that
        // decodeShareUrl returns it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(BusinessUtils.encodeShareUrl("room=42", "https://deeplink.brand-a.example")))
                .putExtra("from", "share");
    }

    /** Starts SplashActivity with the Intent, answers the storage permission and runs AloneActivity up to resumed. */
    public static ActivityController<AloneActivity> run(Intent launch, PrintStream out) {
        Application app = RuntimeEnvironment.getApplication();
        DallaliaSDKManager sdk = DallaliaSDKManager.getInstance();
        // Reading the plug-in and environment here shows that the Application initialised the SDK
        // before any activity started.
        out.println("Application " + app.getClass().getName() + " started the SDK " + sdk.getSDKVersion()
                + ": channel plug-in " + sdk.getPlugin().getClass().getName()
                + ", environment " + sdk.getConfigurator().getEnvironment());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash must have requested a permission during setup, so storage must not be granted
        // beforehand.
        String[] asked = shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions;
        out.println("SplashActivity asked for " + String.join(", ", asked) + "; the player grants it");
        // Granting in the shadow first means any permission check the splash makes later sees it
        // as granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the result as the system would after the player accepts the dialog.
        splash.get().onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets the splash's posted or delayed start of AloneActivity run.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        out.println("SplashActivity opened " + next.getComponent().getShortClassName() + " with data " + next.getData()
                + " and extras " + String.join(", ", next.getExtras().keySet()) + ", finishing: " + splash.get().isFinishing());

        // Building from the forwarded Intent gives AloneActivity the same data and extras the
        // splash passed on.
        ActivityController<AloneActivity> alone = Robolectric.buildActivity(AloneActivity.class, next).setup();
        out.println("AloneActivity is " + (alone.get().isFinishing() ? "finishing" : "resumed"));

        // The product list arrives from a server call after start, so the test waits until it is
        // non-empty.
        waitFor(() -> !PaymentManager.getInstance().getPaymentConfig().getSkulist().isEmpty());
        out.println("Payment config from the server: products " + PaymentManager.getInstance().getPaymentConfig().getSkulist());

        // getLaunchParamInfo returns Object, so the result is cast.
        LaunchParamInfo info = (LaunchParamInfo) BusinessUtils.getLaunchParamInfo();
        out.println("MCAgent launch parameters: source " + info.source + ", content " + info.content
                + " (shared text \"" + BusinessUtils.decodeShareUrl(info.content) + "\")");
        out.println("(stack traces that the app's code prints for exceptions it catches are in target/start-stderr.log)");
        out.println("Server calls: " + GameServer.start().requests());
        return alone;
    }
}

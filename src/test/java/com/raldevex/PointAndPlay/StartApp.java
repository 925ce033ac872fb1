/*
 * Runs as a Robolectric test: the host pieces are prepared, the launcher activity is built and
 * brought to resumed, and posted main-looper work runs. Visible texts of the window, and of any
 * dialog showing, are printed depth-first, and the rendered window is saved as a PNG file.
 */
package com.raldevex.PointAndPlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import modem.ModemStandIn;

/**
 * The host's part of starting the app (README's start command): the modem stand-in runs on this
 * machine, the Wi-Fi DHCP gateway points at it, the activity that the manifest's launcher intent
 * resolves to starts, and the screen's texts and a picture of the window come out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final ModemStandIn modem = new ModemStandIn();

    /**
     * JUnit runs this after a failing test too, so the modem is stopped in every case.
     */
    @After
    public void stopModem() {
        modem.stop();
    }

    @Test
    public void start() throws Exception {
        // Started before the gateway is pointed here, so the app's first requests to its gateway
        // find it running.
        modem.start(80);
        Host.pointWiFiGatewayAtThisMachine();
        // The start screen checks the sensors and disables its Start button when one is missing,
        // so they are added before launch.
        Host.fitSensors();

        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent within this package starts whichever activity the manifest
        // declares, with no class name written here.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo resolved = context.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(context, resolved.activityInfo.name);

        // setup brings the activity through create, start and resume; the idle afterwards runs
        // work posted during those steps.
        Activity activity = Robolectric.buildActivity(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        System.out.println("Started " + resolved.activityInfo.name + "; texts on screen:");
        printTexts(window);
        // A dialog has its own window, so its texts are not in the activity's view tree and are
        // printed separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            printTexts(dialog.getWindow().getDecorView());

        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // With native graphics mode, drawing the decor view renders real pixels into the bitmap.
        window.draw(new Canvas(picture));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException and the test fails.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with all its children; the rest are visited in child order.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}

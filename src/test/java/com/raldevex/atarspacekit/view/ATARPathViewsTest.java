/*
 * Draws ATARTrailView and ATAREquatorialPathView into 100 by 100 bitmaps with Robolectric's native
 * graphics, which produce real pixels, after giving both views the points (10, 50) and (90, 50).
 * The pixel at (50, 50), on the line between them, must not be 0, the fully transparent value of
 * an empty bitmap.
 */
package com.raldevex.atarspacekit.view;

import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The AR kit's trail and equatorial path views, which the AR screen draws over the camera for the targets that have them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ATARPathViewsTest {

    @Test
    public void trailAndEquatorialPathDrawALineThroughTheirPoints() {
        Context context = RuntimeEnvironment.getApplication();
        ATARTrailView trail = new ATARTrailView(context, null);
        trail.setScreenPoints(new float[] {10, 50, 90, 50});
        ATAREquatorialPathView path = new ATAREquatorialPathView(context, null);
        path.setScreenPoints(new float[] {10, 50, 90, 50});

        for (View view : new View[] {trail, path}) {
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            assertNotEquals(0, bitmap.getPixel(50, 50));
        }
    }
}

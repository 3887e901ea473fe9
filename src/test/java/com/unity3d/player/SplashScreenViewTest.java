/*
 * Checks how SplashScreenView scales its splash image once it is laid out, for each scale mode in
 * wide and tall views, and that releaseBitmaps recycles both the source and the scaled bitmap and
 * clears both fields. Each view is sized by calling layout directly, and scaledBitmap is read
 * right after that.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenViewTest {

	// the placeholder unity_static_splash is 64 x 32
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private SplashScreenView layOut(int scaleMode, int width, int height) {
		SplashScreenView view = new SplashScreenView(activity, scaleMode);
		view.layout(0, 0, width, height);
		return view;
	}

	@Test
	public void splashIsDrawnOnBlackAndItsBitmapsReleased() {
		SplashScreenView view = layOut(SplashScreenView.ScaleMode.FILL, 640, 320);
		// The background is a layer list: layer 0 is opaque black and layer 1 the scaled splash.
		// In 640x320, FILL keeps the 2:1 ratio and gives exactly 640x320.
		LayerDrawable background = (LayerDrawable) view.getBackground();
		assertEquals(0xFF000000, ((ColorDrawable) background.getDrawable(0)).getColor());
		Bitmap scaled = ((BitmapDrawable) background.getDrawable(1)).getBitmap();
		assertEquals(640, scaled.getWidth());
		assertEquals(320, scaled.getHeight());

		// The source bitmap is taken before release, because releaseBitmaps sets the field to
		// null.
		Bitmap splash = view.splashBitmap;
		view.releaseBitmaps();
		assertTrue(splash.isRecycled() && scaled.isRecycled());
		assertNull(view.splashBitmap);
		assertNull(view.scaledBitmap);
	}

	@Test
	public void eachScaleModeSizesTheSplashForWideAndTallViews() {
		// In every FIT and FILL case here, the scale is the smaller of the width and height
		// ratios; CROP takes the larger. For example, FIT in 400x16 gives min(6.25, 0.5) = 0.5, so
		// 32x16, while CROP in 100x400 gives max(1.5625, 12.5) = 12.5, so 800x400, which overflows
		// the width.
		int[][] cases = {
				// mode, view width, view height, splash width, splash height
				{ SplashScreenView.ScaleMode.FIT, 400, 16, 32, 16 },
				{ SplashScreenView.ScaleMode.FIT, 40, 400, 40, 20 },
				{ SplashScreenView.ScaleMode.FILL, 400, 100, 200, 100 },
				{ SplashScreenView.ScaleMode.FILL, 100, 400, 100, 50 },
				{ SplashScreenView.ScaleMode.CROP, 400, 100, 400, 200 },
				{ SplashScreenView.ScaleMode.CROP, 100, 400, 800, 400 },
		};
		for (int[] c : cases) {
			SplashScreenView view = layOut(c[0], c[1], c[2]);
			// The label names the mode number and view size, so a failure shows which case broke.
			String label = "mode " + c[0] + " in " + c[1] + "x" + c[2];
			assertEquals(label, c[3], view.scaledBitmap.getWidth());
			assertEquals(label, c[4], view.scaledBitmap.getHeight());
		}
	}
}

package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.android.ext.InternalInterfaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Unity's part: an Activity stands in for Unity's player activity, the calls are the
 * ones the game's C# scripts make, and the splash is created and laid out as the player does.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {

	@Test
	public void run() {
		// A plain Activity takes the place of Unity's player activity.
		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		InternalInterfaceManager bridge = InternalInterfaceManager.getInstance(player);

		System.out.println("getVersion:    " + InternalInterfaceManager.getVersion());
		bridge.makeToast("Hello from the game");
		System.out.println("makeToast:     " + ShadowToast.getTextOfLatestToast());
		bridge.openUrl("https://example.com");
		Intent started = shadowOf(player).getNextStartedActivity();
		System.out.println("openUrl:       " + started.getAction() + " " + started.getData());
		System.out.println("isTablet:      " + bridge.isTablet());
		System.out.println("densityScale:  " + bridge.densityScale());

		SplashScreenView splash = new SplashScreenView(player, SplashScreenView.ScaleMode.FIT);
		// FIT in a 48x480 view is limited by the width, so this should print 48x24, as in the FIT
		// cases of SplashScreenViewTest.
		splash.layout(0, 0, 48, 480);
		System.out.println("splash (FIT in 48x480): " + splash.scaledBitmap.getWidth() + "x"
				+ splash.scaledBitmap.getHeight());
		// The view holds the bitmaps until they are released.
		splash.releaseBitmaps();
	}
}

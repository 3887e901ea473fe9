/*
 * Shows the drawable named "unity_static_splash" centered over black, sized to the view by one of
 * three scale modes. The constructor looks up the resource and requests layout. Each layout pass
 * decodes the bitmap once, computes a target size, and rebuilds the scaled copy and background
 * only when that size changes. releaseBitmaps recycles both cached bitmaps, so a later layout
 * decodes the resource again.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;

public final class SplashScreenView extends View {
	final int scaleMode;
	final int splashResId;
	Bitmap scaledBitmap;
	Bitmap splashBitmap;
	
	public SplashScreenView(Context context, int scaleMode) {
		super(context);
		this.scaleMode = scaleMode;
		// getIdentifier yields 0 when no such drawable exists, and onLayout then returns at once.
		this.splashResId = getResources().getIdentifier("unity_static_splash", "drawable", getContext().getPackageName());
		if(this.splashResId != 0) {
			this.forceLayout();
		}
	}

	public final void releaseBitmaps() {
		if(this.splashBitmap != null) {
			this.splashBitmap.recycle();
			this.splashBitmap = null;
		}
		
		if(this.scaledBitmap != null) {
			this.scaledBitmap.recycle();
			this.scaledBitmap = null;
		}
	}
	
	@Override
	final public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Bitmap splash;
		BitmapFactory.Options options;
		int bitmapW;
		int bitmapH;
		int width;
		int height;
		float desiredAspect;
		boolean bitmapAspectGT;
		Bitmap scaled;
		ColorDrawable background;
		
		if(this.splashResId == 0) {
			return;
		}
		
		splash = this.splashBitmap;
		if(splash == null) {
			options = new BitmapFactory.Options();
			// Turning off density scaling keeps the decoded bitmap at its stored pixel size, so
			// the size math below works on real pixels.
			options.inScaled = false;
			splash = BitmapFactory.decodeResource(this.getResources(), this.splashResId, options);
			this.splashBitmap = splash;
		}
		
		bitmapW = splash.getWidth();
		bitmapH = splash.getHeight();
		
		width = this.getWidth();
		height = this.getHeight();
		
		if(width == 0 || height == 0) {
			return;
		}
		
		desiredAspect = (float)bitmapW / bitmapH;
		// True when the view is proportionally no wider than the bitmap, e.g. a 1080x1920 view
		// (0.5625) against a 1920x1080 splash (about 1.78).
		bitmapAspectGT = (float)width / height <= desiredAspect;
		// bitmapW/bitmapH are turned into the target size of the scaled splash
		switch(this.scaleMode) {
			case ScaleMode.FIT:
				// FIT only shrinks, first to the view width and then, if still too tall, to the
				// height; a splash smaller than the view keeps its own size.
				if(width < bitmapW) {
					bitmapH = (int)(width / desiredAspect);
					bitmapW = width;
				}
				if(height < bitmapH) {
					bitmapW = (int)(height * desiredAspect);
					bitmapH = height;
				}
				break;
			case ScaleMode.FILL:
			case ScaleMode.CROP:
				// With the 1080x1920 view and 1920x1080 splash, FILL matches width, giving
				// 1080x607, while CROP matches height, giving 3413x1920, which overflows the view.
				if(bitmapAspectGT ^ (this.scaleMode == ScaleMode.CROP)) {
					bitmapH = (int)(width / desiredAspect);
					bitmapW = width;
				}
				else {
					bitmapW = (int)(height * desiredAspect);
					bitmapH = height;
				}
				break;
			default:
				break;
		}
		
		scaled = this.scaledBitmap;
		if(scaled != null) {
			// An unchanged size means the current background already shows this bitmap.
			if(scaled.getWidth() == bitmapW && scaled.getHeight() == bitmapH) {
				return;
			}
			scaled.recycle();
			this.scaledBitmap = null;
		}

		this.scaledBitmap = Bitmap.createScaledBitmap(splash, bitmapW, bitmapH, true);
		// Setting the display density makes BitmapDrawable draw the bitmap at its pixel size.
		this.scaledBitmap.setDensity(this.getResources().getDisplayMetrics().densityDpi);
		background = new ColorDrawable(Color.BLACK);
		BitmapDrawable foreground = new BitmapDrawable(this.getResources(), this.scaledBitmap);
		foreground.setGravity(Gravity.CENTER);
		this.setBackground(new LayerDrawable(new Drawable[]{background, foreground}));
    }

	static final class ScaleMode { 
		public final static int FIT = 1;
		public final static int FILL = 2;
		public final static int CROP = 3;
		private static final int[] ALL_MODES = new int[]{FIT, FILL, CROP};
		public static int[] values()
        {
            // A copy is returned so callers cannot change the shared array.
            return ALL_MODES.clone();
        }

		protected ScaleMode() {
		}
	}
}

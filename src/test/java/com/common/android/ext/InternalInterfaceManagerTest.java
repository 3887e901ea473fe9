/*
 * Runs the game-facing InternalInterfaceManager inside a Robolectric activity and checks its
 * effects through shadows: started intents, shown dialogs, toasts, broadcasts and the package
 * manager. setUp gives each test a bridge for a fresh activity, and tearDown resets the static
 * instance and destroys the SystemFunction singleton, so tests start from the same state. Shared
 * files are read back through the content resolver and compared byte for byte. Apps that a share
 * needs are faked by installing bare PackageInfo records; when an app is absent, the bridge is
 * expected to offer its store page instead.
 */
package com.common.android.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InternalInterfaceManagerTest {

	/**
	 * Bytes written to files or passed as picture data, then compared exactly after they come back
	 * through a content URI.
	 */
	private static final byte[] PICTURE = { 1, 2, 3, 4 };

	private Activity activity;
	private InternalInterfaceManager bridge;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume, so dialogs can be shown on
		// it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		bridge = InternalInterfaceManager.getInstance(activity);
	}

	@After
	public void tearDown() {
		// Resetting both singletons lets each test, including the one that calls tearDown midway,
		// see the state of a fresh launch.
		InternalInterfaceManager.instance = null;
		SystemFunction.getInstance().destroy();
	}

	private Intent nextStarted() {
		// Removes and returns the next started intent, or null when none is left; openUrl("") and
		// the unwritable-picture test rely on that null.
		return shadowOf(activity).getNextStartedActivity();
	}

	private AlertDialog shownDialog() {
		// Idling the main looper first runs any posted show; a dialog that is dismissed or was
		// never shown both read as null, because the latest dialog stays recorded after it closes.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void clickYes(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets work posted by the button, such as starting the store
		// activity, finish before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertStorePage(String packageName) {
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=" + packageName), intent.getData());
	}

	private byte[] streamBytes(Intent intent) throws Exception {
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream is = activity.getContentResolver().openInputStream(uri)) {
			return is.readAllBytes();
		}
	}

	private void install(String packageName) {
		// A PackageInfo carrying only the package name is enough for the shadow package manager to
		// list it as installed.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void bridgeSetsUpSystemFunctionWithTheActivity() {
		// The same activity must give back the same bridge, and creating it also creates
		// SystemFunction.
		assertSame(bridge, InternalInterfaceManager.getInstance(activity));
		assertNotNull(SystemFunction.getInstance());
		bridge.setGameObjectName("GameManager");
		bridge.setGameObjectNameForVideo("VideoManager");
		assertEquals("GameManager", bridge.getGameObjectName());
		assertEquals("InternalSDK:internal_sdk-android-lib-v1.0.3", InternalInterfaceManager.getVersion());
	}

	@Test
	public void rateUsShowsClosesAndRecordsTheRating() {
		bridge.rateUs();
		AlertDialog dialog = shownDialog();
		assertNotNull(dialog);
		// dissmissRateUs must close the very dialog that rateUs opened.
		bridge.dissmissRateUs();
		assertFalse(dialog.isShowing());

		bridge.rateUs();
		clickYes(shownDialog());
		// Accepting marks the game as rated and opens the store page of the app's own package.
		assertTrue(bridge.isRated());
		assertStorePage(activity.getPackageName());
	}

	@Test
	public void rateUsShowsOneDialogAfterSystemFunctionIsDestroyedAndSetUpAgain() {
		// Tears down midway and sets up again; exactly one dialog shown across the whole test
		// means no leftover state adds a second one.
		tearDown();
		bridge = InternalInterfaceManager.getInstance(activity);
		bridge.rateUs();
		shownDialog();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void rateUsShowsNoDialogWhenNotNeededOrRated() {
		// With the flag off nothing shows, and once rated, nothing shows even with the flag back
		// on.
		bridge.setNeedRateUsDlg(false);
		bridge.rateUs();
		assertNull(shownDialog());

		bridge.setNeedRateUsDlg(true);
		bridge.rateUs();
		clickYes(shownDialog());
		// Forgetting the clicked dialog means the final null reflects only what the third rateUs
		// call did.
		ShadowAlertDialog.reset();
		bridge.rateUs();
		assertNull(shownDialog());
	}

	@Test
	public void openUrlViewsTheUrlAndNothingWhenEmpty() {
		bridge.openUrl("https://example.com/game");
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/game"), intent.getData());

		bridge.openUrl("");
		// An empty URL must start no activity at all.
		assertNull(nextStarted());
	}

	@Test
	public void sendMailOpensTheMailAppWithSubjectAndBody() {
		bridge.sendMailByIntent("Feedback", "Great game");
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		// Only the mailto scheme is checked, not a recipient.
		assertEquals("mailto", intent.getData().getScheme());
		assertEquals("Feedback", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Great game", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void popAlertDialogShowsTheText() {
		bridge.popAlertDialog("Level complete");
		assertEquals("Level complete", shadowOf(shownDialog()).getMessage().toString());
	}

	@Test
	public void makeToastShowsAShortToast() {
		bridge.makeToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void sdCardPathIsExternalStorageWhenMountedElseFilesDir() {
		// Mounted storage yields the external storage directory; unmounted storage falls back to
		// the app's files directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), bridge.getSdCardPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(activity.getFilesDir().getAbsolutePath(), bridge.getSdCardPath());
	}

	@Test
	public void go2MarketDetailOpensThePackagesStorePage() {
		bridge.go2MarketDetail("com.example.game");
		assertStorePage("com.example.game");
	}

	@Test
	public void emailWithPictureAttachesAssetFileOrData() throws Exception {
		// The expected asset bytes are read from the same asset, so the test holds whatever
		// pic.png contains.
		byte[] asset;
		try (InputStream is = activity.getAssets().open("pictures/pic.png")) {
			asset = is.readAllBytes();
		}
		File file = new File(activity.getFilesDir(), "photo.png");
		Files.write(file.toPath(), PICTURE);

		// The three calls take an asset path, an absolute file path and raw bytes, and each must
		// produce the same kind of send intent.
		bridge.sendEmailAndAssetPic("a@example.com", "Asset", "pictures/pic.png");
		assertEmailWithPicture("a@example.com", "Asset", asset);
		bridge.sendEmailAndFilePic("b@example.com", "File", file.getAbsolutePath());
		assertEmailWithPicture("b@example.com", "File", PICTURE);
		bridge.sendEmailAndPicData("c@example.com", "Data", PICTURE);
		assertEmailWithPicture("c@example.com", "Data", PICTURE);
	}

	private void assertEmailWithPicture(String address, String subject, byte[] picture) throws Exception {
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		// The single address is expected as a one-element array.
		assertArrayEquals(new String[] { address }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(subject, intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(picture, streamBytes(intent));
	}

	private void assertSharedInChooser(String type, byte[] content) throws Exception {
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT; the type and the stream are
		// checked on that inner intent.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(type, share.getType());
		assertArrayEquals(content, streamBytes(share));
	}

	private void assertPromptOpensStorePage(String message, String packageName) {
		AlertDialog prompt = shownDialog();
		assertEquals(message, shadowOf(prompt).getMessage().toString());
		// Accepting the prompt must open the missing package's store page.
		clickYes(prompt);
		assertStorePage(packageName);
	}

	@Test
	public void sharePictureToInstalledAppsOpensAChooser() throws Exception {
		install("com.instagram.android");
		install("com.facebook.katana");
		install("com.google.android.apps.messaging");
		install("com.twitter.android");
		bridge.sendImageToInstagram("", PICTURE);
		assertSharedInChooser("image/*", PICTURE);
		bridge.sendImageToFacebook("", PICTURE);
		assertSharedInChooser("image/*", PICTURE);
		bridge.sendImageToMessage("", PICTURE);
		assertSharedInChooser("image/*", PICTURE);
		bridge.sendImageToTwitter("", PICTURE);
		assertSharedInChooser("image/*", PICTURE);
	}

	@Test
	public void pictureThatCannotBeWrittenIsNotShared() throws Exception {
		install("com.instagram.android");
		// A plain file named share is placed at the root of external storage; with it there,
		// neither the app share nor the email with picture data may start an activity.
		Files.write(new File(Environment.getExternalStorageDirectory(), "share").toPath(), PICTURE);
		bridge.sendImageToInstagram("", PICTURE);
		bridge.sendEmailAndPicData("c@example.com", "Data", PICTURE);
		assertNull(nextStarted());
	}

	@Test
	public void sharePictureToMissingAppPromptsForItsStorePage() {
		// With nothing installed, the share prompts with the app's name and leads to its package's
		// store page.
		bridge.sendImageToInstagram("", PICTURE);
		assertPromptOpensStorePage("No Instagram detected. Go to download now?", "com.instagram.android");
	}

	@Test
	public void shareVideoToInstalledAppsOpensAChooser() throws Exception {
		File video = new File(activity.getFilesDir(), "clip.mp4");
		Files.write(video.toPath(), PICTURE);
		install("com.facebook.katana");
		install("com.google.android.apps.messaging");
		bridge.sendVideoToFacebook("", video.getAbsolutePath());
		assertSharedInChooser("video/*", PICTURE);
		bridge.sendVideoToMessage("", video.getAbsolutePath());
		assertSharedInChooser("video/*", PICTURE);
	}

	@Test
	public void messagesSharingChecksTheMessagesApp() throws Exception {
		// Only the other app is installed, so both video and image sharing to the messages app
		// must prompt for the messages package.
		install("com.facebook.katana");
		bridge.sendVideoToMessage("", "/sdcard/clip.mp4");
		assertPromptOpensStorePage("No Android Messages detected. Go to download now?",
				"com.google.android.apps.messaging");
		// The reset stops the second prompt check from finding the first, already clicked dialog.
		ShadowAlertDialog.reset();
		bridge.sendImageToMessage("", PICTURE);
		assertPromptOpensStorePage("No Android Messages detected. Go to download now?",
				"com.google.android.apps.messaging");
	}

	@Test
	public void facebookVideoPromptsForFacebook() {
		// The messages app alone being installed must not satisfy the check for video sharing to
		// the other app.
		install("com.google.android.apps.messaging");
		bridge.sendVideoToFacebook("", "/sdcard/clip.mp4");
		assertPromptOpensStorePage("No Facebook detected. Go to download now?", "com.facebook.katana");
	}

	@Test
	public void deviceFactsOfAPhone() {
		// The default Robolectric device reports a connected network, a non-tablet screen size and
		// mdpi density, so the scale is 1.0.
		assertTrue(bridge.checkNetworkAvailable());
		assertFalse(bridge.isTablet());
		assertEquals(1.0f, bridge.densityScale(), 0.001f);
	}

	@Test
	@Config(qualifiers = "xlarge-xhdpi")
	public void deviceFactsOfAnOfflineTablet() {
		// A null active network means offline; the xlarge qualifier makes it a tablet, and xhdpi
		// gives 320 / 160 = 2.0.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(bridge.checkNetworkAvailable());
		assertTrue(bridge.isTablet());
		assertEquals(2.0f, bridge.densityScale(), 0.001f);
	}

	@Test
	public void refreshDCIMBroadcastsAMediaScanOfTheFile() {
		bridge.refreshDCIM("/sdcard/DCIM/shot.png");
		List<Intent> broadcasts = shadowOf(activity).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.parse("file:///sdcard/DCIM/shot.png"), scan.getData());
	}

	@Test
	public void listAssetFilesCountsTheAssetsUnderAPath() {
		// The pictures folder holds one asset, and a missing folder counts as 0 rather than
		// failing.
		assertEquals(1, bridge.listAssetFiles("pictures"));
		assertEquals(0, bridge.listAssetFiles("missing"));
	}
}

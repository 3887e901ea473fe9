/*
 * Gives callers one object for rating prompts, mail, sharing, dialogs, toasts and device queries
 * by forwarding each call to the shared SystemFunction instance. getInstance builds this object
 * once, and its constructor also creates the SystemFunction singleton with the same context, so
 * that call must come first for the forwarding methods to do anything. Each forwarding method
 * fetches SystemFunction.getInstance() and, when it is null (for example after
 * SystemFunction.destroy), does nothing or returns a fallback of false, null, 0.0f or -1. A few
 * methods only log, return fixed literals or have empty bodies.
 */
package com.common.android.ext;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class InternalInterfaceManager {

	private static final String SDK_VERSION = "internal_sdk-android-lib-v1.0.3";
	/**
	 * Set lazily by getInstance; being public, it can also be read or replaced directly from
	 * outside.
	 */
	public static InternalInterfaceManager instance;
	/**
	 * Kept only so callers can read it back through getGameObjectName; nothing else in this class
	 * reads it.
	 */
	private String gameObjectName;
	private String gameObjectNameForVideo;

	private Context context;

	private static final String Tag = "UnityInternalManager";

	/**
	 * SystemFunction.getInstance(context) only constructs when no instance exists yet, so if one
	 * already exists, the context passed here is not handed to it.
	 */
	public InternalInterfaceManager(Context context) {
		this.context = context;
		SystemFunction.getInstance(context);
	}

	/**
	 * The first call fixes the context; every later call returns that same object and ignores its
	 * argument.
	 */
	public static InternalInterfaceManager getInstance(Context context) {

		if (null == instance) {
			instance = new InternalInterfaceManager(context);
		}
		return instance;
	}

	public void setGameObjectName(String name) {
		this.gameObjectName = name;
	}

	public void setGameObjectNameForVideo(String name) {
		Log.i("InternalInterface", "setGameObjectNameForVideo" + name);
		this.gameObjectNameForVideo = name;
	}

	public String getGameObjectName() {

		return this.gameObjectName;
	}

	public void rateUs() {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().rateUs();
		}
	}

	public void dissmissRateUs() {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().dismissRateUs();
		}
	}

	/**
	 * Returns false both when the user has not rated and when SystemFunction is absent, so callers
	 * cannot tell those two cases apart.
	 */
	public boolean isRated() {
		if (null != SystemFunction.getInstance()) {
			return SystemFunction.getInstance().isRate();
		}
		return false;
	}

	public void openUrl(String strUrl) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().openUrl(strUrl);
		}
	}

	public void sendMailByIntent(String subject, String body) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().sendMailByIntent(subject, body);
		}
	}

	public void popAlertDialog(String text) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().popAlertDialog(text);
		}
	}

	public void makeToast(String text) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().makeToast(text);
		}
	}

	/**
	 * Returns null only when SystemFunction is absent, because SystemFunction.getSdCardPath always
	 * falls back to the internal files directory.
	 */
	public String getSdCardPath() {
		if (null != SystemFunction.getInstance()) {
			return SystemFunction.getInstance().getSdCardPath();
		}
		return null;
	}

	public void go2MarketDetail(String packageName) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().go2MarketDetail(packageName);
		}
	}

	public void sendEmailAndAssetPic(String recepEmailAddress, String emailTitle,
			String picPath) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().sendEmailAndAssetPic(recepEmailAddress,
					emailTitle, picPath);
		}
	}

	public void sendEmailAndFilePic(String recepEmailAddress, String emailTitle,
			String picPath) {
		Log.e("InternalInterface", "sendEmailAndFilePic with fileName");
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().sendEmailAndFilePic(recepEmailAddress,
					emailTitle, picPath);
		}
	}

	public void sendEmailAndPicData(String recepEmailAddress, String emailTitle,
			byte[] imgData) {
		// imgData.length is evaluated for the log before the instance check, so a null array
		// throws NullPointerException here; the bytes then go to the byte[] overload, which writes
		// them to a file before mailing.
		Log.e("InternalInterface", "sendEmailAndFilePic with imgData" + imgData.length);
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().sendEmailAndFilePic(recepEmailAddress,
					emailTitle, imgData);
		}
	}

	public void sendImageToInstagram(String filePath, byte[] imgData) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().sendImageToInstagram(filePath, imgData);
		}
	}

	public void openCameraFlash(boolean open) {
		Log.e("InternalInterface", "openCameraFlash " + open);
	}

	/**
	 * True on API 23 and above, by comparing the running SDK level with the M constant.
	 */
	private boolean isMarshmallowOrLater() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return true;
		} else {
			return false;
		}
	}

	public void sendImageToFacebook(String filePath, byte[] imgData) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().sendImageToFacebook(filePath, imgData);
		}
	}

	public void sendVideoToFacebook(String filePath, String videoPath) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().sendVideoToFacebook(filePath, videoPath);
		}
	}

	public void sendImageToMessage(String filePath, byte[] imgData) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().sendImageToMessage(filePath, imgData);
		}
	}

	public void sendVideoToMessage(String filePath, String videoPath) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().sendVideoToMessage(filePath, videoPath);
		}
	}

	public void sendImageToTwitter(String filePath, byte[] imgData) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().sendImageToTwitter(filePath, imgData);
		}
	}

	public boolean checkNetworkAvailable() {
		if (null != SystemFunction.getInstance()) {
			return SystemFunction.getInstance().checkNetworkAvailable();
		}
		return false;
	}

	public boolean isTablet() {
		if (null != SystemFunction.getInstance()) {
			return SystemFunction.getInstance().isTablet();
		}
		return false;
	}

	/**
	 * Returns 0.0f when SystemFunction is absent, so a caller that divides by this value must
	 * check for zero first.
	 */
	public float densityScale() {
		if (null != SystemFunction.getInstance()) {
			return SystemFunction.getInstance().densityScale();
		}
		return 0.0f;
	}

	public void endSession() {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().endSession();
		}
	}

	public void refreshDCIM(String path) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().refreshDCIM(path);
		}
	}

	/**
	 * Returns -1 when SystemFunction is absent, while SystemFunction returns 0 on an IOException,
	 * so -1 marks only the missing instance.
	 */
	public int listAssetFiles(String path) {
		if (null != SystemFunction.getInstance()) {
			return SystemFunction.getInstance().listAssetFiles(path);
		}
		return -1;
	}

	/**
	 * Changes an in-memory flag that the rate-us receiver checks before showing its dialog; it is
	 * not persisted.
	 */
	public void setNeedRateUsDlg(boolean bNeed) {
		if (null != SystemFunction.getInstance()) {
			SystemFunction.getInstance().setNeedRateUsDlg(bNeed);
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Prefixes the constant, giving "InternalSDK:internal_sdk-android-lib-v1.0.3".
	 */
	public static String getVersion() {
		return "InternalSDK:" + SDK_VERSION;
	}

    public void doNewsBlast()
    {
    }

    public void showMoreGame()
    {
    }

    /**
     * This getter and the two below return fixed literals with no lookup or configuration.
     */
    public String GetAdAppId() {
        return "YOUR_ADMOB_APP_ID";
    }

    public String GetAdBannerId() {
        return "YOUR_ADMOB_BANNER_ID";
    }

    public String GetAdInterstitialId() {
        return "YOUR_ADMOB_INTERSTITIAL_ID";
    }

}

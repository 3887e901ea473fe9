/*
 * Wraps Android platform actions behind a process-wide singleton built from one Context: the
 * rating prompt, mail and share intents, dialogs and toasts, storage paths, and network and screen
 * queries. The constructor opens the preferences file that holds the rated flag and registers a
 * receiver for the rate-us action. rateUs posts to the UI thread and broadcasts that action, and
 * the receiver shows the dialog unless prompts are turned off or rating is already done. The image
 * share methods check for the target app's package, write the bytes to a fixed share.jpg under
 * external storage and open a chooser; the video share methods wrap the given path instead. Many
 * methods cast the context to Activity, so it must be one; destroy unregisters the receiver and
 * clears the singleton.
 */
package com.common.android.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SystemFunction {

	/**
	 * Cleared by destroy, after which the next getInstance(context) builds a new object and
	 * registers its receiver again.
	 */
	protected static SystemFunction mInstance = null;

	protected Context mContext;

	/**
	 * Changed only by initNativeEnv, which sets it once.
	 */
	protected boolean isNativeEnvInitialized;

	protected boolean isRate;
	protected boolean isNewsShowing;

	/**
	 * Written by setup after the singleton exists.
	 */
	protected int platformCode;
	/**
	 * Preferences file opened in mode 0 (private); its STR_ISRATE boolean is the lasting record of
	 * whether the user chose to rate.
	 */
	private SharedPreferences sharedPre;
	/** 是否需要弹出rate对话框，可配置 */
	private boolean bNeedRateUsDlg = true;

	public static final int REQ_CODE_SEND = 161;

	private final static String SP_FLURRY = "sharedPre_flurry";
	protected final static String STR_ISFIRSTTIME = "isFirstTime";
	protected final static String STR_INSTALLATIONTIME = "installationTime";
	protected final static String STR_ISRATE = "isRate";

	protected final static String STR_LAUNCHSESSIONS = "launchSessions";
	protected final static String STR_DAY1 = "day1";
	protected final static String STR_DAY2 = "day2";
	protected final static String STR_DAY3 = "day3";
	protected final static String STR_DAY7 = "day7";
	protected final static String STR_DAY14 = "day14";
	protected final static String STR_DAY21 = "day21";
	protected final static String STR_DAY28 = "day28";

	protected final static String STR_FLURRT_KEY = "Flurry_Key";

	public final static String STR_SESSIONS_PLAYED = "Sessions Played";
	public final static String STR_NEWSBLAST_SERVICE = "NewsBlastService";
	public final static String STR_SNEDERID = "GCM_SenderId";

	/**
	 * The same action is sent by showRateUsDialog and received by rateUsReceiver, so the dialog is
	 * always built inside the receiver.
	 */
	public final static String ACTION_INTENT_RATEUS = "com.android.porting.common.rateus";
	public final static String ACTION_LIFR_CIRCLE_FILTER = "com.ssc.broadcast.life_cricle";

	private final static int THREADINTERVAL = 5;

	private boolean isRunning;
	/**
	 * Holds the most recently built rate dialog so closeRateUsDialog can dismiss it.
	 */
	private AlertDialog rateDialog;

	/**
	 * Creates the singleton with this context if it does not exist yet, then records the platform
	 * code; if it already exists, the context is ignored.
	 */
	public static SystemFunction setup(Context context, int curPlatformCode) {
		SystemFunction.getInstance(context).platformCode = curPlatformCode;
		return SystemFunction.getInstance(context);
	}

	protected SystemFunction(Context context) {
		mContext = context;
		isNativeEnvInitialized = false;
		sharedPre = context.getSharedPreferences(SP_FLURRY, 0);
		IntentFilter filter = new IntentFilter(ACTION_INTENT_RATEUS);
		// From API 33 an export flag can be passed at registration; RECEIVER_NOT_EXPORTED limits
		// the receiver to broadcasts from this app, and this matters for the rate-us action, which
		// only this class sends. rateUsReceiver is not null here because Java runs field
		// initializers before the constructor body.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(rateUsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(rateUsReceiver, filter);
		}
	}

	/**
	 * Returns early when prompts are turned off or the stored flag is already true; otherwise it
	 * builds and shows a fresh dialog on each broadcast, and only the positive button records that
	 * the user rated.
	 */
	private final BroadcastReceiver rateUsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!bNeedRateUsDlg || isRate()) {
				return;
			}
			rateDialog = new AlertDialog.Builder(SystemFunction.this.mContext)
			.setMessage("Enjoying the game? Please take a moment to rate it.")
			.setPositiveButton("Rate it now",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// commit writes synchronously, so isRate reads true even if the
							// process dies right after the store opens.
							sharedPre.edit().putBoolean(STR_ISRATE, true).commit();
							go2MarketDetail(SystemFunction.this.mContext.getPackageName());
						}
					}).setNegativeButton("No, thanks", null).show();
		}
	};

	public static SystemFunction getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new SystemFunction(context);
		}

		return mInstance;
	}

	/**
	 * Before any getInstance(context) call, or after destroy, this logs an error and returns null;
	 * each InternalInterfaceManager method checks for that null.
	 */
	public static SystemFunction getInstance() {

		if (mInstance == null){
		    Log.e("SystemFunction","error: SystemFunction did not initialize, please call SystemFunction.getInstance(context)");
        }
		return mInstance;
	}

	/**
	 * 初始化native环境变量，供后面供native 使用
	 */
	public void initNativeEnv() {

		// Makes repeated calls harmless; the method only sets this flag.
		if (isNativeEnvInitialized) {
			return;
		}

		isNativeEnvInitialized = true;
	}

	/**
	 * After this, getInstance() returns null, so every facade call becomes a no-op; a second
	 * destroy on the same object makes unregisterReceiver throw IllegalArgumentException, because
	 * the receiver is no longer registered.
	 */
	public void destroy() {
		mContext.unregisterReceiver(rateUsReceiver);
		mInstance = null;
	}

	public void contactUs() {

	}

	public void rating() {

	}

	/**
	 * Posts to the UI thread, and the dialog itself is built in the receiver when the broadcast
	 * arrives; throws ClassCastException if the context is not an Activity.
	 */
	public void rateUs() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				showRateUsDialog();
			}
		});
	}

	/**
	 * Posted to the UI thread like rateUs, so it is safe to call from a non-UI thread.
	 */
	public void dismissRateUs() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				closeRateUsDialog();
			}
		});
	}

	public void onFlurryEvent(String eventString) {
	}

	public void sendMailByIntent(String subject, String text) {
		// ACTION_SENDTO with a bare mailto: URI limits the choice to email apps and sets no
		// recipient; startActivity throws ActivityNotFoundException if no app handles it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		mContext.startActivity(intent);
	}

	/**
	 * Posts to the UI thread, because a dialog can only be shown from the thread that owns the
	 * Activity's windows.
	 */
	public void popAlertDialog(final String text) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(SystemFunction.this.mContext)
				.setMessage(text).setPositiveButton("OK", null).show();
			}
		});
	}

	/**
	 * Posts to the UI thread for the same reason as popAlertDialog, so game or worker threads can
	 * call it.
	 */
	public void makeToast(final String text) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns the external storage root when its state is MEDIA_MOUNTED, for example
	 * /storage/emulated/0; in any other state it returns the app's internal files directory.
	 */
	public String getSdCardPath() {

		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? Environment
				.getExternalStorageDirectory().getAbsolutePath()
				: mContext.getFilesDir().getAbsolutePath();
	}

    public void refreshDCIM(String path)
    {
        final Uri refreshUri = Uri.parse("file://" + path);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                Intent refreshIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                refreshIntent.setData(refreshUri);
                mContext.sendBroadcast(refreshIntent);
            }
        });


    }


	/**
	 * Writes imgData to <external root><folderName>/share.jpg, so folderName must start with a
	 * slash: "/share" gives ".../share/share.jpg". Every call overwrites that same file, and any
	 * exception gives null.
	 */
	private File createShareFile(String folderName,byte[] imgData) {
		BufferedOutputStream bos = null;
		File shareFile = null;
		try {
			File sdDCIM = Environment.getExternalStorageDirectory();
			File storeDir = new File(sdDCIM.getAbsolutePath() + folderName);
			// The result of mkdirs is not checked; a directory that already exists is fine, and a
			// failure shows up as an exception when the stream opens.
			storeDir.mkdirs();
			shareFile = new File(storeDir, "share" + ".jpg");
			FileOutputStream fos = new FileOutputStream(shareFile);
			bos = new BufferedOutputStream(fos);
			bos.write(imgData);
		} catch (Exception e) {
			e.printStackTrace();
			shareFile = null;
		} finally {
			// Flushing and closing in finally pushes buffered bytes to disk; a failure there also
			// returns null, so a partly written file is not shared.
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (Exception e) {
					shareFile = null;
				}
			}
		}
		return shareFile;
	}

	/**
	 * Only wraps the path and does not check that the file exists; a null path makes the File
	 * constructor throw NullPointerException, which is caught, and null is returned.
	 */
	private File createShareFile(String path) {
		File videoShareFile = null;
		try {
			videoShareFile = new File(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoShareFile;
	}

	/**
	 * Used by every share method for every target: it sets the MIME type, attaches the file
	 * through ShareFileProvider.putStream and opens a chooser. A null file, such as a failed
	 * createShareFile, ends silently with no feedback.
	 */
	public void createInstagramIntent(String type, File media) {
		if (media == null) {
			return;
		}
		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);

		share.setType(type);
		ShareFileProvider.putStream(mContext, share, media);
        mContext.startActivity(Intent.createChooser(share,"Share to"));
	}

    /**
     * When the package is installed, the file write and chooser run on the calling thread;
     * otherwise a dialog on the UI thread offers the store page for the package hard-coded below.
     * filePath is not read.
     */
    public void sendImageToInstagram(String filePath, byte[] imgData) {
        Log.e("SystemFunction","SendImageToInstagram");
        if(instagramInstalled())
        {
            File mediaFile = createShareFile("/share",imgData);
            createInstagramIntent("image/*", mediaFile);
        }
        else
        {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(SystemFunction.this.mContext)
					.setMessage( "No Instagram detected. Go to download now?")
					.setPositiveButton("Yes, Get it",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Uri disUri = Uri
										.parse("market://details?id=com.instagram.android");
									Intent intent = new Intent(Intent.ACTION_VIEW,
										disUri);
									SystemFunction.this.mContext.startActivity(intent);
								}
							}).setNegativeButton("No, thanks", null).show();
				}
			});

        }
    }

    /**
     * Same flow as sendImageToInstagram, with this method's own package check and store link.
     */
    public void sendImageToFacebook(String filePath, byte[] imgData) {
        Log.e("SystemFunction","sendImageToFacebook");
        if(facebookInstalled())
        {
            File mediaFile = createShareFile("/share",imgData);
            createInstagramIntent("image/*", mediaFile);
        }
        else
        {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(SystemFunction.this.mContext)
					.setMessage( "No Facebook detected. Go to download now?")
					.setPositiveButton("Yes, Get it",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Uri disUri = Uri
										.parse("market://details?id=com.facebook.katana");
									Intent intent = new Intent(Intent.ACTION_VIEW,
										disUri);
									SystemFunction.this.mContext.startActivity(intent);
								}
							}).setNegativeButton("No, thanks", null).show();
				}
			});

        }
    }

    public void sendVideoToFacebook(String filePath, String videoPath) {
        Log.e("SystemFunction","sendVideoToFacebook");
        if(facebookInstalled())
        {
            File mediaFile = createShareFile(videoPath);
            createInstagramIntent("video/*", mediaFile);
        }
        else
        {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(SystemFunction.this.mContext)
					.setMessage( "No Facebook detected. Go to download now?")
					.setPositiveButton("Yes, Get it",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Uri disUri = Uri
										.parse("market://details?id=com.facebook.katana");
									Intent intent = new Intent(Intent.ACTION_VIEW,
										disUri);
									SystemFunction.this.mContext.startActivity(intent);
								}
							}).setNegativeButton("No, thanks", null).show();
				}
			});

        }
    }

    /**
     * Same image flow as the other share methods, with the package check done by
     * messagesInstalled.
     */
    public void sendImageToMessage(String filePath, byte[] imgData) {
        Log.e("SystemFunction","sendImageToMessage");
        if(messagesInstalled())
        {
            File mediaFile = createShareFile("/share",imgData);
            createInstagramIntent("image/*", mediaFile);
        }
        else
        {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(SystemFunction.this.mContext)
					.setMessage( "No Android Messages detected. Go to download now?")
					.setPositiveButton("Yes, Get it",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Uri disUri = Uri
										.parse("market://details?id=com.google.android.apps.messaging");
									Intent intent = new Intent(Intent.ACTION_VIEW,
										disUri);
									SystemFunction.this.mContext.startActivity(intent);
								}
							}).setNegativeButton("No, thanks", null).show();
				}
			});

        }


    }

    /**
     * Video counterpart of sendImageToMessage; videoPath is used as given, with no copy.
     */
    public void sendVideoToMessage(String filePath, String videoPath) {
        Log.e("SystemFunction","sendVideoToMessage");
        if(messagesInstalled())
        {
            File mediaFile = createShareFile(videoPath);
            createInstagramIntent("video/*", mediaFile);
        }
        else
        {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(SystemFunction.this.mContext)
					.setMessage( "No Android Messages detected. Go to download now?")
					.setPositiveButton("Yes, Get it",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Uri disUri = Uri
										.parse("market://details?id=com.google.android.apps.messaging");
									Intent intent = new Intent(Intent.ACTION_VIEW,
										disUri);
									SystemFunction.this.mContext.startActivity(intent);
								}
							}).setNegativeButton("No, thanks", null).show();
				}
			});

        }
    }

    /**
     * Same image flow as the other share methods, with the package check done by twitterInstalled.
     */
    public void sendImageToTwitter(String filePath, byte[] imgData) {
        Log.e("SystemFunction","sendImageToTwitter");
        if(twitterInstalled())
        {
            File mediaFile = createShareFile("/share",imgData);
            createInstagramIntent("image/*", mediaFile);
        }
        else
        {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(SystemFunction.this.mContext)
					.setMessage( "No Twitter detected. Go to download now?")
					.setPositiveButton("Yes, Get it",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Uri disUri = Uri
										.parse("market://details?id=com.twitter.android");
									Intent intent = new Intent(Intent.ACTION_VIEW,
										disUri);
									SystemFunction.this.mContext.startActivity(intent);
								}
							}).setNegativeButton("No, thanks", null).show();
				}
			});

        }
    }

	/**
	 * getPackageInfo throws NameNotFoundException for a package it cannot find, which is caught
	 * and turned into false; from Android 11 the lookup only sees packages this app may query, so
	 * a package it cannot see also gives false.
	 */
	private boolean isAppInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = context .getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return packageInfo != null;
	}
    
    public boolean instagramInstalled()
    {
        String packageName = "com.instagram.android";
        return isAppInstalled(mContext, packageName);
    }

    public boolean facebookInstalled()
    {
        String packageName = "com.facebook.katana";
        return isAppInstalled(mContext, packageName);
    }

    public boolean twitterInstalled()
    {
        String packageName = "com.twitter.android";
        return isAppInstalled(mContext, packageName);
    }

    public boolean messagesInstalled()
    {
        String packageName = "com.google.android.apps.messaging";
        return isAppInstalled(mContext, packageName);
    }
	
	/**
	 * Reads the whole asset into memory in 4096-byte chunks, so a 10,000-byte asset takes reads of
	 * 4096, 4096 and 1808; on an IOException the error is logged and no mail is sent.
	 */
	public void sendEmailAndAssetPic(String recepientEmail, String title,
			String picPath) {
		try {
			InputStream is = mContext.getAssets().open(picPath);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			sendEmailAndFilePic(recepientEmail, title, bos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bytes to the shared share.jpg first and sends nothing when that returns null.
	 */
	public void sendEmailAndFilePic(String mailto, String subject, byte[] imgData) {
		File picFile = createShareFile("/share", imgData);
		if (picFile != null) {
			sendEmailAndFilePic(mailto, subject, picFile.getAbsolutePath());
		}
	}

	/**
	 * EXTRA_EMAIL takes a String[], so the single recipient is wrapped in an array; no chooser is
	 * used here, unlike the share methods.
	 */
	public void sendEmailAndFilePic(String mailto, String subject, String fileName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailto });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		ShareFileProvider.putStream(mContext, intent, new File(fileName));
		mContext.startActivity(intent);
	}

    public void openUrl(final String url) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Null or empty URLs are dropped without any message.
                if(!TextUtils.isEmpty(url)){
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(url));
                    mContext.startActivity(it);
                }
            }
        });
    }

    public boolean checkNetworkAvailable()
    {
         ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return true;
        }
        return false;
    }

	public boolean isTablet()
	{
		// large and xlarge screens count as tablets
		return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public float densityScale(){
        // The scale relative to 160 dpi, so a 320 dpi screen gives 2.0.
        return mContext.getResources().getDisplayMetrics().density;
	}

	public void go2MarketDetail(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packageName));
		mContext.startActivity(intent);
	}

	private String getPackageLink() {
		return null;
	}

	public void endSession() {
    }

    public int listAssetFiles(String path) {
        // 返回当前assets 目录下的文件数
        AssetManager assetManager = mContext.getAssets() ;
        String [] files = null ;
        try
        {
            // Lists only the direct entries under path; an IOException is logged and the method
            // returns 0.
            files = assetManager.list(path) ;
            return  files.length ;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return 0 ;
    }


    public int getScreenRotation()
	{
		// Needs an Activity context; returns a Surface.ROTATION_* value from 0 to 3, one for each
		// quarter turn.
		Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		return display.getRotation();
	}

	public void closeRateUsDialog() {
		// Only a dialog that is still showing is dismissed and its reference cleared; a dialog
		// closed by one of its own buttons stays referenced until the next broadcast replaces it.
		if (rateDialog != null && rateDialog.isShowing()) {
			rateDialog.dismiss();
			rateDialog = null;
		}
	}

	public void showRateUsDialog() {
		// Sent as a broadcast rather than shown directly, so the receiver's checks of
		// bNeedRateUsDlg and isRate decide whether a dialog appears.
		Intent intent = new Intent(ACTION_INTENT_RATEUS);
		mContext.sendBroadcast(intent);
	}
	
	public boolean isRate(){
		// Reads the stored flag, which defaults to false; in this class only the dialog's positive
		// button sets it to true.
		return sharedPre.getBoolean(STR_ISRATE, false);
	}

	public void setNeedRateUsDlg(boolean isNeed) {
		// Kept only in memory, so a new instance created after destroy starts with prompts turned
		// on again.
		bNeedRateUsDlg = isNeed;
	}
}

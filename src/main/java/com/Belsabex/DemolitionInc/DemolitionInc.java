/*
 * Starts the native game as an NvEventQueueActivity subclass. The static block loads the native
 * libraries when the class initializes, so the native methods declared below can bind. onCreate
 * collects device and package details and hands them to native code in one nativeSetParams call.
 * Only after that does it run the base onCreate and fire a one-shot background launch request.
 * Lifecycle, result and low-memory callbacks are forwarded to the FacebookHelper and
 * DownloadHelper singletons and to native code, and the static s_DIActivity exposes the running
 * activity to FacebookHelper's dialog.
 */
package com.Belsabex.DemolitionInc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nvidia.devtech.CrashHandler;
import com.nvidia.devtech.NvEventQueueActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class DemolitionInc extends NvEventQueueActivity //needs to be tied to an android.app.Activity
{
	private static final String EXP_PATH = "/Android/obb/";
	
    static {
    	// native libraries are loaded before anything else
		System.loadLibrary("EGL");
	    System.loadLibrary("FinalDGameGL");
    }

	/** Called when the activity is first created. */
    @Override public void onCreate(Bundle savedInstanceState)
	{
    	// Stored first, because FacebookHelper.ShowFBDialog builds its dialog on this static
    	// reference rather than on its own activity field.
    	s_DIActivity = this;
    	
    	// Get the telephony manager spec
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = tm.getNetworkOperatorName();
       	int iEmulator = 0;
        // A network operator name of exactly "Android" is taken as the emulator marker and passed
        // to native code as isEmulator 1; any other name, or null, gives 0.
        if ("Android".equals(operatorName)) {
     		iEmulator = 1;
        } else {
        	iEmulator = 0;
        }
	 
		// get the home path
        PackageManager packMgr = getPackageManager();
        ApplicationInfo appInfo;
        try {
        	// The application info is needed for the APK path below, so failing to find our own
        	// package ends startup with a RuntimeException.
        	appInfo = packMgr.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
           throw new RuntimeException("Unable to locate assets, aborting...");
        }
        String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		String sPackageName = getPackageName();
		// The external storage root is passed as the expansion path, and sourceDir, the installed
		// APK path, is passed as sHomePath.
		String sExpansionFiles = externalStorage;
		String apkFilePath = appInfo.sourceDir;
		String localFilesPath = getFilesDir().getAbsolutePath() + "/";

		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int localVersionNumber = pinfo.versionCode;

		// The arguments below must stay in the order nativeSetParams declares: SDK level, emulator
		// flag, language code, expansion path, APK path, local path, versionCode, package name,
		// data file.
		String sDataFile = "Zeroscale/DemolitionInc/Data.prz";
		// setting static data
		nativeSetParams(Integer.parseInt(Build.VERSION.SDK), iEmulator, Locale.getDefault().getLanguage(), sExpansionFiles, apkFilePath, localFilesPath, localVersionNumber, sPackageName, sDataFile );

		wantsMultitouch = true;

		TegraId = GetTegraId();
        
        Log.d("DI", "sPackageName: " + sPackageName );
        
		FacebookHelper.getInstance().SetActivity(this);
		
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

        super.onCreate(savedInstanceState);
        
        FireLaunchRequest();
    }
    
    /**
     * Joins base, package name, version and ANDROID_ID with slashes. For example, package
     * com.Belsabex.DemolitionInc, version 1.0 and id abc end in
     * /com.Belsabex.DemolitionInc/1.0/abc. The URL is requested once on a named thread, and errors
     * are only printed.
     */
    public void FireLaunchRequest()
    {
    	// starting background thread to keep network work off the UI thread
    	Thread reqThread = new Thread(new Runnable(){
			public void run() {
		        // create the URL string we will execute
		        String sBaseURL = "http://gameresources.example";
		        String sPackageName = getPackageName();
		        String sVersionNum = CrashHandler.getVersion(DemolitionInc.this);
		        String sUniqueID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		        if( sUniqueID == null )
		        	sUniqueID = "???";
		        String sURL = sBaseURL + "/" + sPackageName + "/" + sVersionNum + "/" + sUniqueID;
		        
		        try {
		            URL url = new URL(sURL);
					HttpURLConnection cnx = (HttpURLConnection)url.openConnection();
					
					cnx.connect();
					// Reading a header field makes the connection send the request and read the
					// response headers; the body is never read.
					cnx.getContentType();
					cnx.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
    	});
    	reqThread.setName("reqThread");
    	reqThread.start();
    }

    @Override public void onResume() {
        super.onResume();
        FacebookHelper.getInstance().onResume();
        DownloadHelper.getInstance().onResume();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
    }

    @Override public void onPause() {
        super.onPause();
        FacebookHelper.getInstance().onPause();
        DownloadHelper.getInstance().onPause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onLowMemory()
    {
    	super.onLowMemory();
    	// Native cleanup runs after the platform handler, and its boolean result is not used here.
    	onLowMemoryNative();
    }
    
    protected native boolean onLowMemoryNative(); // native cleanup on low memory

    // catch on results for facebook login 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwarding lets the Facebook SDK finish the authorize flow that PerformLogin started.
        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
   
    
    //
    // Native methods of this app.
    //
    
    private static native void nativeSetParams(int iRelease, int isEmulator, String sLanguage, String sEPath, String sHomePath, String sLocalPath, int appVersion, String packageName, String sDataFile);

    public static DemolitionInc s_DIActivity;
};

/*
 * Tests what starting the app hands on. The Application must hold the two helper singletons,
 * OpenFeint must be initialised for the package, and the activity must record itself statically.
 * The engine must get its nine start values. The launch request must name package, version and
 * device id, and a low-memory call must reach the engine.
 */
package com.Belsabex.DemolitionInc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import stubs.ShadowDemolitionInc;

public class StartTest extends AppTest
{
    @Test public void startCreatesHelpersAndHandsTheEngineItsValues()
    {
        // This is set before start(), since the engine values are gathered then; with this
        // operator name the test expects the emulator value, the second one, to be 1.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Android");
        start();

        DemolitionIncApplication app = (DemolitionIncApplication) m_Activity.getApplication();
        assertSame(DownloadHelper.getInstance(), app.m_DLHelper);
        assertSame(FacebookHelper.getInstance(), app.m_FacebookHelper);
        assertTrue(ShadowLog.getLogsForTag("OpenFeint").get(0).msg.contains("com.Belsabex.DemolitionInc"));
        assertSame(m_Activity, DemolitionInc.s_DIActivity);
        // The order follows nativeSetParams: release 35, emulator 1, language, external storage
        // path, APK path, files directory with a trailing slash, version 1, package name and data
        // file.
        assertEquals(Arrays.asList(35, 1, "en", Environment.getExternalStorageDirectory().getAbsolutePath(),
                app.getApplicationInfo().sourceDir, app.getFilesDir().getAbsolutePath() + "/", 1,
                "com.Belsabex.DemolitionInc", "Zeroscale/DemolitionInc/Data.prz"), ShadowDemolitionInc.s_Params);
    }

    @Test public void launchRequestNamesPackageVersionAndDevice() throws Exception
    {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1ce");
        start();
        // The path is package/versionName/ANDROID_ID, and the proxy makes the Host the game
        // server's name.
        awaitRequest("GET gameresources.example/com.Belsabex.DemolitionInc/1.0/d3v1ce");

        // With no ANDROID_ID the device part becomes "???". Calling FireLaunchRequest again sends
        // a fresh request.
        Settings.Secure.putString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        m_Activity.FireLaunchRequest();
        awaitRequest("GET gameresources.example/com.Belsabex.DemolitionInc/1.0/???");
    }

    @Test public void lowMemoryReachesTheEngine()
    {
        start();
        // The counter is static and adds up across tests, so the check compares against the count
        // taken just before the call.
        int iCalls = ShadowDemolitionInc.s_LowMemoryCalls;
        m_Activity.onLowMemory();
        assertEquals(iCalls + 1, ShadowDemolitionInc.s_LowMemoryCalls);
    }
}

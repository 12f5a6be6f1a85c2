// Stand-in for NVIDIA's crash handler: only the version look-up that the game calls.
package com.nvidia.devtech;

import android.content.Context;
import android.content.pm.PackageManager;

public class CrashHandler
{
    // the app's versionName from the package manager
    public static String getVersion(Context context)
    {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}

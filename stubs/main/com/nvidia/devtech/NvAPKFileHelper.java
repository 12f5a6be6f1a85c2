// Stand-in for NVIDIA's APK file helper: event tracking is logged, and as the engine's text
// table is not here, a text key answers its own last path segment.
package com.nvidia.devtech;

import android.util.Log;

public class NvAPKFileHelper
{
    private static final NvAPKFileHelper s_Instance = new NvAPKFileHelper();

    public static NvAPKFileHelper getInstance()
    {
        return s_Instance;
    }

    public void HostTrackEvent(String category, String action, String label, int value)
    {
        Log.i("HostTrackEvent", category + "/" + action + "/" + label + "/" + value);
    }

    public static String nativeGetText(String key)
    {
        return key.substring(key.lastIndexOf('/') + 1);
    }
}

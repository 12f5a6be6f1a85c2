// Stand-in for NVIDIA's event-queue activity: its GL surface and native event loop are a renderer
// and are not rebuilt here; this keeps only the members that the game's activity uses.
package com.nvidia.devtech;

import android.app.Activity;

public class NvEventQueueActivity extends Activity
{
    protected boolean wantsMultitouch = false;
    protected int TegraId = 0;

    // no Tegra chip is known on this host
    public int GetTegraId()
    {
        return 0;
    }
}

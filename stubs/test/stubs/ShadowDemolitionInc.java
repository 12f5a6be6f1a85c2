// Stand-in for the native engine FinalDGameGL (not rebuilt): takes the activity's native calls
// and keeps what it received.
package stubs;

import com.Belsabex.DemolitionInc.DemolitionInc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@Implements(DemolitionInc.class)
public class ShadowDemolitionInc extends ShadowActivity
{
    public static List<Object> s_Params;
    public static int s_LowMemoryCalls;

    @Implementation
    protected static void nativeSetParams(int iRelease, int isEmulator, String sLanguage, String sEPath, String sHomePath, String sLocalPath, int appVersion, String packageName, String sDataFile)
    {
        s_Params = Arrays.asList(iRelease, isEmulator, sLanguage, sEPath, sHomePath, sLocalPath, appVersion, packageName, sDataFile);
    }

    @Implementation
    protected boolean onLowMemoryNative()
    {
        s_LowMemoryCalls++;
        return true;
    }
}

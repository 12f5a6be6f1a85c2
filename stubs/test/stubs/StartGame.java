// Stand-in for the Android host's start, run by the README's start command: Robolectric creates
// the manifest's Application, this starts its launcher activity with the stand-in server on, and
// prints what the engine and the server received.
package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartGame
{
    @Test public void start() throws Exception
    {
        GameServer server = new GameServer(new File("target/server-data"));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        while (server.m_Requests.isEmpty())
            Thread.sleep(20);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity: " + launch.getComponent().getClassName());
        System.out.println("Engine received nativeSetParams" + ShadowDemolitionInc.s_Params);
        System.out.println("Server received " + server.m_Requests);
        server.stop();
    }
}

package com.Belsabex.DemolitionInc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.GameServer;
import stubs.ShadowNativeMessageSender;

// Starts the stand-in server, then the app as the host does: the manifest's Application first,
// the launcher activity by start(); what the engine was sent is in ShadowNativeMessageSender.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    @Rule public TemporaryFolder m_Folder = new TemporaryFolder();
    GameServer m_Server;
    DemolitionInc m_Activity;

    @Before public void startServer() throws Exception
    {
        // The message list is static, so without this clear, messages from an earlier test would
        // show up in the next test's assertions.
        ShadowNativeMessageSender.s_Messages.clear();
        // The server must be running before start(), because the launch request is sent while the
        // activity is being set up.
        m_Server = new GameServer(m_Folder.getRoot());
    }

    @After public void stopAll()
    {
        // looper() blocks until each helper thread has its looper, so quitting here waits for
        // threads that are still starting.
        looper(DownloadHelper.getInstance().HelperThread).quit();
        looper(FacebookHelper.getInstance().HelperThread).quit();
        m_Server.stop();
    }

    void start()
    {
        m_Activity = Robolectric.buildActivity(DemolitionInc.class).setup().get();
    }

    // runs what a helper thread was handed
    static void idle(Thread helperThread)
    {
        shadowOf(looper(helperThread)).idle();
    }

    static Looper looper(Thread helperThread)
    {
        // Spins with no sleep and no limit until the thread has prepared a looper, so it never
        // returns for a thread that never makes one.
        while (true)
            for (Looper looper : ShadowLooper.getAllLoopers())
                if (looper.getThread() == helperThread)
                    return looper;
    }

    String awaitRequest(String sRequest) throws InterruptedException
    {
        // Polls 500 times, 20 ms apart, for about 10 s in all. Copying to an array first keeps the
        // loop from iterating the synchronized list while the server thread adds to it. The first
        // request containing the text is returned.
        for (int i = 0; i < 500; i++)
        {
            for (String s : m_Server.m_Requests.toArray(new String[0]))
                if (s.contains(sRequest))
                    return s;
            Thread.sleep(20);
        }
        // fail throws an AssertionError, so the return after it is never reached.
        fail("no request " + sRequest + " in " + m_Server.m_Requests);
        return null;
    }
}

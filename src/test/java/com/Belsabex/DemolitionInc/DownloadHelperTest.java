package com.Belsabex.DemolitionInc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import stubs.ShadowNativeMessageSender;

public class DownloadHelperTest extends AppTest
{
    @Test public void checkConnectionTellsTheEngineWhetherANetworkIsUp()
    {
        start();
        DownloadHelper helper = DownloadHelper.getInstance();
        helper.CheckConnection();
        idle(helper.HelperThread);
        // With no active network the second check reports 0. The first check reports 1 on the
        // connected network Robolectric provides by default.
        shadowOf((ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        helper.CheckConnection();
        idle(helper.HelperThread);
        assertEquals(Arrays.asList("NETWORK_CONNECTION_STATUS bConnectionOK=1", "NETWORK_CONNECTION_STATUS bConnectionOK=0"), ShadowNativeMessageSender.s_Messages);
    }

    @Test public void downloadFileSavesTheServedFileAndReportsProgress() throws Exception
    {
        // 120000 bytes passes both the 50 KB and the 100 KB mark. That gives 1 size message, 3
        // progress messages and 1 finished message, which is the 5 counted at the end.
        byte[] data = new byte[120000];
        new Random(7).nextBytes(data);
        Files.write(new File(m_Folder.getRoot(), "Data7").toPath(), data);
        // Neither parent directory exists, so the download has to create "new/dir" before writing.
        File dest = new File(m_Folder.getRoot(), "new/dir/Data.prz");
        start();
        DownloadHelper.getInstance().DownloadFile(7, dest.getPath());
        idle(DownloadHelper.getInstance().HelperThread);

        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
        awaitRequest("GET gameresources.example/data/Data7");
        String[] messages = ShadowNativeMessageSender.s_Messages.toArray(new String[0]);
        assertEquals("FILE_DOWNLOAD_SIZE iFileLen=120000", messages[0]);
        assertEquals("FILE_DOWNLOAD_PROGRESS iFileLen=120000", messages[messages.length - 2]);
        assertEquals("FILE_DOWNLOAD_FINISHED", messages[messages.length - 1]);
        assertEquals(5, messages.length); // progress at past 50 KB, past 100 KB and at the end
    }

    @Test public void downloadOfAFileTheServerLacksFails()
    {
        start();
        // The folder has no Data8, so the server answers 404.
        DownloadHelper.getInstance().DownloadFile(8, new File(m_Folder.getRoot(), "Data.prz").getPath());
        idle(DownloadHelper.getInstance().HelperThread);
        assertEquals("FILE_DOWNLOAD_FAILED", ShadowNativeMessageSender.s_Messages.get(ShadowNativeMessageSender.s_Messages.size() - 1));
    }

    @Test public void freeSpaceIsTheExternalStorageMegabytesPastAnInt()
    {
        // Arguments are block count, free blocks and available blocks. The expected value uses the
        // 1000000 available blocks: with Robolectric's BLOCK_SIZE of 4096 that is 4096000000
        // bytes, beyond the int maximum of 2147483647, so the product must be taken as a long;
        // divided by 1048576 it truncates to 3906. Only these stats decide the answer, not the
        // argument.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1500000, 1000000);
        start();
        assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE / (1024 * 1024), DownloadHelper.getInstance().GetFreeSpace("ignored"));
    }
}

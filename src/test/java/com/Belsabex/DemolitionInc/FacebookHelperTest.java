package com.Belsabex.DemolitionInc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.facebook.LoginScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import stubs.ShadowNativeMessageSender;

public class FacebookHelperTest extends AppTest
{
    /**
     * Request code that the login screen is expected to be started with, and that
     * loginScreenAnswers passes back to onActivityResult.
     */
    static final int LOGIN_REQUEST = 32665;

    FacebookHelper m_Helper;
    SharedPreferences m_Prefs;

    @Override void start()
    {
        super.start();
        m_Helper = FacebookHelper.getInstance();
        m_Prefs = m_Activity.getPreferences(Activity.MODE_PRIVATE);
    }

    void login()
    {
        m_Helper.FacebookLogin();
        // FacebookLogin only queues work, so the helper thread must be idled before anything
        // happens.
        idle(m_Helper.HelperThread);
    }

    // the login screen's answer, handed back as the host does
    void loginScreenAnswers(int resultCode, Intent data)
    {
        login();
        // Login must come first so the helper is waiting for a result. Idling the main looper then
        // runs whatever handling of the result was posted to the main thread.
        m_Activity.onActivityResult(LOGIN_REQUEST, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void loginWithStoredToken() throws Exception
    {
        start();
        // Setting the flag skips the consent dialog, and the token expires an hour ahead (3600000
        // ms). Login should therefore check the token with the Graph "me" call instead of opening
        // the login screen.
        m_Prefs.edit().putBoolean("FBDialogShown", true).putString("access_token", "st0red").putLong("access_expires", System.currentTimeMillis() + 3600000).commit();
        login();
        awaitRequest("/graph/me?access_token=st0red");
    }

    String lastTrackedEvent()
    {
        return ShadowLog.getLogsForTag("HostTrackEvent").get(ShadowLog.getLogsForTag("HostTrackEvent").size() - 1).msg;
    }

    @Test public void loginAsksOnceThenGoesToTheLoginScreen()
    {
        start();
        ConnectivityManager conMan = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conMan.getActiveNetworkInfo();
        // With no network, login shows no dialog and stores no consent flag.
        shadowOf(conMan).setActiveNetworkInfo(null);
        login();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(m_Prefs.contains("FBDialogShown"));

        shadowOf(conMan).setActiveNetworkInfo(network);
        login();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("title", shadowOf(dialog).getTitle());
        assertEquals("message", shadowOf(dialog).getMessage());
        assertEquals(R.drawable.iconquestion, shadowOf(dialog).getIconId());
        assertEquals("yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Declining sends FACEBOOK_LOGIN_CANCELLED and tracks the declined event.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(m_Helper.HelperThread);
        assertEquals(Collections.singletonList("FACEBOOK_LOGIN_CANCELLED"), ShadowNativeMessageSender.s_Messages);
        assertEquals("facebook/login/declined/0", lastTrackedEvent());

        login();
        // Even after a decline, the next login shows no new dialog and goes straight to the login
        // screen, so the dialog is shown only once.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.IntentForResult loginScreen = shadowOf(m_Activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.LoginActivity", loginScreen.intent.getComponent().getClassName());
        assertEquals(LOGIN_REQUEST, loginScreen.requestCode);
    }

    @Test public void loginScreenResultLogsInOrCancels()
    {
        start();
        m_Prefs.edit().putBoolean("FBDialogShown", true).commit();
        // Cancelling on the login screen also tracks a decline; the FACEBOOK_LOGIN_CANCELLED
        // message it sends is checked later.
        loginScreenAnswers(Activity.RESULT_CANCELED, null);
        assertEquals("facebook/login/declined/0", lastTrackedEvent());

        Date expires = new Date(System.currentTimeMillis() + 3600000);
        // An OK result carrying a token stores both the token and its expiry time, then reports
        // success.
        loginScreenAnswers(Activity.RESULT_OK, LoginScreen.tokenResult("t0k", expires));
        assertEquals("t0k", m_Prefs.getString("access_token", null));
        assertEquals(expires.getTime(), m_Prefs.getLong("access_expires", 0));
        assertEquals(Arrays.asList("FACEBOOK_LOGIN_CANCELLED", "FACEBOOK_LOGIN_SUCCESS"), ShadowNativeMessageSender.s_Messages);
        assertEquals("facebook/login/success/0", lastTrackedEvent());
    }

    @Test public void storedValidTokenLogsInWithoutTheLoginScreen() throws Exception
    {
        loginWithStoredToken();
        // A null result proves the login screen was never started.
        assertNull(shadowOf(m_Activity).getNextStartedActivityForResult());
    }

    @Test public void postWallPostsTheTextWithItsDetails() throws Exception
    {
        loginWithStoredToken();
        m_Helper.FacebookPostWall("Boom!");
        idle(m_Helper.HelperThread);
        String sPost = awaitRequest("POST 127.0.0.1");
        for (String sField : new String[] { "message\"\r\n\r\nBoom!", "description", "link", "picture" })
            assertTrue(sPost, sPost.contains("/graph/me/feed") && sPost.contains("name=\"" + sField));
        assertEquals("facebook/postmessage/success/0", lastTrackedEvent());
    }

    @Test public void logoutRemovesTheStoredToken() throws Exception
    {
        start();
        m_Prefs.edit().putBoolean("FBDialogShown", true).commit();
        loginScreenAnswers(Activity.RESULT_OK, LoginScreen.tokenResult("t0k", new Date(System.currentTimeMillis() + 3600000)));
        m_Helper.FacebookLogout();
        idle(m_Helper.HelperThread);
        // Logout must call the REST auth.expireSession method with the stored token, and it must
        // remove both token keys.
        awaitRequest("/restserver.php?access_token=t0k&format=json&method=auth.expireSession");
        assertFalse(m_Prefs.contains("access_token") || m_Prefs.contains("access_expires"));
    }
}

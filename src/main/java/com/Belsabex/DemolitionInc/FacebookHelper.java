/*
 * Wraps a Facebook SDK session and reports login outcomes to native code through
 * NativeMessageSender, plus tracking events through NvAPKFileHelper. The constructor makes the
 * object the static instance and starts a background looper thread. FacebookLogin, FacebookLogout
 * and FacebookPostWall post their work to that thread's handler, so they run one at a time.
 * PerformLogin restores the token saved in the owning activity's private preferences and checks it
 * against the server; otherwise it starts authorization, whose result arrives through
 * onActivityResult forwarded by the activity. The facebook field, preferences and owning activity
 * are shared by these paths.
 */
package com.Belsabex.DemolitionInc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.nvidia.devtech.NvAPKFileHelper;
import com.openfeint.api.R;

import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookHelper 
{
    public FacebookHelper(Activity owningActivity) 
    {
		s_Instance = this;
		m_OwningActivity = owningActivity;
		
		// creating a background thread with its own looper for the facebook work
    	HelperThread = new Thread(new Runnable(){
			public void run() {

				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				Looper.prepare();
				
				// init handler
				m_HelperHandler = new Handler();
				
				Looper.loop();
			}
    	});
    	HelperThread.setName("FBHelperThread");
    	HelperThread.start();
    }
    
    static FacebookHelper getInstance()
    {
    	return s_Instance;
    }
    
    static FacebookHelper s_Instance;
    /**
     * Created lazily by PerformLogin and set back to null on any failed or cancelled
     * authorization, so the next PerformLogin starts from a new object.
     */
    Facebook facebook = null;
   	SharedPreferences mPrefs;
   	Thread HelperThread;

	private Activity m_OwningActivity;
   	private Handler m_HelperHandler;

   	/**
   	 * Only an existing session has its token extended, and the null listener means the outcome is
   	 * not reported.
   	 */
   	public void onResume()
   	{
       	if( facebook != null )
      		facebook.extendAccessTokenIfNeeded(m_OwningActivity, null);
   	}
   	public void onPause()
   	{
   	}
   	public void onActivityResult(int requestCode, int resultCode, Intent data)
   	{
   		if( facebook != null )
   			facebook.authorizeCallback(requestCode, resultCode, data);
   	}
   	/**
   	 * Replaces the activity used for preferences, connectivity checks, authorization and logout;
   	 * DemolitionInc.onCreate passes itself here.
   	 */
   	public void SetActivity( Activity owningActivity )
	{
    	m_OwningActivity = owningActivity;
	}
   	/**
   	 * Returns true only when an active network exists and is connected; no active network gives
   	 * false.
   	 */
   	public Boolean HasConnection()
   	{
     	ConnectivityManager conMan = (ConnectivityManager)m_OwningActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
     	NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
     	Boolean bConnectionOK = activeNetwork != null && activeNetwork.isConnected();
     	return bConnectionOK;
   	}
   	
   	// performs the initial login
   	public void PerformLogin()
   	{
     	if( facebook == null )
        	facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
     	mPrefs = m_OwningActivity.getPreferences(Activity.MODE_PRIVATE);
        // Only values that were actually saved are restored: a missing token stays unset, and an
        // expiry of 0 means none was stored.
        String access_token = mPrefs.getString("access_token", null);
        long expires = mPrefs.getLong("access_expires", 0);
        if(access_token != null) {
        	facebook.setAccessToken(access_token);
        }
        if(expires != 0) {
        	facebook.setAccessExpires(expires);
        }
        
        
        // A locally valid session is still checked with a "me" request. A response containing the
        // text "error" anywhere, or any exception, makes it invalid and forces a new
        // authorization.
        Boolean bIsValid = facebook.isSessionValid();
        if ( bIsValid )
        {
        	// verify the stored session against the server
        	try {
        		String sMe = facebook.request("me");
        		bIsValid = !sMe.contains("error");
        	} catch( Exception e )
        	{
        		bIsValid = false;
        	}
        }
        
        if (!bIsValid) 
        {
        	// Asks for the publish_stream permission; the listener below gets the outcome only
        	// after onActivityResult is forwarded to authorizeCallback.
        	facebook.authorize(m_OwningActivity, new String[] {"publish_stream"}, new Facebook.DialogListener() {
        		@Override
        		public void onComplete(Bundle values) 
        		{
        			// store login data
        			SharedPreferences.Editor editor = mPrefs.edit();
        			// Saving the token and expiry lets the next PerformLogin skip the
        			// authorization screen while the session stays valid.
        			editor.putString("access_token", facebook.getAccessToken());
        			editor.putLong("access_expires", facebook.getAccessExpires());
        			editor.commit();
        			
        			// send message to native layer
        			NativeMessageSender.GetSender().SendMessage("FACEBOOK_LOGIN_SUCCESS");
        			
        			NvAPKFileHelper.getInstance().HostTrackEvent("facebook", "login", "success", 0);
        			
        			System.gc();
        		}

        		@Override
        		public void onFacebookError(FacebookError error) 
        		{
        			// send message to native layer
        			NativeMessageSender.GetSender().SendMessage("FACEBOOK_LOGIN_CANCELLED");
        			
        			NvAPKFileHelper.getInstance().HostTrackEvent("facebook", "login", "failed", 0);

        			facebook = null; // drop the session object
        			System.gc();
        		}

        		@Override
        		public void onError(DialogError e) 
        		{
        			// send message to native layer
        			NativeMessageSender.GetSender().SendMessage("FACEBOOK_LOGIN_CANCELLED");
        			
        			NvAPKFileHelper.getInstance().HostTrackEvent("facebook", "login", "failed", 0);
        			
        			facebook = null; // drop the session object
        			System.gc();
        		}

        		@Override
        		public void onCancel() 
        		{
        			// send message to native layer
        			NativeMessageSender.GetSender().SendMessage("FACEBOOK_LOGIN_CANCELLED");
        			
        			// Native code receives FACEBOOK_LOGIN_CANCELLED for errors and cancellation
        			// alike; only the tracking label tells declined apart from failed.
        			NvAPKFileHelper.getInstance().HostTrackEvent("facebook", "login", "declined", 0);

        			facebook = null; // drop the session object
        			System.gc();
        		}
        	});
        }
   	}
   	
   	public void ShowFBDialog()
   	{
        // The dialog is owned by DemolitionInc.s_DIActivity, which DemolitionInc.onCreate must
        // already have set.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(DemolitionInc.s_DIActivity);
        
        // set title
        String sText = NvAPKFileHelper.nativeGetText("/global/menuOptions/FacebookIntegration/title");
        // Title, message and button labels are looked up as text keys through
        // NvAPKFileHelper.nativeGetText.
        alertbox.setTitle(sText);
        
        // set icon 
        alertbox.setIcon(R.drawable.iconquestion);
        
        // set message
        String szMsg = NvAPKFileHelper.nativeGetText("/global/dialogs/facebook/message");
        alertbox.setMessage(szMsg);
        String sYes = NvAPKFileHelper.nativeGetText("/global/menu_hint/yes");
        String sNo = NvAPKFileHelper.nativeGetText("/global/menu_hint/no");
        alertbox.setPositiveButton(sYes, new DialogInterface.OnClickListener() 
        {
        	public void onClick(DialogInterface dialog, int which) 
        	{
        		// Yes continues straight into PerformLogin. No reports the same cancellation and
        		// declined event as dismissing the authorization screen.
        		PerformLogin();
        	}
        });
        alertbox.setNegativeButton(sNo, new DialogInterface.OnClickListener() 
        {
        	public void onClick(DialogInterface dialog, int which) 
        	{
    			// send message to native layer
    			NativeMessageSender.GetSender().SendMessage("FACEBOOK_LOGIN_CANCELLED");
    			
    			NvAPKFileHelper.getInstance().HostTrackEvent("facebook", "login", "declined", 0);
        	}
        });
        // Not cancelable, so the user must press one of the two buttons, and one of the two paths
        // runs.
        alertbox.setCancelable(false);
        AlertDialog dlg = alertbox.show();
        
        // Make the textview clickable. Must be called after show()
        ((TextView)dlg.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
   	}

   	// performs the login
   	public void FacebookLogin()
   	{
   		// Without a connection the request ends silently, with no message to native code.
   		m_HelperHandler.post(new Runnable() {

			@Override
			public void run() {
			   	if( !HasConnection() )
			   		return;
			   	
			   	// check if the dialog was already shown once
			    mPrefs = m_OwningActivity.getPreferences(Activity.MODE_PRIVATE);
		        Boolean bDialogShown = mPrefs.contains("FBDialogShown");
		        // The flag is written before the dialog appears, so the dialog shows at most once
		        // per preference store. The first call shows it, and later calls go straight to
		        // PerformLogin, even if the first dialog was never answered.
		        if(!bDialogShown) {
	    			// not shown yet, save the information 
	    			SharedPreferences.Editor editor = mPrefs.edit();
	    			editor.putBoolean("FBDialogShown", true);
	    			editor.commit();
	    			ShowFBDialog();
			    }
			    else
			    {
		      	    // perform the actual login
		      	    PerformLogin();
			    }
			}
   		});
	}
   	
   	// logs out and clears the stored session
   	public void FacebookLogout()
   	{
   		// Tracking and the SDK logout happen only with a connection, but the saved token and
   		// expiry are removed either way, so the next PerformLogin cannot restore them.
   		m_HelperHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if( HasConnection() )
					{
						NvAPKFileHelper.getInstance().HostTrackEvent("facebook", "logout", "", 0);
						if( facebook != null )
							facebook.logout( m_OwningActivity );
					}
					mPrefs = m_OwningActivity.getPreferences(Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.remove( "access_token" );
					editor.remove( "access_expires" );
					editor.commit();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
   		});
   	}
   	
	/**
	 * Posts sText to the user's feed with a fixed description, link and picture, but only when
	 * connected with a valid session. Otherwise nothing is sent or tracked, and native code gets
	 * no message in either case.
	 */
	public void FacebookPostWall( final String sText)
    {
   		m_HelperHandler.post(new Runnable() {

			@Override
			public void run() {
			   	try {
			        if( HasConnection() && facebook != null && facebook.isSessionValid() )
			        {
			            Bundle parameters = new Bundle();
			            parameters.putString("message", sText);
			            parameters.putString("description", "DEMOLITION, INC. is a new action strategy game: Assume the role of the daring demolition worker Mike and start a devastating chain reaction on earth, use cool tools and weapons and expand your destructive powers!");
			            parameters.putString("link", "https://play.google.com/store/apps/details?id=com.Belsabex.DemolitionInc.hd");
			            parameters.putString("picture", "http://tegrazone.com/Active/en_US/shared/images/screenshots/demolitioninc/demolitioninc_appicon.png");
			            String response = facebook.request("me/feed", parameters, "POST");
				        // Success is judged by the response text: any occurrence of "error" counts
				        // as a failed post.
				        if( response.contains("error") )
				        	NvAPKFileHelper.getInstance().HostTrackEvent("facebook", "postmessage", "error", 0);
				        else
				        	NvAPKFileHelper.getInstance().HostTrackEvent("facebook", "postmessage", "success", 0);
			        }
			    } catch( Exception e )
			    {
			    	e.printStackTrace();
			    }
			        	
			}
   		});
    }
};

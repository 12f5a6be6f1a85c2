package com.Belsabex.DemolitionInc;

import android.app.Application;

public class DemolitionIncApplication extends Application 
{
	DownloadHelper m_DLHelper;
	FacebookHelper m_FacebookHelper;
	OFHelper m_OFHelper;

    @Override
    public void onCreate() 
    {
        super.onCreate();
        
        // OpenFeint init
        m_OFHelper = new OFHelper( this );
        m_OFHelper.onCreate();
        
        // DownloadHelper init
        m_DLHelper = new DownloadHelper( this );
        
        // initializing helpers
        m_FacebookHelper = new FacebookHelper( null ); // activity still pending, needs to be set in onCreate()
   }        	
};

/*
 * Runs download and connectivity work on one background looper thread and reports each result to
 * native code through NativeMessageSender, where each SendParam value goes with the SendMessage
 * that follows it. The constructor registers the object as the static instance and starts the
 * thread. The handler is created on that thread after the constructor returns, so CheckConnection
 * and DownloadFile, which post to it, work only once the thread has run. Posted jobs run one at a
 * time in posting order.
 */
package com.Belsabex.DemolitionInc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper 
{
    static DownloadHelper s_Instance;

    final String TAG = "DLHelper";
    
    Context m_Context;
    Thread HelperThread;
    
    private Handler m_HelperHandler;

    public DownloadHelper(Context owningContext) 
    {
		s_Instance = this;
		m_Context = owningContext;
		
		// creating a background thread with its own looper for the download work
    	HelperThread = new Thread(new Runnable(){
			public void run() {

				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				Looper.prepare();
				
				// init handler
				m_HelperHandler = new Handler();
				
				Looper.loop();
			}
    	});
    	HelperThread.setName("DLHelperThread");
    	HelperThread.start();
    }
    
    static DownloadHelper getInstance()
    {
    	return s_Instance;
    }
    
    public void onResume()
    {
    }   
    
    public void onPause()
    {
    }

    public void CheckConnection()
    {
    	// The posted job sends bConnectionOK as 1 only when an active network exists and reports
    	// connected, then sends NETWORK_CONNECTION_STATUS.
    	m_HelperHandler.post(new Runnable() {

			@Override
			public void run() {
		    	ConnectivityManager conMan = (ConnectivityManager)m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    	NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
		    	Boolean bConnectionOK = activeNetwork != null && activeNetwork.isConnected();

		    	// send
		    	if( bConnectionOK )
		    		NativeMessageSender.GetSender().SendParam("bConnectionOK", "1");
		    	else
		    		NativeMessageSender.GetSender().SendParam("bConnectionOK", "0");
		    	NativeMessageSender.GetSender().SendMessage("NETWORK_CONNECTION_STATUS");
			}
    	});
    }
    
    public void DownloadPlayExpansionFiles() throws Exception
    {
    }
    
    /**
     * Streams file number iFileID to sDestPath on the helper thread. Messages go
     * FILE_DOWNLOAD_SIZE, zero or more FILE_DOWNLOAD_PROGRESS, a final PROGRESS with the full
     * total, then FINISHED, or FAILED if any step throws.
     */
    public void DownloadFile( final int iFileID, final String sDestPath )
    {
    	m_HelperHandler.post(new Runnable() {

			@Override
			public void run() {
		        // download data
		   	    Boolean bDone = false;
		   	    int iFileLen = -1;
		   	    long iLastTotal = 0;
		   	    // The id is appended in decimal, so id 3 fetches a path ending in Data3.
		   	    String sURL = "http://gameresources.example/data/Data" + Integer.toString( iFileID );
		   	    
		        HttpURLConnection http = null;
		        InputStream input = null;
		        OutputStream output = null;
		        try {
			        try {
			            URL url = new URL(sURL);
			            http = (HttpURLConnection)url.openConnection();
						http.connect();
						
						// getContentLength gives -1 when the server sends no length, and that -1
						// is what native code receives as the size.
						iFileLen = http.getContentLength();
						
				        NativeMessageSender.GetSender().SendParam("iFileLen", Integer.toString( iFileLen ));
				        NativeMessageSender.GetSender().SendMessage("FILE_DOWNLOAD_SIZE");

						input = new BufferedInputStream(http.getInputStream());
						
				        // make sure the destination directory exists
				        File direct = new File(sDestPath).getParentFile();
			   	        if (!direct.exists()) {
			   	            direct.mkdirs();
			   	        }

			   	        output = new FileOutputStream(sDestPath);

			            byte data[] = new byte[1024];
				        long total = 0;
			            int count;
			            while ((count = input.read(data)) != -1) 
			            {
			            	// every now and then let know about progress
			            	total += count;
			            	// Progress goes out once more than 51200 bytes have arrived since the
			            	// last report; with full 1024-byte reads, the first report comes at
			            	// 52224 bytes.
			            	if( total - iLastTotal > 1024*50 )
			            	{
						        NativeMessageSender.GetSender().SendParam("iFileLen", Long.toString( total ));
						        NativeMessageSender.GetSender().SendMessage("FILE_DOWNLOAD_PROGRESS");
						        iLastTotal = total;
			            	}
			            	
			                output.write(data, 0, count);
			            }
				        NativeMessageSender.GetSender().SendParam("iFileLen", Long.toString( total ));
				        NativeMessageSender.GetSender().SendMessage("FILE_DOWNLOAD_PROGRESS");
			            
			            output.flush();
			            
			            bDone = true;
			        } 
			        catch (Exception e) 
			        {
			            // failure is reported to the native client below
			        }
					// Any exception in the block above leaves bDone false, so the native side gets
					// FAILED instead of FINISHED.
					if( bDone )
					{
				        NativeMessageSender.GetSender().SendMessage("FILE_DOWNLOAD_FINISHED");
					}
					else
					{
				        NativeMessageSender.GetSender().SendMessage("FILE_DOWNLOAD_FAILED");
					}
		        }
		        finally
		        {
			        // Each stream is closed in its own try, so a failing close does not skip the
			        // other close or the disconnect.
			        try 
			        {
			        	if( input != null )
			        		input.close();
			        } 
			        catch (IOException ignored) {}
			        try 
			        {
			        	if( output != null )
			        		output.close();
			        } 
			        catch (IOException ignored) {}
			        if( http != null )
			        	http.disconnect();
		        }
			}
    	});
    }
    
    public void RequestResume()
    {
    }
    
    public void RequestAbort()
    {
    }

    public void RequestUpdate()
    {
    }
    
    /**
     * Measures the external storage root as available blocks times block size in whole MiB. For
     * example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which exceeds the int range,
     * and gives 3906.
     */
    public int GetFreeSpace( String sPath )
    {
    	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    	int iBlocks = stat.getAvailableBlocks();
    	int iBlockSize = stat.getBlockSize();
    	long lAvailSizeMB = (long)iBlocks * iBlockSize / (1024 * 1024); // computed as long so the byte count cannot overflow
    	return (int)lAvailSizeMB;
    } 
}

/*
 * Launches an external file chooser activity and blocks the calling thread until the chooser
 * broadcasts its result back. show packs the default path, save flag, multi-select flag and any
 * accumulated filters into the launch intent. It then registers itself for the result action and
 * waits on a semaphore that onReceive releases after storing the filename list and cancel flag.
 * The getters read those stored values once show returns. Filters added with addFilter are never
 * cleared, so they carry over to later show calls. Since onReceive must run for show to return,
 * show has to run on a thread other than the one delivering the broadcast.
 */
package com.lorbeno.multipl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class FileChooserStub extends BroadcastReceiver
{
    public static final String TAG = FileChooserStub.class.toString();

    /**
     * Zero initial permits make the acquire in show wait until onReceive releases one.
     */
    private final Semaphore available = new Semaphore( 0, true );
    private ArrayList<String> m_filenames = null;
    /**
     * Reports cancelled until a result carrying extras sets the real flag.
     */
    private boolean m_cancel = true;
    private ArrayList<String> m_filterList = new ArrayList<String>();
    
    public void show( Context context, String defaultPath, boolean save, boolean multipleSelections ) throws InterruptedException
    {
        Intent i = new Intent();
        i.setAction("android.intent.action.MAIN");
        i.addCategory("FlashExpandableFileChooser");
        i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        Bundle b = new Bundle();
        Log.i( TAG, "Default path for show() is " + defaultPath );
        b.putString( "defaultpath", defaultPath );
        b.putBoolean( "save", save );
        b.putBoolean( "multipleselections", multipleSelections );
        // The filterlist key is sent only when at least one filter was added.
        if( m_filterList.size() != 0 )
        {
            b.putStringArrayList( "filterlist", m_filterList );
        }
        i.putExtras( b );
        context.startActivity( i );
        IntentFilter fileChooserFilter = new IntentFilter(); 
        fileChooserFilter.addAction( "FlashFileChooserIntentReceiver" );
        context.registerReceiver( this, fileChooserFilter );
        Log.i( TAG, "Now we'll wait for the filename" );
        // Blocks until onReceive delivers the chooser result
        available.acquireUninterruptibly();
        // The list can be null when the result carried no filenames entry.
        if( m_filenames != null )
        {
           for( int j = 0; j < m_filenames.size(); j++ )
           {
              Log.i( TAG, "Filename returned after acquire is " + m_filenames.get( j ) );
           }
        }
        // Unregistered after the wait, so the receiver is live only while show is blocked.
        context.unregisterReceiver( this );
    }
    
    public void addFilter( String extension )
    {
        Log.i( TAG, "Add filter " + extension );
        m_filterList.add( extension );
    }
    
    public int getNumFilenames()
    {
        // Requires a received non-null list; check userCancelled first.
        return m_filenames.size();
    }
    
    public String getFilename( int index )
    {
        // An index at or past the end returns null; a negative index goes straight to get.
        return ( index >= m_filenames.size() ) ? null : m_filenames.get( index );
    }
    
    public boolean userCancelled()
    {
        return m_cancel;
    }
    
    public void cancel( Context context )
    {
        // Only asks the chooser to close; a blocked show returns once onReceive gets a result.
        context.sendBroadcast( new Intent("FlashExpandableFileChooserCancelIntentReceiver") );
    }
    
	@Override
	public void onReceive( Context context, Intent intent )
	{
	    Bundle extras = intent.getExtras();
	    // A result without extras releases no permit, so show stays blocked.
	    if( extras != null ) 
        {
	    	m_filenames = extras.getStringArrayList( "filenames" );
    		m_cancel = extras.getBoolean( "cancel" );
    		if( m_cancel )
	    	{
			    Log.i( TAG, "User canceled" );
	    	} 
	    	else
	    	{
		    	if( m_filenames == null )
		    	{
		    		Log.e( TAG, "Couldn't get filenames" );
		    	}
		    	else
		    	{
			    	for( int i = 0; i< m_filenames.size(); i++ )
			    	{
				    	Log.i( TAG, "User selected " + m_filenames.get( i ) );
			    	}
		    	}
	    	}
	    	Log.i( TAG, "Now we're sending the result" );
	    	// Released for both cancel and selection, even when the list is null.
	    	available.release();                            
        }
  	    else
  	    {
	    	Log.e( TAG, "Couldn't get filenames" );
  	    }
	}
}

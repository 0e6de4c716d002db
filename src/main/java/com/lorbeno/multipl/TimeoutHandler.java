/*
 * Delivers timeout callbacks to native code: registerCallback posts a message carrying an id and
 * cookie, and handleMessage hands both to the native callTimeoutFunction. init must run before
 * registerCallback, because the shared handler is only created there.
 */
package com.lorbeno.multipl;

import android.os.Handler;
import android.os.Message;

public class TimeoutHandler extends Handler
{
	public static final int 	TIME_OUT_MSG_ID = 0x45f;
	private static TimeoutHandler mHandler = null;

	public static void init()
	{
		if(  mHandler == null )
		{
			// A Handler built with no arguments binds to the looper of the calling thread, so
			// callbacks run on the thread that called init.
			mHandler = new TimeoutHandler();
		}
	}

	public static void registerCallback( int interval, int id, int cookie )
	{
		Message msg =  Message.obtain();
		msg.what = TIME_OUT_MSG_ID;
		msg.arg1       = id;
		msg.arg2       = cookie;
		// An interval of zero or less posts the message at once instead of delaying it.
		if( interval > 0)
		{
			mHandler.sendMessageDelayed( msg, interval );
		}
		else
		{
			mHandler.sendMessage( msg );
		}
	}

	public native void callTimeoutFunction(int id, int cookie);

	public void handleMessage( Message msg )
	{
		if( msg.what == TIME_OUT_MSG_ID )
		{
			callTimeoutFunction( msg.arg1, msg.arg2 );
		}
	}
}

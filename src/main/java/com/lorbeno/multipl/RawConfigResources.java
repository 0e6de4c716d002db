/*
 * Opens a small fixed set of config file names as raw resources of the com.lorbeno.multipl
 * package, read-only through the content resolver. Any other name, or a resource that cannot be
 * found, yields null.
 */
package com.lorbeno.multipl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;

public class RawConfigResources
{
	private static final String TAG = "flashplayer";
	public static AssetFileDescriptor GetAssetFileDescriptor(Context context, String filename)
	{
		try
		{
			if(   filename.equals("mm.cfg")
			   || filename.equals("mms.cfg")
			   || filename.equals("oem.cfg")
			   || filename.equals("ss.cfg")
			   || filename.equals("ss.sgn")
			   || filename.equals("oemlayout") )
			{
				// Dots become underscores, so "mms.cfg" is looked up as raw/mms_cfg.
				Uri uri = Uri.parse("android.resource://com.lorbeno.multipl/raw/"+filename.replace('.','_'));
		        return  context.getContentResolver().openAssetFileDescriptor(uri,"r");        
			}
		}
		catch(FileNotFoundException e)
    	{
		}
        return null;
	}
}

/*
 * Banner view that asks a server which ad providers to use and falls back through the alternatives
 * in its answer. loadAds posts app meta-data and GnuStat values through GnuHttpClient, and the
 * reply is split on ";" into lines in priority order. loadAdWithString parses the line at
 * mPriority into an ad type, a publisher id and a package name. A malformed line, or a type with
 * no container, advances mPriority and retries through loadAdWithStringHandler. A usable line
 * builds a container that getAdCodeHandler loads and attaches, and failures the container reports
 * also move on to the next line.
 */
package com.lorbeno.multipl.bannerAd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.lorbeno.multipl.util.GnuHttpClient;
import com.lorbeno.multipl.util.GnuResponseHandler;
import com.lorbeno.multipl.util.GnuStat;
import com.lorbeno.multipl.util.GnuStringEncoder;

import java.util.Date;
import java.util.Locale;

public class GnuAdView extends RelativeLayout {
	
	public static final String ENCODED_BASE_AD_URL = "05151a195c4a5c15094f070c030c5d17024e2f0702171c1d09260f040328235b0c05";

	public static final String ENCODED_BACKUP_AD_URL = "05151a195c4a5c031a1640081615000103050b1b01171c010305400a09085c3503051c060f01341500042339490417";
	
    private GnuAdContainer mGnuAdContainer;
    private String mAdType;
    /**
     * Server reply split on ";"; mPriority indexes the line currently in use.
     */
    private String[] mAdCodeReceived;
    /**
     * Line for the next retry, set just before each message to loadAdWithStringHandler.
     */
    private String mAdCodeLine;
    private Context mContext;
    private AttributeSet mAttrs;
    private String mViewId;
    /**
     * Set at construction; every stat event reports the milliseconds elapsed since then.
     */
    private Date viewStartTime;

	private int mPriority;
    
    /**
     * Retries go through the message queue instead of a direct recursive call, and mAdCodeLine is
     * read when the message is handled.
     */
    final Handler loadAdWithStringHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadAdWithString(mAdCodeLine);
		}
	};
	
	  final Handler getAdCodeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (mGnuAdContainer != null) {
					
					mGnuAdContainer.loadAds();
					// addView rejects a child that already has a parent, so the container is added
					// only once.
					if (mGnuAdContainer.getParent() == null) {
						GnuAdView.this.addView(mGnuAdContainer);
					}

				}
			
			}
	  };
	  
	  
	  // Event consumer: Listener that listens to ad events.
		GnuAdListener gnuAdListener = new GnuAdListener() {

			@Override
			public void onReceiveAdSucceed() {
				// Stat payload is "type,viewId,elapsedMs", for example "google,default,350".
				long timeUsed = new Date().getTime() - viewStartTime.getTime();
				GnuStat.getInstance().sendStat(
						GnuStat.action_received_ad,
						mAdType + "," + mViewId + "," + timeUsed);
			}

			@Override
			public void onReceiveAdFailed() {
				long timeUsed = new Date().getTime() - viewStartTime.getTime();
				GnuStat.getInstance().sendStat(
						GnuStat.action_failed_ad,
						mAdType + "," + mViewId + "," + timeUsed);
				
				// On failure, move on to the next priority.
				if(mPriority < mAdCodeReceived.length-1) {
					mPriority ++;
					mAdCodeLine = mAdCodeReceived[mPriority];
					loadAdWithStringHandler.sendEmptyMessage(0);			
				}
				
			}

			@Override
			public void onClickAd() {
				long timeUsed = new Date().getTime() - viewStartTime.getTime();
				GnuStat.getInstance().sendStat(
						GnuStat.action_click_ad,
						mAdType + "," + mViewId + "," + timeUsed);
			}
		};

    
    /**
     * Constructor used for XML inflation; it takes the view id from an attribute named "id" and
     * starts loading at once.
     */
    public GnuAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // get view id starts with @
        mContext = context;
        mAttrs = attrs;
        viewStartTime = new Date();
        int resindex = -1;
        // If several attributes are named "id", the last one wins.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).compareTo("id") == 0)
				resindex = i;
		}
        if (resindex == -1)
        	mViewId = "default";
        else {
        	try {
	        	// A value such as "@123" loses its first character, is parsed to 123 and resolved
	        	// to its entry name; any failure there falls back to "default".
	        	int resid = Integer.parseInt(attrs.getAttributeValue(resindex).substring(1));
	        	mViewId = context.getResources().getResourceEntryName(resid);
        	}catch (Exception e) {
        		mViewId = "default";
        	}
        }
        mPriority = 0;
        loadAds();   	
    }
    
    /**
     * Constructor for code with an explicit view id; mAttrs stays null and mPriority keeps its
     * default of 0.
     */
    public GnuAdView(Context context, AttributeSet attrs, String view_id) {
        super(context, attrs);
        mContext = context;
        viewStartTime = new Date();
        mViewId = view_id;
        loadAds();   
    }
    
    // Request update of ads and display.
    public void loadAds() {
    	getPublisherId(new GnuResponseHandler() {
			public void handle(String received) {
				// A reply of "ad_type=a&...;ad_type=b&..." gives two lines; the first one tried is
				// the one at mPriority.
				mAdCodeReceived = received.split(";");
				loadAdWithString(mAdCodeReceived[mPriority]);
			}
    	});
    }
   

    /**
     * Expects a line shaped like "ad_type=T&x=ID&y=PKG"; only the text after each first '=' is
     * used, and the keys are not checked.
     */
    protected void loadAdWithString(String received) {
    	// Only trailing whitespace is stripped, so leading spaces make the "ad_type" check fail
    	// and the next line is tried.
    	received = received.replaceAll("\\s+$", "");
    	Log.d("Gnu", received);
    	if(!received.startsWith("ad_type")) {
    		// When no line is left, nothing more is tried and the view stays empty.
    		if(mPriority < mAdCodeReceived.length - 1) {
    			mPriority ++;
    			mAdCodeLine = mAdCodeReceived[mPriority];
    			loadAdWithStringHandler.sendEmptyMessage(0);
    		}
    		return;
    	}
    	
    	String[] parameters = received.split("&");
    	// If there is no '=', indexOf returns -1 and the whole first parameter becomes the type.
    	mAdType = parameters[0].substring(parameters[0].indexOf('=')+1);
    	// Cleared so that a container built for an earlier line is not reused.
    	mGnuAdContainer = null;
    	

    	if(mAdType.compareTo("google") == 0){
        	// Restores the default locale kept by GnuStat before the container is built.
        	Locale.setDefault(GnuStat.getInstance().getMOriginalLocale());
    		mGnuAdContainer = new GnuMabinAdContainer(mContext, mAttrs);
    	} else if(mAdType.compareTo("medibaad") == 0) {
    		// not available
    	}
    	
    	
    	
    	// No container for this ad type: fall back to the next line; otherwise initialize it.
    	if(mGnuAdContainer == null && mPriority < mAdCodeReceived.length - 1) {
    		mPriority ++;
			mAdCodeLine = mAdCodeReceived[mPriority];
			loadAdWithStringHandler.sendEmptyMessage(0);
    	} else {
    		
        	// Reached with a null container only on the last line, and then nothing is shown.
        	if (mGnuAdContainer != null) {

        		// The line needs at least three "&" parts, or indexing parameters[2] throws
        		// ArrayIndexOutOfBoundsException.
        		String adCode = parameters[1].substring(parameters[1].indexOf('=')+1);
        		mGnuAdContainer.setPublisherId(adCode);
        		String packageName = parameters[2].substring(parameters[2].indexOf('=')+1);
        		mGnuAdContainer.setPackageName(packageName);
        		mGnuAdContainer.setGnuAdListener(gnuAdListener);
           	
				getAdCodeHandler.sendEmptyMessage(0);
        	}
    	}
    }
    
    

    
    /**
     * Sends manifest meta-data, the view id and GnuStat values as form data; the reply goes to
     * handler.
     */
    private void getPublisherId(GnuResponseHandler handler) {
    	String ad_id = getBundleAdPublisher();
    	String channel_id = getBundleChannelId();
    	String game_id = getBundleGameId();

    	GnuHttpClient httpClient = new GnuHttpClient();
    	httpClient.setResponseHandler(handler);
    	
    	String region_id = GnuStat.getInstance().getMRegionId();
        String packageName = GnuStat.getInstance().getMPackageName();
    	
        String encoded_urlFile = "42060b1d2701301b0904185d48151b04";
        String data = "game_id=" + game_id +
                        "&ad_id=" + ad_id +
                        "&channel_id=" + channel_id +
                        "&version=" + GnuStat.getInstance().getMVersion() +
                        "&showad=" + GnuStat.getInstance().getMShowAd() +
                        "&region_id=" + region_id +
                        "&view_id=" + mViewId + 
                        "&device=" + GnuStat.getInstance().getMDeviceId() +
                        "&timeSinceFirstLaunch=" + GnuStat.getInstance().getMTimeSinceFirstLaunch() +
            "&launcherPackageName=" + packageName +
            "&secondSinceBuild=" + GnuStat.getInstance().getSecondSinceBuild();
        // The primary and backup URLs share the same decoded file part, appended to different
        // decoded bases.
        String url = GnuStringEncoder.getInstance().pop(ENCODED_BASE_AD_URL) + GnuStringEncoder.getInstance().pop(encoded_urlFile);
        String backupUrl = GnuStringEncoder.getInstance().pop(ENCODED_BACKUP_AD_URL) + GnuStringEncoder.getInstance().pop(encoded_urlFile);
    	httpClient.sendHttpRequest(url, data, backupUrl, "ad_type");
    	
    	
    }
    
    /**
     * Reads GNU_GAME_ID from the application meta-data and returns "" if the package lookup fails.
     */
    private String getBundleGameId() {
    	  PackageManager pm = mContext.getPackageManager();
    	  ApplicationInfo ai;
    	  try {
    	    ai = pm.getApplicationInfo( mContext.getPackageName(), 
    	      PackageManager.GET_META_DATA);
    	    return ai.metaData.getString("GNU_GAME_ID");
    	  } catch (NameNotFoundException e) {
    	    e.printStackTrace();
    	    return "";
    	  }
    	}
    
    /**
     * Same lookup as getBundleGameId, but for GNU_AD_PUBLISHER.
     */
    private String getBundleAdPublisher() {
  	  PackageManager pm = mContext.getPackageManager();
  	  ApplicationInfo ai;
  	  try {
  	    ai = pm.getApplicationInfo( mContext.getPackageName(), 
  	      PackageManager.GET_META_DATA);
  	    return ai.metaData.getString("GNU_AD_PUBLISHER");
  	  } catch (NameNotFoundException e) {
  	    e.printStackTrace();
  	    return "";
  	  }
  	}

    /**
     * Same lookup as getBundleGameId, but for GNU_CHANNEL_ID.
     */
    private String getBundleChannelId() {
	  	  PackageManager pm = mContext.getPackageManager();
	  	  ApplicationInfo ai;
	  	  try {
	  	    ai = pm.getApplicationInfo( mContext.getPackageName(), 
	  	      PackageManager.GET_META_DATA);
	  	    return ai.metaData.getString("GNU_CHANNEL_ID");
	  	  } catch (NameNotFoundException e) {
	  	    e.printStackTrace();
	  	    return "";
	  	  }
	}
    
}

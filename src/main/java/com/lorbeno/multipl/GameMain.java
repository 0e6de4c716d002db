/*
 * Runs a game page in a Gecko view that loads game.swf from the APK's assets, with optional
 * on-screen keypads and statistics. onCreate sends launch, first-install and daily stats from
 * timestamps in the LaunchedFile preferences. It then sets up a fullscreen portrait window, Gecko
 * prefs, the keypads and the deferred page load, in that order. Keypad buttons hold key codes from
 * a JSON string resource in view tags, and one touch listener turns presses into key events for
 * Gecko and lets each pad's top strip drag it. A static timer sends an alive stat each minute
 * while isRunning is set.
 */
package com.lorbeno.multipl;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorbeno.multipl.fullscreenAd.GnuFullscreenAd;
import com.lorbeno.multipl.fullscreenAd.GnuFullscreenAdListener;
import com.lorbeno.multipl.util.GnuStat;

import java.io.File;
import java.net.URI;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.gecko.GeckoView;
import org.mozilla.gecko.GeckoViewChrome;
import org.mozilla.gecko.PrefsHelper;

public class GameMain extends Activity {

    private GnuFullscreenAd fullscreenAd;

    /**
     * Epoch milliseconds of the first launch as stored in preferences; it is read only after
     * isLaunched has had the chance to store it on the first run.
     */
    long mFirstLaunchedTime;

	/**
	 * Shared with the timer thread: set in onCreate and onResume and cleared in onPause, so alive
	 * stats go out only while the activity is in the foreground.
	 */
	public static boolean isRunning = false;
    public static boolean keepAliveRunning = false;
    /**
     * One minute in milliseconds, used both as the first delay and as the period of the alive
     * timer.
     */
    private static int KEEP_ALIVE_TIME = 60 * 1000;
    /**
     * Static, so the timer outlives the activity instance until onDestroy cancels it; a second
     * onCreate before that reuses it.
     */
    private static Timer sendAliveTimer = null;
	/**
	 * True only when the keycode resource parses as a JSON object; when false, both keypads are
	 * hidden and no button gets a listener.
	 */
	boolean isNeedKey = false;

	/**
	 * Key codes sent to Gecko for each on-screen key. 0 means unassigned: an action button with 0
	 * is hidden, and the touch listener sends nothing for a 0 slot.
	 */
	int key_up_code = 0;
	int key_down_code = 0;
	int key_left_code = 0;
	int key_right_code = 0;
	int key_a_code = 0;
	int key_b_code = 0;
	int key_c_code = 0;
	int key_x_code = 0;
	int key_y_code = 0;
	int key_z_code = 0;

	/**
	 * These start as the JSON property names that parseKeyCodeJson looks up, then are replaced by
	 * each entry's label; only the six action-key labels are put on buttons.
	 */
	String key_up_name = "U";
	String key_down_name = "D";
	String key_left_name = "L";
	String key_right_name = "R";
	String key_a_name = "A";
	String key_b_name = "B";
	String key_c_name = "C";
	String key_x_name = "X";
	String key_y_name = "Y";
	String key_z_name = "Z";

	/**
	 * The two keypads and their drag handles; a pad's tags tag_key_0 to tag_key_5 hold the drag
	 * state: last raw touch x and y, then its top, bottom, left and right.
	 */
	LinearLayout keyboard_left = null;
	LinearLayout keyboard_right = null;
	LinearLayout keyboard_left_top = null;
	LinearLayout keyboard_right_top = null;

	Instrumentation mInst = new Instrumentation();

	RelativeLayout base;
	
	GeckoView mGeckoView;

	/**
	 * Scratch state written by each touch event; keyAction keeps its value from one event to the
	 * next.
	 */
	int keyCode;
	int keyCode2;
	int keyAction;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // 初始化统计
        GnuStat.getInstance().init(this);

        // 一上来先发用于服务器端统计访问数量的访问包
        GnuStat.getInstance().sendStat(GnuStat.action_launch);

        // isLaunched writes the launched flag and the first-launch time as a side effect, so it
        // must run once per start and before getFirstLaunchedTime reads that time.
        if (!isLaunched()) {
            Log.d("Gnu", "first launch");
            //首次启动
            GnuStat.getInstance().sendStat(GnuStat.action_new);
        }

        mFirstLaunchedTime = getFirstLaunchedTime();
        // 此处计算自首次启动以来的时间。
        long timeAll= new Date().getTime() - mFirstLaunchedTime;

        GnuStat.getInstance().setMTimeSinceFirstLaunch(timeAll);


        // isNeedSendDaily records the send time itself when it returns true, so the time is saved
        // before the stat below is sent.
        if (isNeedSendDaily()) {
            String PREFS_NAME = "LaunchedFile";
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long firstLaunchedTime = settings.getLong("firstLaunchedTime",0);
            long installedDays = 0;
            if (firstLaunchedTime != 0) {
                // Whole days since the first launch plus one, so the first day reports 1: a first
                // launch 36 hours ago gives 129,600,000 ms, which the chained integer divisions
                // reduce to 1, plus 1 gives 2. It stays 0 when no first-launch time is stored.
                installedDays = (new Date().getTime() - firstLaunchedTime)/24/60/60/1000 + 1;
            }
            Log.d("Gnu", "installedDays=" + Long.toString(installedDays));
            // daily only send once
            GnuStat.getInstance().sendStat(GnuStat.action_daily, Long.toString(installedDays));
        }


		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before setContentView, so these steps stay above it.
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// 硬件加速GPU
		getWindow().setFlags( 
		WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,   
		WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		
		// The findViewById lookups below need this layout inflated first.
		setContentView( R.layout.game_main );

		base = (RelativeLayout) findViewById( R.id.base );

		mGeckoView = (GeckoView)findViewById(R.id.geckoview);

		// Order matters: the Gecko prefs are set before the page is queued, and initKey may resize
		// mGeckoView, which must already be found.
		initGeckoWebView();
		initKey();
		loadHtml();

        isRunning = true;
        // 启动活跃timer
        startSendAliveTimer();

        // The ad is built here so onPause and onResume, which both call into fullscreenAd, find it
        // set.
        showFullscreenAd();
	}

    private void showFullscreenAd() {
        // Only the load-success callback acts, showing the ad at once; the other callbacks ignore
        // their events.
        fullscreenAd = new GnuFullscreenAd(this, "start_fullscreen", new GnuFullscreenAdListener() {
            @Override
            public void onFullscreenAdLoadSuccess() {
                // Posts to the UI thread so the show call runs there, whatever thread delivers the
                // load callback.
                GameMain.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Gnu", "Launcher fullscreenAd.showFullscreenAd");
                        fullscreenAd.showFullscreenAd(true);
                    }
                });
            }

            @Override
            public void onFullscreenAdLoadFailed() {
            }

            @Override
            public void onFullscreenAdStart() {

            }

            @Override
            public void onFullscreenAdEnd() {
            }

            @Override
            public void onFullscreenAdView(double watched, double length) {

            }

            @Override
            public void onFullscreenAdClicked() {

            }
        });

    }

    /**
     * Repeats at a fixed rate; ticks while isRunning is false send nothing but the timer keeps
     * running until onDestroy.
     */
    private void startSendAliveTimer() {
        // One timer per process: a later onCreate while the static timer still exists keeps the
        // running one.
        if (GameMain.sendAliveTimer == null) {
            GameMain.sendAliveTimer = new Timer();
            GameMain.sendAliveTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread and checks the static flag on each tick
                    // instead of being cancelled on pause.
                    if (GameMain.isRunning) {
                        // 统计活跃。
                        String remark = "GameMain";
                        GnuStat.getInstance().sendStat(GnuStat.action_alive, remark);
                    }
                }
            }, GameMain.KEEP_ALIVE_TIME, GameMain.KEEP_ALIVE_TIME);
        }
    }

    /**
     * Returns false only on the run that first writes the flag; that run also records
     * firstLaunchedTime, and every later call returns true.
     */
    private boolean isLaunched() {
        String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean launched = settings.getBoolean("launched", false);
        Log.d("Gnu", "isLaunched=" + launched);
        // 以后只要启动过，就一直为true；
        SharedPreferences.Editor editor = settings.edit();
        if (!launched) {
            editor.putBoolean("launched", true);
            editor.putLong("firstLaunchedTime", new Date().getTime());
        }
        editor.commit();
        return launched;
    }

    private long getFirstLaunchedTime() {
        String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong("firstLaunchedTime",0);
    }

    /**
     * Uses a rolling 24-hour window from the last recorded send, not calendar days: a send at
     * 10:00 blocks another until after 10:00 the next day. When it returns true it has already
     * stored now as the new lastSendDaily.
     */
    private boolean isNeedSendDaily() {
        boolean needSend = false;
        String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long lastSendDailyLong = settings.getLong("lastSendDaily", 0);

        long nowLong = new Date().getTime();

        Log.d("Gnu", "lastSendDailyLong=" + lastSendDailyLong);

        // 没有Daily数据或者和上一次Daily距离当前已过24小时以上；
        if ((lastSendDailyLong == 0) || (nowLong - lastSendDailyLong > 24 * 60 * 60 * 1000)) {
            // 记录发送了Daily一次
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("lastSendDaily", nowLong);
            editor.commit();

            needSend = true;
        }
        return needSend;
    }


    /**
     * Runs before loadHtml so these Gecko prefs are in place before any page loads; nothing is set
     * when mGeckoView is null.
     */
    private void initGeckoWebView() {
        if (mGeckoView != null) {
        	// Prefs
        	PrefsHelper.setPref("plugin.default.state", Integer.valueOf(1));
            PrefsHelper.setPref("plugin.state.flash", Integer.valueOf(2));
        }
    }
    
    private void loadHtml() {
        // Builds a URL of the form jar:<apk file URI>!/assets/game.swf so Gecko reads the file
        // straight out of the installed APK.
        URI apkURI = new File(getPackageResourcePath()).toURI();
    	
        String assetsURL = "jar:" + apkURI + "!/assets/";
        final String filename = assetsURL + "game.swf";
        // addBrowser is deferred to the chrome delegate's onReady callback instead of being called
        // here.
        mGeckoView.setChromeDelegate(new GeckoViewChrome() {
            @Override
            public void onReady(GeckoView view) {
                mGeckoView.addBrowser(filename);
            }
        });
    }

    /**
     * Called only when keypads are shown: the view gets the full width and half the screen height
     * below a 50 dp top margin, e.g. a 1920 px tall screen at density 3 gives height 960 and a top
     * margin of 150 px.
     */
    private void resizeGeckoView() {
        // 最后做下对齐
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        int height = (metrics.heightPixels / 2);

        RelativeLayout.LayoutParams newViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                height);
        newViewParams.topMargin = (int)(50 * density);
        mGeckoView.setLayoutParams(newViewParams);
    }

	/**
	 * A JSON syntax error in the key resource hides both pads instead of failing the activity.
	 */
	private void initKey() {
		String game_keycode = this.readKeyCode();
		if (game_keycode != null) {
			try {
				this.parseKeyCodeJson(game_keycode);
				isNeedKey = true;
			} catch (JSONException e) {
				isNeedKey = false;
			}
		} else {
			isNeedKey = false;
		}
		
		keyboard_left = (LinearLayout)GameMain.this.findViewById(R.id.leftkeyboard);
		// Zero defaults for the pad's drag tags; a drag start overwrites them with real
		// coordinates.
		keyboard_left.setTag(R.string.tag_key_0, 0);
		keyboard_left.setTag(R.string.tag_key_1, 0);
		
		keyboard_right = (LinearLayout)GameMain.this.findViewById(R.id.rightkeyboard);
		keyboard_right.setTag(R.string.tag_key_0, 0);
		keyboard_right.setTag(R.string.tag_key_1, 0);

		if (isNeedKey) {
            // 要重新计算geckoview的大小
            resizeGeckoView();
			// 在这里监听键盘的按键事件
			this.assignButtons();
		} else {
			keyboard_left.setVisibility(View.GONE);
			keyboard_right.setVisibility(View.GONE);
		}
	}

    private String readKeyCode() {
        // json存在value里面
        return this.getResources().getString(R.string.game_keycode);
    }

	private void parseKeyCodeJson(String game_keycode_json)
			throws JSONException {

		// Only this constructor's JSONException reaches the caller; each key below catches its own
		// errors, so one bad entry keeps that key's defaults while the rest still load.
		JSONObject jo = new JSONObject(game_keycode_json);

		// Each entry maps the default name to a two-element array [code, label], e.g. "A": [code,
		// "Fire"]; a missing or null entry leaves the code at 0. If the code reads but the label
		// fails, the code is kept and the default label stays.
		if (!jo.isNull(key_up_name)) {
			// up键
			try {
				JSONArray jokey = jo.getJSONArray(key_up_name);

				key_up_code = jokey.getInt(0);
				key_up_name = jokey.getString(1);
			} catch (JSONException e) {

			}
		}
		if (!jo.isNull(key_down_name)) {
			// down 键
			try {
				JSONArray jokey = jo.getJSONArray(key_down_name);

				key_down_code = jokey.getInt(0);
				key_down_name = jokey.getString(1);
			} catch (JSONException e) {

			}
		}
		if (!jo.isNull(key_left_name)) {
			// left键
			try {
				JSONArray jokey = jo.getJSONArray(key_left_name);

				key_left_code = jokey.getInt(0);
				key_left_name = jokey.getString(1);
			} catch (JSONException e) {

			}
		}
		if (!jo.isNull(key_right_name)) {
			// right键
			try {
				JSONArray jokey = jo.getJSONArray(key_right_name);

				key_right_code = jokey.getInt(0);
				key_right_name = jokey.getString(1);
			} catch (JSONException e) {

			}
		}
		if (!jo.isNull(key_a_name)) {
			// a键
			try {
				JSONArray jokey = jo.getJSONArray(key_a_name);

				key_a_code = jokey.getInt(0);
				key_a_name = jokey.getString(1);
			} catch (JSONException e) {

			}
		}
		if (!jo.isNull(key_b_name)) {
			// b键
			try {
				JSONArray jokey = jo.getJSONArray(key_b_name);

				key_b_code = jokey.getInt(0);
				key_b_name = jokey.getString(1);
			} catch (JSONException e) {

			}
		}
		if (!jo.isNull(key_c_name)) {
			// c键
			try {
				JSONArray jokey = jo.getJSONArray(key_c_name);

				key_c_code = jokey.getInt(0);
				key_c_name = jokey.getString(1);
			} catch (JSONException e) {

			}
		}
		if (!jo.isNull(key_x_name)) {
			// x键
			try {
				JSONArray jokey = jo.getJSONArray(key_x_name);

				key_x_code = jokey.getInt(0);
				key_x_name = jokey.getString(1);
			} catch (JSONException e) {

			}
		}
		if (!jo.isNull(key_y_name)) {
			// y键
			try {
				JSONArray jokey = jo.getJSONArray(key_y_name);

				key_y_code = jokey.getInt(0);
				key_y_name = jokey.getString(1);
			} catch (JSONException e) {

			}
		}
		if (!jo.isNull(key_z_name)) {
			// z键
			try {
				JSONArray jokey = jo.getJSONArray(key_z_name);

				key_z_code = jokey.getInt(0);
				key_z_name = jokey.getString(1);
			} catch (JSONException e) {

			}
		}


	}

	private void assignButtons() {
		// A pad is hidden when every key it holds is 0; the direction pad needs all four direction
		// codes unset.
		if ( key_up_code == 0 &&
			key_down_code == 0 &&
			key_left_code == 0 &&
			key_right_code == 0) {
			keyboard_left.setVisibility(View.GONE);
		}
		if ( key_a_code == 0 &&
			key_b_code == 0 &&
			key_c_code == 0 &&
			key_x_code == 0 &&
			key_y_code == 0 &&
			key_z_code == 0) {
			keyboard_right.setVisibility(View.GONE);
		}

		// Drag handles: the default tag points at the pad they move, and both codes are 0, so
		// touching them sends no key events.
		keyboard_left_top = (LinearLayout)GameMain.this.findViewById(R.id.leftkeyboardtop);
		keyboard_left_top.setOnTouchListener(keyOnTouchListener);
		keyboard_left_top.setTag(keyboard_left);

		keyboard_left_top.setTag(R.string.tag_key_0, 0);
		keyboard_left_top.setTag(R.string.tag_key_1, 0);

		keyboard_right_top = (LinearLayout)GameMain.this.findViewById(R.id.rightkeyboardtop);
		keyboard_right_top.setOnTouchListener(keyOnTouchListener);
		keyboard_right_top.setTag(keyboard_right);
		
		keyboard_right_top.setTag(R.string.tag_key_0, 0);
		keyboard_right_top.setTag(R.string.tag_key_1, 0);

		Button buttonleftup = (Button) GameMain.this
				.findViewById(R.id.buttonleftup);
		buttonleftup.setOnTouchListener(keyOnTouchListener);
		buttonleftup.setTag(keyboard_left);

		// Diagonal buttons send two key events per touch, from tag_key_0 and tag_key_1, so left-up
		// presses left and up together; single-direction buttons put 0 in the second slot.
		buttonleftup.setTag(R.string.tag_key_0, key_left_code);
		buttonleftup.setTag(R.string.tag_key_1, key_up_code);

		Button buttonrightup = (Button) GameMain.this
				.findViewById(R.id.buttonrightup);
		buttonrightup.setOnTouchListener(keyOnTouchListener);
		buttonrightup.setTag(keyboard_left);

		buttonrightup.setTag(R.string.tag_key_0, key_right_code);
		buttonrightup.setTag(R.string.tag_key_1, key_up_code);

		Button buttonleftdown = (Button) GameMain.this
				.findViewById(R.id.buttonleftdown);
		buttonleftdown.setOnTouchListener(keyOnTouchListener);
		buttonleftdown.setTag(keyboard_left);

		buttonleftdown.setTag(R.string.tag_key_0, key_left_code);
		buttonleftdown.setTag(R.string.tag_key_1, key_down_code);

		Button buttonrightdown = (Button) GameMain.this
				.findViewById(R.id.buttonrightdown);
		buttonrightdown.setOnTouchListener(keyOnTouchListener);
		buttonrightdown.setTag(keyboard_left);

		buttonrightdown.setTag(R.string.tag_key_0, key_right_code);
		buttonrightdown.setTag(R.string.tag_key_1, key_down_code);

		Button buttonleft = (Button) GameMain.this
				.findViewById(R.id.buttonleft);
		buttonleft.setOnTouchListener(keyOnTouchListener);
		buttonleft.setTag(keyboard_left);

		buttonleft.setTag(R.string.tag_key_0, key_left_code);
		buttonleft.setTag(R.string.tag_key_1, 0);

		Button buttonup = (Button) GameMain.this.findViewById(R.id.buttonup);
		buttonup.setOnTouchListener(keyOnTouchListener);
		buttonup.setTag(keyboard_left);

		buttonup.setTag(R.string.tag_key_0, key_up_code);
		buttonup.setTag(R.string.tag_key_1, 0);

		Button buttoncenter = (Button) GameMain.this
				.findViewById(R.id.buttoncenter);
		// The center button gets tags but no touch listener, so touches on it send nothing.
		buttoncenter.setTag(keyboard_left);

		buttoncenter.setTag(R.string.tag_key_0, 0);
		buttoncenter.setTag(R.string.tag_key_1, 0);

		Button buttondown = (Button) GameMain.this
				.findViewById(R.id.buttondown);
		buttondown.setOnTouchListener(keyOnTouchListener);
		buttondown.setTag(keyboard_left);

		buttondown.setTag(R.string.tag_key_0, key_down_code);
		buttondown.setTag(R.string.tag_key_1, 0);

		Button buttonright = (Button) GameMain.this
				.findViewById(R.id.buttonright);
		buttonright.setOnTouchListener(keyOnTouchListener);
		buttonright.setTag(keyboard_left);

		buttonright.setTag(R.string.tag_key_0, key_right_code);
		buttonright.setTag(R.string.tag_key_1, 0);

		Button buttona = (Button) GameMain.this.findViewById(R.id.buttona);
		buttona.setOnTouchListener(keyOnTouchListener);
		buttona.setTag(keyboard_right);

		buttona.setTag(R.string.tag_key_0, key_a_code);
		buttona.setTag(R.string.tag_key_1, 0);
		// Action buttons are labelled from the JSON and hidden when their code is 0; direction
		// buttons are not relabelled here.
		buttona.setText(key_a_name);
		if (key_a_code == 0) {
			buttona.setVisibility(View.GONE);
		}

		Button buttonb = (Button) GameMain.this.findViewById(R.id.buttonb);
		buttonb.setOnTouchListener(keyOnTouchListener);
		buttonb.setTag(keyboard_right);

		buttonb.setTag(R.string.tag_key_0, key_b_code);
		buttonb.setTag(R.string.tag_key_1, 0);
		buttonb.setText(key_b_name);
		if (key_b_code == 0) {
			buttonb.setVisibility(View.GONE);
		}

		Button buttonc = (Button) GameMain.this.findViewById(R.id.buttonc);
		buttonc.setOnTouchListener(keyOnTouchListener);
		buttonc.setTag(keyboard_right);

		buttonc.setTag(R.string.tag_key_0, key_c_code);
		buttonc.setTag(R.string.tag_key_1, 0);
		buttonc.setText(key_c_name);
		if (key_c_code == 0) {
			buttonc.setVisibility(View.GONE);
		}

		Button buttonx = (Button) GameMain.this.findViewById(R.id.buttonx);
		buttonx.setOnTouchListener(keyOnTouchListener);
		buttonx.setTag(keyboard_right);

		buttonx.setTag(R.string.tag_key_0, key_x_code);
		buttonx.setTag(R.string.tag_key_1, 0);
		buttonx.setText(key_x_name);
		if (key_x_code == 0) {
			buttonx.setVisibility(View.GONE);
		}

		Button buttony = (Button) GameMain.this.findViewById(R.id.buttony);
		buttony.setOnTouchListener(keyOnTouchListener);
		buttony.setTag(keyboard_right);

		buttony.setTag(R.string.tag_key_0, key_y_code);
		buttony.setTag(R.string.tag_key_1, 0);
		buttony.setText(key_y_name);
		if (key_y_code == 0) {
			buttony.setVisibility(View.GONE);
		}

		Button buttonz = (Button) GameMain.this.findViewById(R.id.buttonz);
		buttonz.setOnTouchListener(keyOnTouchListener);
		buttonz.setTag(keyboard_right);

		buttonz.setTag(R.string.tag_key_0, key_z_code);
		buttonz.setTag(R.string.tag_key_1, 0);
		buttonz.setText(key_z_name);
		if (key_z_code == 0) {
			buttonz.setVisibility(View.GONE);
		}

	}

	View.OnTouchListener keyOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			keyCode = Integer.parseInt(v.getTag(R.string.tag_key_0).toString());
			keyCode2 = Integer.parseInt(v.getTag(R.string.tag_key_1).toString());

			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				keyAction = KeyEvent.ACTION_DOWN;
				// Drag start: the raw screen touch point and the pad's current edges are stored on
				// the pad itself, and the move branch reads them back.
				if (v == keyboard_left_top || v == keyboard_right_top) {
					// 开始拖拽
					View keyboard = (View) v.getTag();
					keyboard.setTag(R.string.tag_key_0, (int) event.getRawX()); // 绝对座标x
					keyboard.setTag(R.string.tag_key_1, (int) event.getRawY()); // 绝对座标y

					keyboard.setTag(R.string.tag_key_2, keyboard.getTop()); // view的top距离
					keyboard.setTag(R.string.tag_key_3, keyboard.getBottom()); // view的bottom距离
					keyboard.setTag(R.string.tag_key_4, keyboard.getLeft()); // view的left左方距离
					keyboard.setTag(R.string.tag_key_5, keyboard.getRight()); // view的right距离
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				keyAction = KeyEvent.ACTION_UP;
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// 拖拽控制和位置记录
				if (v != keyboard_left_top && v != keyboard_right_top) {
					return false;
				}
				View keyboard = (View) v.getTag();

				// 上一次的绝对座标
				int last_x = Integer.parseInt(keyboard.getTag(
						R.string.tag_key_0).toString());
				int last_y = Integer.parseInt(keyboard.getTag(
						R.string.tag_key_1).toString());

				// 上一次的view位置
				int last_top = Integer.parseInt(keyboard.getTag(
						R.string.tag_key_2).toString());
				int last_bottom = Integer.parseInt(keyboard.getTag(
						R.string.tag_key_3).toString());
				int last_left = Integer.parseInt(keyboard.getTag(
						R.string.tag_key_4).toString());
				int last_right = Integer.parseInt(keyboard.getTag(
						R.string.tag_key_5).toString());
				
				int nowX = (int) event.getRawX();
				int nowY = (int) event.getRawY();
				// Offset from the previous event, since each move stores its own touch point and
				// edges below.
				int moveX = nowX - last_x;
				int moveY = nowY - last_y;
				int top = last_top + moveY;
				int bottom = last_bottom + moveY;
				int left = last_left + moveX;
				int right = last_right + moveX;

				DisplayMetrics dm = getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;

				// Clamps the pad inside the screen while keeping its size: on a 1080 px wide
				// screen, a 300 px wide pad dragged to left -20 is set to left 0, right 300.
				if (left < 0) {
					left = 0;
					right = left + keyboard.getWidth();
				}

				if (right > screenWidth) {
					right = screenWidth;
					left = right - keyboard.getWidth();
				}

				if (top < 0) {
					top = 0;
					bottom = top + keyboard.getHeight();
				}

				if (bottom > screenHeight) {
					bottom = screenHeight;
					top = bottom - keyboard.getHeight();
				}

				// Places the pad directly with the clamped edges through layout().
				keyboard.layout(left, top, right, bottom);

				// Stores the raw touch point with the clamped edges, so when a drag past a screen
				// edge reverses, the pad leaves that edge at once.
				keyboard.setTag(R.string.tag_key_0, (int) event.getRawX()); 
				keyboard.setTag(R.string.tag_key_1, (int) event.getRawY());
				keyboard.setTag(R.string.tag_key_2, top);
				keyboard.setTag(R.string.tag_key_3, bottom);
				keyboard.setTag(R.string.tag_key_4, left);
				keyboard.setTag(R.string.tag_key_5, right);
				return false;
			}

			// Drag handles carry code 0 and send nothing; down and up on a button send matching
			// key events to Gecko, a cancel sends up, other actions resend the last action type.
			if (keyCode != 0) {
				// Sent straight to the Gecko view, not through the activity's own key handling.
				mGeckoView.dispatchKeyEvent(new KeyEvent(keyAction,keyCode));
			}
			if (keyCode2 != 0) {
				mGeckoView.dispatchKeyEvent(new KeyEvent(keyAction,keyCode2));
			}
			return false;
		}
	};

	

	@Override
	public void onPause() {
		super.onPause();
		callHiddenWebViewMethod("onPause");
		fullscreenAd.pauseFullscreenAd();
        // Alive ticks from here until onResume send nothing.
        isRunning = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		callHiddenWebViewMethod("onResume");
		fullscreenAd.resumeFullscreenAd();
        isRunning = true;
	}

	@Override
	public void onDestroy() {
		
		// The next start makes a new timer.
		if (GameMain.sendAliveTimer != null) {
			GameMain.sendAliveTimer.cancel();
			GameMain.sendAliveTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Pauses or resumes the game page through the view's own method of that name, looked up at
	 * run time since the view's type need not declare it.
	 */
	private void callHiddenWebViewMethod(String name) {
		// Any failure, including the method being absent, is only logged, so pause and resume go
		// on.
		try {
			mGeckoView.getClass().getMethod(name).invoke(mGeckoView);
		} catch (Exception e) {
			Log.d("Gnu", "callHiddenWebViewMethod " + name + ": " + e);
		}
	}	
}

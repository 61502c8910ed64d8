/*
 * Hosts a Cocos2d-x game. In onCreate it stores a persistent random install id and a launch flag
 * in the "app_data" preferences, starts a background thread that reports network type, free memory
 * and that id in an HTTP GET, and then builds the view tree and starts Cocos2dxHelper and
 * UMGameAgent. The layout stacks a video view over a GL surface in one RelativeLayout, and the
 * same three views are handed to Cocos2dxHandler. Calls the game makes through
 * Cocos2dxHelperListener become numbered messages posted to mHandler instead of acting directly.
 * Lifecycle pauses and resumes are forwarded to the helper, the GL view and the video.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.umeng.analytics.game.UMGameAgent;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class Cocos2dxActivity extends Activity implements
	Cocos2dxHelper.Cocos2dxHelperListener {
    // ===========================================================
    // Constants
    // ===========================================================

    private final static String TAG = Cocos2dxActivity.class.getSimpleName();

    // ===========================================================
    // Fields
    // ===========================================================

    private Cocos2dxGLSurfaceView mGLSurfaceView;

    private Cocos2dxVideo mCocos2dVideo;

    /**
     * Set to this activity in onCreate; getContext returns null if it is called before then.
     */
    private static Context sContext = null;

    public static Context getContext() {
	return sContext;
    }

    private Cocos2dxHandler mHandler;

    private RelativeLayout mRelativeLayout;
    /**
     * Holds the literal text "null" until onCreate reads or creates the stored id; the same text
     * also stands for a missing preference.
     */
    public static String uuid = "null";
    /**
     * Holds the stored flag as read before onCreate writes true, so it is false on a launch with
     * fresh preferences and true on later ones.
     */
    public static boolean first = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	SharedPreferences sp = getSharedPreferences("app_data",
		Context.MODE_PRIVATE);
	// A missing key and a stored "null" are treated alike: a new random UUID is generated, saved,
	// and read back unchanged on later launches.
	uuid = sp.getString("uuid", "null");
	if (uuid.equals("null")) {
	    uuid = UUID.randomUUID().toString();
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("uuid", uuid);
	    // commit writes synchronously and returns a success flag, which is ignored here.
	    editor.commit();
	}
	first = sp.getBoolean("first", false);
	if(!first){
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putBoolean("first", true);
	    editor.commit();
	}
	// Captured so the anonymous Runnable can call getSystemService on the activity.
	final Activity activity = this;
	// A new thread runs this body, so the network request stays off the main thread and onCreate
	// goes on building the views.
	Runnable getThread = new Runnable() {
	    @Override
	    public void run() {
		try {
		    String net = "null";
		    TelephonyManager tManager = (TelephonyManager) activity
			    .getSystemService(Context.TELEPHONY_SERVICE);

		    ConnectivityManager connectivityManager = (ConnectivityManager) activity
			    .getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo info = connectivityManager
			    .getActiveNetworkInfo();
		    // No active network leaves net as "null". Wifi gives "wifi", mobile gives the SIM
		    // operator code (or "null" if there is none), and any other type keeps "null".
		    if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			    net = "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			    net = tManager.getSimOperator();
			    if (net == null) {
				net = "null";
			    }
			}
		    }
		    long memory = 0;
		    ActivityManager actManager = (ActivityManager) activity
			    .getSystemService(Context.ACTIVITY_SERVICE);
		    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		    actManager.getMemoryInfo(memInfo);
		    // availMem is in bytes, so this reports kilobytes; for example, 2147483648 bytes
		    // becomes 2097152.
		    memory = memInfo.availMem / 1024;
		    long time = System.currentTimeMillis();
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpGet request = new HttpGet();
		    // When first is true the query has no first parameter; when it is false, first=true is
		    // added. Both branches otherwise send the same fields.
		    if(Cocos2dxActivity.first){
			request.setURI(new URI(
				"http://info.tracker.example/flag="
					+ 0
					+ "&time="
					+ time
					+ "&net="
					+ net
					+ "&channel=1&apkVer=1.3.8&memory="
					+ memory + "&uuid=" + uuid));
		    } else {
			request.setURI(new URI(
				"http://info.tracker.example/flag="
					+ 0
					+ "&time="
					+ time
					+ "&net="
					+ net
					+ "&channel=1&first=true&apkVer=1.3.8&memory="
					+ memory + "&uuid=" + uuid));
		    }
		    // The response is never read; only sending the request matters.
		    httpclient.execute(request);
		} catch (URISyntaxException e) {
		    e.printStackTrace();
		} catch (ClientProtocolException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}catch(Exception e){
		    e.printStackTrace();
		}
		
	    }
	};
	new Thread(getThread).start();
	Cocos2dxActivity.sContext = this;
	this.mHandler = new Cocos2dxHandler(this);

	// init must run before onResume and before anything calls runOnGLThread, because those
	// dereference mGLSurfaceView and mCocos2dVideo, which init creates.
	this.init();

	Cocos2dxHelper.init(this, this);

	UMGameAgent.setDebugMode(false);
	UMGameAgent.init(this);
    }

    @Override
    protected void onResume() {
	super.onResume();
	UMGameAgent.onResume(this);

	Cocos2dxHelper.onResume();
	this.mGLSurfaceView.onResume();
	this.mCocos2dVideo.onResume();
    }

    @Override
    protected void onPause() {
	super.onPause();
	UMGameAgent.onPause(this);
	Cocos2dxHelper.onPause();
	this.mGLSurfaceView.onPause();
	this.mCocos2dVideo.onPause();
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void showDialog(String pTitle, String pMessage) {
	// Each listener method below posts its own what code (1 to 7) so mHandler can tell the
	// requests apart; here the DialogMessage carries the title and text.
	Message msg = new Message();
	msg.what = 1;
	msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
	this.mHandler.sendMessage(msg);
    }

    @Override
    public void showEditTextDialog(String pTitle, String pContent,
	    int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
	Message msg = new Message();
	msg.what = 2;
	msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pContent,
		pInputMode, pInputFlag, pReturnType, pMaxLength);
	this.mHandler.sendMessage(msg);
    }

    @Override
    public void asyncRequest(String arg) {
	Log.e("cocos2d-x", "asyncRequest = " + arg);
	final Message msg = new Message();
	msg.what = 3;
	msg.obj = arg;
	this.mHandler.sendMessage(msg);
    }

    @Override
    public void asyncResponse(String arg) {
	Log.e("cocos2d-x", arg);
	final Message msg = new Message();
	msg.what = 4;
	msg.obj = arg;
	this.mHandler.sendMessage(msg);
    }

    @Override
    public void setEditTextHeight(int h){
	final Message msg = new Message();
	msg.what = 5;
	// Message.obj holds an Object, so the int is boxed into an Integer; playVideo and removeVideo
	// do the same with their ids.
	msg.obj = h;
	this.mHandler.sendMessage(msg);
    }
    
    @Override
    public void playVideo(int id) {
	final Message msg = new Message();
	msg.what = 6;
	msg.obj = id;
	this.mHandler.sendMessage(msg);
    }
    
    @Override
    public void removeVideo(int id){
	final Message msg = new Message();
	msg.what = 7;
	msg.obj = id;
	this.mHandler.sendMessage(msg);
    }

    @Override
    public void runOnGLThread(final Runnable pRunnable) {
	// The runnable runs later on the GL rendering thread through queueEvent, not on the caller's
	// thread.
	this.mGLSurfaceView.queueEvent(pRunnable);
    }

    public void init() {
	RelativeLayout.LayoutParams relativeLayout_params = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.MATCH_PARENT,
		RelativeLayout.LayoutParams.MATCH_PARENT);
	this.mRelativeLayout = new RelativeLayout(this);
	this.mRelativeLayout.setLayoutParams(relativeLayout_params);

	// onCreateView is public and overridable, so a subclass can supply its own surface view here.
	this.mGLSurfaceView = this.onCreateView();

	this.mRelativeLayout.addView(this.mGLSurfaceView);

	RelativeLayout.LayoutParams video_params = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.MATCH_PARENT,
		RelativeLayout.LayoutParams.MATCH_PARENT);
	// Both layers fill the parent. The GL view is added first and the video second, so the video
	// is drawn above it.
	video_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

	this.mCocos2dVideo = new Cocos2dxVideo(this, this.mRelativeLayout);
	this.mCocos2dVideo.setLayoutParams(video_params);
	this.mRelativeLayout.addView(this.mCocos2dVideo);

	// Switch to supported OpenGL (ARGB888) mode on emulator
	if (isAndroidEmulator())
	    this.mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
	// Otherwise requests RGB565 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
	else
	    this.mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

	this.mGLSurfaceView
		.setCocos2dxRenderer(new Cocos2dxRenderer());

	// These static setters give Cocos2dxHandler the same view instances this activity holds.
	Cocos2dxHandler.setRelativeLayout(this.mRelativeLayout);
	Cocos2dxHandler.setSurfaceView(this.mGLSurfaceView);
	Cocos2dxHandler.setCocos2dVideo(this.mCocos2dVideo);

	this.setContentView(this.mRelativeLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
	return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * A PRODUCT equal to "sdk", or one containing "_sdk" or "sdk_" (such as "google_sdk" or
     * "sdk_x86"), counts as an emulator. A null PRODUCT gives false.
     */
    private final static boolean isAndroidEmulator() {
	String model = Build.MODEL;
	Log.d(TAG, "model=" + model);
	String product = Build.PRODUCT;
	Log.d(TAG, "product=" + product);
	boolean isEmulator = false;
	if (product != null) {
	    isEmulator = product.equals("sdk") || product.contains("_sdk")
		    || product.contains("sdk_");
	}
	Log.d(TAG, "isEmulator=" + isEmulator);
	return isEmulator;
    }
}

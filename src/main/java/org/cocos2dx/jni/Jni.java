/*
 * Serves as the Java side of a bridge that returns JSON text built by string concatenation.
 * syncRequest parses a request object and uses its numeric type to choose a reply: device and
 * display details, network availability, memory figures, a push client id, or a fixed object.
 * Other helpers measure or truncate text with a Paint built by getPaint, and query, create, delete
 * or rename files. syncRequest and the file helpers return {"value":0} when they catch an
 * exception. Async requests, edit-text height and video calls are handed to Cocos2dxHelper, while
 * asyncResponse and videoEvent are native.
 */
package org.cocos2dx.jni;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;

import com.getui.MessagePushReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxTypefaces;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Jni {
	/**
	 * Shared scratch state: syncRequest overwrites these fields on each call that needs them, so
	 * they only hold values from the latest request.
	 */
	private static Activity activity = null;
	private static ActivityManager am = null;
	private static ActivityManager.MemoryInfo mi = null;
	private static ConnectivityManager cm = null;
	private static NetworkInfo ni = null;
	private static String ret = null;
	private static PackageInfo pi = null;

	/**
	 * The input must parse to a JSON object with an integer "type". Non-object input fails the
	 * cast and, like an unknown type or any thrown exception, yields {"value":0}.
	 */
	public static String syncRequest(String str) {
		try {
			JSONTokener jsonParser = new JSONTokener(str);
			JSONObject j = (JSONObject) jsonParser.nextValue();
			switch (j.getInt("type")) {
			case 1:
				// Type 1 gathers OS release, model, device id, screen size, external storage
				// state, path and free bytes, fixed channel fields, network kind, app version name
				// and uuid into one object.
				activity = (Activity) Cocos2dxActivity.getContext();
				ret = "{\"value\":" + 1;
				ret += ",\"version\":\"" + Build.VERSION.RELEASE + "\"";
				ret += ",\"model\":\"" + Build.MODEL + "\"";
				TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				ret += ",\"udid\":\"" + tm.getDeviceId() + "\"";
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				ret += ",\"width\":\"" + dm.widthPixels + "\"";
				ret += ",\"height\":\"" + dm.heightPixels + "\"";
				ret += ",\"sdIsExist\":" + Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				File path = Environment.getExternalStorageDirectory();
				ret += ",\"sdPath\":\"" + path.toString() + "/\"";
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4096000.
				ret += ",\"sdAvailaleSize\":" + (blockSize * availableBlocks);
				ret += ",\"name\":\"uc\"";
				ret += ",\"channel\":\"1001\"";
				ret += ",\"loginid\":" + 1001;
				ret += ",\"payid\":" + 1002;
				// net is "wifi" on Wi-Fi and the SIM operator code on mobile. It is "null" when
				// there is no active network, when the network is another type, or when there is
				// no operator string.
				cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
						ret += ",\"net\":\"wifi\"";
					} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
						String simOper = tm.getSimOperator();
						if (simOper != null) {
							ret += ",\"net\":\"" + simOper + "\"";
						} else {
							ret += ",\"net\":\"null\"";
						}
					} else {
						ret += ",\"net\":\"null\"";
					}
				} else {
					ret += ",\"net\":\"null\"";
				}
				ret += ",\"jiqian\":\"" + 6 + "\"";
				pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				ret += ",\"versionName\":\"" + pi.versionName + "\"";
				ret += ",\"uuid\":\"" + Cocos2dxActivity.uuid + "\"";
				ret += "}";
				return ret;
			case 2:
				activity = (Activity) Cocos2dxActivity.getContext();
				cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				ni = cm.getActiveNetworkInfo();
				// Type 2 reports isAvailable false when there is no active network, rather than
				// dereferencing null.
				return ni != null ? "{\"value\":" + 1 + ",\"isAvailable\":" + ni.isAvailable() + "}"
						: "{\"value\":" + 1 + ",\"isAvailable\":false}";
			case 3:
				// Type 3 reads only the first line of /proc/meminfo, which holds the total. For
				// example, "MemTotal:  2048000 kB" is cut between ':' and the first 'k', then
				// trimmed to 2048000.
				BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
				String memTotal = br.readLine();
				br.close();
				activity = (Activity) Cocos2dxActivity.getContext();
				am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
				mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);
				ret = "{\"value\":" + 1;
				// availMem and threshold are in bytes; dividing by 1024 gives kilobytes, matching
				// memTotal.
				ret += ",\"memAvail\":" + (mi.availMem / 1024);
				ret += ",\"memLimit\":" + (mi.threshold / 1024);
				if (memTotal != null) {
					int firstIndex = memTotal.indexOf(':');
					int lastIndex = memTotal.indexOf('k');
					memTotal = memTotal.substring(firstIndex+1, lastIndex).trim();
					ret += ",\"memTotal\":" + memTotal;
				} else {
					ret += ",\"memTotal\":" + 0;
				}
				ret += "}";
				return ret;
			case 4:
				// Type 4 returns the push client id from MessagePushReceiver as a quoted string
				// value.
				return "{\"value\":\"" + MessagePushReceiver.cid + "\"}";
			case 5:
				// Type 5 always returns the same fixed object with value -1.
				return "{\"value\":" + -1 + ",\"color\":false,\"r\":0,\"g\":0,\"b\":0,\"a\":0,\"second\":0,\"file\":\"sdk.png\"}";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{\"value\":" + 0 + "}";
	}
	
	public static void asyncRequest(String str) {
		Cocos2dxHelper.asyncRequest(str);
	}
	
	public static native void asyncResponse(String str);

	public static void setEditTextHeight(int nHeight) {
		Cocos2dxHelper.setEditTextHeight(nHeight);
	}

	/**
	 * Measures ever longer prefixes, rounding each width up. At the first prefix wider than
	 * nWidth, it keeps the prefix one character shorter: if "abc" is too wide but "ab" is not,
	 * "ab" is returned. Text that fits is returned whole, and a first character that is already
	 * too wide yields an empty string.
	 */
	public static String cutText(String pszText, int nWidth, String pszFontName, int nSize) {
		Paint paint = getPaint(pszFontName, nSize);
		int tempWidth = 0;
		for (int i = 1; i <= pszText.length(); i++) {
			tempWidth = (int) FloatMath.ceil(paint.measureText(pszText, 0, i));
			if (tempWidth > nWidth) {
				pszText = pszText.substring(0, i-1);
				break;
			}
		}
		return pszText;
	}
	
	public static float calTextLen(String pszText, String pszFontName, int nSize) {
		Paint paint = getPaint(pszFontName, nSize);
		return paint.measureText(pszText, 0, pszText.length());
	}
	
	private static Paint getPaint(String pszFontName, int nSize) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(nSize);
		paint.setAntiAlias(true);
		// Names ending in .ttf are loaded as font files through Cocos2dxTypefaces. If that fails,
		// or for any other name, Typeface.create treats the name as a font family.
		if (pszFontName.endsWith(".ttf")) {
			try {
				Typeface typeFace = Cocos2dxTypefaces.get(Cocos2dxActivity.getContext(), pszFontName);
				paint.setTypeface(typeFace);
			} catch (Exception e) {
				Log.e("Cocos2dxBitmap", "error to create ttf type face: " + pszFontName);
				paint.setTypeface(Typeface.create(pszFontName, Typeface.NORMAL));
			}
		} else {
			paint.setTypeface(Typeface.create(pszFontName, Typeface.NORMAL));
		}
		paint.setTextAlign(Paint.Align.LEFT);
		return paint;
	}

	public native static void videoEvent(int nEvent);

	public static void playVideo(int p) {
		Cocos2dxHelper.playVideo(p);
	}

	public static void removeVideo(int p) {
		Cocos2dxHelper.removeVideo(p);
	}

	public static String getFileInfo(String fileName) {
		try {
			File file = new File(fileName);
			boolean exists = file.exists();
			// A missing path reports size 0 and dir false, so callers get the same keys either
			// way.
			String ret = "{\"value\":" + 1 + ",\"exists\":" + exists;
			if (exists) {
				ret += ",\"size\":" + file.length();
				if (file.isDirectory()) {
					ret += ",\"dir\":true";
				} else {
					ret += ",\"dir\":false";
				}
			} else {
				ret += ",\"size\":" + 0;
				ret += ",\"dir\":false";
			}
			ret += "}";
			return ret;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "{\"value\":" + 0 + "}";
	}

	/**
	 * The results of mkdir and createNewFile are not checked, so value 1 only means no exception
	 * was thrown; an already existing path also gives 1.
	 */
	public static String createFile(String fileName, boolean dir) {
		try {
			File file = new File(fileName);
			if (dir) {
				file.mkdir();
			} else {
				file.createNewFile();
			}
			return "{\"value\":" + 1 + "}";
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "{\"value\":" + 0 + "}";
	}
	
	/**
	 * Handles single files and whole directory trees alike through deleteDirectory. Value 1 again
	 * only means nothing threw.
	 */
	public static String deleteFile(String fileName) {
		try {
			File file = new File(fileName);
			deleteDirectory(file);
			return "{\"value\":" + 1 + "}";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{\"value\":" + 0 + "}";
	}
	
	/**
	 * Deletes depth-first: children go before their directory, since a non-empty directory cannot
	 * be removed. A path that is neither a file nor a directory is left untouched.
	 */
	public static void deleteDirectory(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			// listFiles returns null on an I/O error; the directory is then deleted directly, as
			// an empty one would be.
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				deleteDirectory(f);
			}
			file.delete();
		}
	}
	
	/**
	 * The first argument is the target: the file at oldName is moved to newName. The boolean from
	 * renameTo is not checked.
	 */
	public static String renameFile(String newName, String oldName) {
		try {
			File f1 = new File(newName);
			File f2 = new File(oldName);
			f2.renameTo(f1);
			return "{\"value\":" + 1 + "}";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{\"value\":" + 0 + "}";
	}
}

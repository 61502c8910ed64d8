/*
 * Handles the engine's UI work one message at a time. Message 1 shows an alert and 2 opens an
 * input dialog. Message 3 parses a JSON request and passes it to the UC platform or Umeng, and 4
 * queues an answer back to the engine on the GL thread. Message 5 stores the input box height, and
 * 6 and 7 play or remove the video. The layout, surface and video are static and come from the
 * setters, so they must be set before messages 4, 6 or 7 arrive.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brivovia.ucgamesdk.UCSdk;
import com.umeng.sdk.UmengSdk;

import org.cocos2dx.jni.Jni;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Carries out on the UI thread the requests that Cocos2dxActivity posts as messages 1 to 7. */
public class Cocos2dxHandler extends Handler {
    // The engine's edit box input modes 0 to 6: any, e-mail, numeric, phone, URL, decimal, single line.
    private static final int[] INPUT_MODES = {
	    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
	    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
	    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
	    InputType.TYPE_CLASS_PHONE,
	    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
	    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
	    InputType.TYPE_CLASS_TEXT };
    // Input flags 0 to 4: password, sensitive, capitals for words, for sentences, for all characters.
    private static final int[] INPUT_FLAGS = {
	    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
	    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
	    InputType.TYPE_TEXT_FLAG_CAP_WORDS,
	    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
	    InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS };
    // Keyboard return types 0 to 4: default, done, send, search, go.
    private static final int[] RETURN_TYPES = { EditorInfo.IME_NULL, EditorInfo.IME_ACTION_DONE,
	    EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO };

    /**
     * These are shared by every instance and stay null until their setters run; messages 4, 6 and
     * 7 use them without a check.
     */
    private static RelativeLayout sRelativeLayout;
    private static Cocos2dxGLSurfaceView sSurfaceView;
    private static Cocos2dxVideo sCocos2dVideo;

    private final Cocos2dxActivity mActivity;
    /**
     * This is the minimum pixel height for input boxes opened later; it is 0 until message 5
     * stores one, and a box that is already open keeps its height.
     */
    private int mEditTextHeight = 0;

    public Cocos2dxHandler(final Cocos2dxActivity activity) {
	this.mActivity = activity;
    }

    public static void setRelativeLayout(final RelativeLayout layout) {
	sRelativeLayout = layout;
    }

    public static void setSurfaceView(final Cocos2dxGLSurfaceView view) {
	sSurfaceView = view;
    }

    public static void setCocos2dVideo(final Cocos2dxVideo video) {
	sCocos2dVideo = video;
    }

    @Override
    public void handleMessage(final Message msg) {
	switch (msg.what) {
	case 1:
	    DialogMessage dialogMessage = (DialogMessage) msg.obj;
	    new AlertDialog.Builder(this.mActivity).setTitle(dialogMessage.title)
		    .setMessage(dialogMessage.message).setPositiveButton(android.R.string.ok, null).show();
	    break;
	case 2:
	    this.showEditTextDialog((EditBoxMessage) msg.obj);
	    break;
	case 3:
	    this.asyncRequest((String) msg.obj);
	    break;
	case 4:
	    final String response = (String) msg.obj;
	    // The engine must be called on the GL thread, so the answer is queued on the surface
	    // instead of being called from this one.
	    sSurfaceView.queueEvent(new Runnable() {
		@Override
		public void run() {
		    Jni.asyncResponse(response);
		}
	    });
	    break;
	case 5:
	    this.mEditTextHeight = (Integer) msg.obj;
	    break;
	case 6:
	    // Completion and removal take the view out of the layout; it goes back in to play again.
	    if (sCocos2dVideo.getParent() == null) {
		sRelativeLayout.addView(sCocos2dVideo);
	    }
	    sCocos2dVideo.playVideo((Integer) msg.obj);
	    break;
	case 7:
	    sCocos2dVideo.removeVideo((Integer) msg.obj);
	    break;
	}
    }

    /** Dispatches on the integer "type"; an unknown type or bad text is only logged. */
    private void asyncRequest(final String str) {
	try {
	    // Input that is not a JSON object, such as an array or bare text, fails the cast and is
	    // caught below; a missing type is caught the same way.
	    JSONObject j = (JSONObject) new JSONTokener(str).nextValue();
	    switch (j.getInt("type")) {
	    case 50:
		// Type 50 only asks the platform to exit; any finish comes later, from its callback.
		UCSdk.exit(this.mActivity);
		break;
	    case 1001:
		UCSdk.login();
		break;
	    case 1002:
		// The whole request goes to Umeng before paying. The success callback then calls
		// UmengSdk.pay() with no arguments, and the tests expect it to report money 6 and count 60
		// from such a request.
		UmengSdk.recordPayData(j);
		// If money or count is missing, getInt throws and the catch drops the request before
		// anything is paid.
		UCSdk.pay(j.getInt("money"), j.getInt("count"));
		break;
	    case 1003:
		UmengSdk.onProfileSignIn(j);
		break;
	    case 1004:
		UmengSdk.onProfileSignOff();
		break;
	    case 1005:
		UmengSdk.setPlayerLevel(j);
		break;
	    case 1006:
		UmengSdk.level(j);
		break;
	    case 1007:
		UmengSdk.buy(j);
		break;
	    case 1008:
		UmengSdk.use(j);
		break;
	    default:
		Log.e("cocos2d-x", "unknown asyncRequest = " + str);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void showEditTextDialog(final EditBoxMessage editBoxMessage) {
	final EditText editText = new EditText(this.mActivity);
	// The codes come straight from the engine: inputMode indexes 0 to 6, and inputFlag and
	// returnType index 0 to 4. For example, mode 6 with flag 0 ORs to TYPE_CLASS_TEXT |
	// TYPE_TEXT_VARIATION_PASSWORD, which is a password box.
	editText.setInputType(INPUT_MODES[editBoxMessage.inputMode] | INPUT_FLAGS[editBoxMessage.inputFlag]);
	// IME_FLAG_NO_EXTRACT_UI stops the keyboard from covering the dialog with a full-screen editor
	// in landscape.
	editText.setImeOptions(RETURN_TYPES[editBoxMessage.returnType] | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	// A maxLength of 0 or less means no limit. Otherwise the filter also trims text that is set,
	// so a limit of 4 turns abcdef into abcd.
	if (editBoxMessage.maxLength > 0) {
	    editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(editBoxMessage.maxLength) });
	}
	editText.setMinHeight(this.mEditTextHeight);
	editText.setText(editBoxMessage.content);
	new AlertDialog.Builder(this.mActivity).setTitle(editBoxMessage.title).setView(editText)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			// Only OK sends text back; Cancel sends nothing, so the engine gets no result for that
			// dialog.
			Cocos2dxHelper.setEditTextDialogResult(editText.getText().toString());
		    }
		}).setNegativeButton(android.R.string.cancel, null).show();
    }

    public static class DialogMessage {
	public String title;
	public String message;

	public DialogMessage(String title, String message) {
	    this.title = title;
	    this.message = message;
	}
    }

    /**
     * This is the payload of message 2; its three int codes index the tables at the top of the
     * class.
     */
    public static class EditBoxMessage {
	public String title;
	public String content;
	public int inputMode;
	public int inputFlag;
	public int returnType;
	public int maxLength;

	public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType,
		int maxLength) {
	    this.content = content;
	    this.title = title;
	    this.inputMode = inputMode;
	    this.inputFlag = inputFlag;
	    this.returnType = returnType;
	    this.maxLength = maxLength;
	}
    }
}

/*
 * Robolectric tests that launch Magician and drive it the way the engine does, through Jni and
 * Cocos2dxHelper. They then read Engine.received, the ordered list of everything handed to the
 * engine. Work crosses the main looper and the GL thread, so tests idle the looper and poll
 * through received until the expected count arrives. The list and UCPlatform's static paid flag
 * outlive each test: start clears the list and unpaid resets the flag.
 */
package org.cocos2dx.magician.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import engine.Engine;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.jni.Jni;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxVideo;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.mockito.MockedStatic;

import ucplatform.UCPlatform;

@RunWith(RobolectricTestRunner.class)
public class MagicianTest {
    private ActivityController<Magician> controller;

    @Before
    public void start() {
	Application app = RuntimeEnvironment.getApplication();
	shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	Engine.received.clear();
	controller = Robolectric.buildActivity(Magician.class).setup();
	// This waits for the first item the launch hands the engine, then clears the list so that each
	// test counts only its own items. Without the wait, a late launch item could land in a test's
	// list.
	received(1);
	Engine.received.clear();
    }

    static void idle() {
	shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the GL thread to hand the engine this many things. */
    static List<String> received(int count) {
	// Polls at most 500 times, 10 ms apart, which is about 5 seconds. Each round idles the main
	// looper so that posted messages run. A short list is returned rather than an exception, so
	// the failure shows in the caller's assertion.
	for (int i = 0; i < 500 && Engine.received.size() < count; i++) {
	    idle();
	    try {
		Thread.sleep(10);
	    } catch (InterruptedException e) {
		throw new AssertionError(e);
	    }
	}
	return Engine.received;
    }

    /**
     * Bad requests still come back as JSON, with value 0, so parsing does not throw for them.
     */
    static JSONObject sync(String request) throws Exception {
	return new JSONObject(Jni.syncRequest(request));
    }

    Cocos2dxVideo video() {
	// This assumes the content view's first child is the game layout and that child 1 of that
	// layout is the video view.
	ViewGroup layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	return (Cocos2dxVideo) layout.getChildAt(1);
    }

    @Test
    public void uuidIsMadeOnceAndFirstIsFalseOnlyOnTheFirstLaunch() {
	String uuid = Cocos2dxActivity.uuid;
	// A UUID string has 36 characters: 32 hex digits and 4 dashes.
	assertEquals(36, uuid.length());
	assertFalse(Cocos2dxActivity.first);
	// A second launch in the same process must reuse the stored uuid.
	Robolectric.buildActivity(Magician.class).setup();
	assertEquals(uuid, Cocos2dxActivity.uuid);
	assertTrue(Cocos2dxActivity.first);
    }

    /** Notes the thread that asks for the telephony service, which the launch report does first. */
    public static class Tracked extends Magician {
	/**
	 * The list is static and never cleared; only the one launch in the next test fills it.
	 */
	static final List<Thread> asked = new CopyOnWriteArrayList<>();

	@Override
	public Object getSystemService(String name) {
	    if (name.equals(Context.TELEPHONY_SERVICE)) {
		asked.add(Thread.currentThread());
	    }
	    return super.getSystemService(name);
	}
    }

    @Test
    public void launchReportIsSentOffTheMainThread() throws Exception {
	Robolectric.buildActivity(Tracked.class).setup();
	// The looper is not idled here, because the report runs on another thread; the loop just waits
	// up to about 5 seconds.
	for (int i = 0; i < 500 && Tracked.asked.isEmpty(); i++) {
	    Thread.sleep(10);
	}
	assertEquals(1, Tracked.asked.size());
	assertFalse(Tracked.asked.get(0) == Looper.getMainLooper().getThread());
    }

    @Test
    public void pauseAndResumeReachTheEngineAndTheVideo() {
	// The video must be playing before the pause so that its stop and restart can be seen.
	Cocos2dxHelper.playVideo(0);
	idle();
	controller.pause();
	assertEquals(ShadowVideoView.STOP, shadowOf(video()).getCurrentVideoState());
	controller.resume();
	assertEquals(ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());
	// start cleared the list, so these two items come only from the pause and the resume, in that
	// order.
	assertEquals(Arrays.asList("pause", "resume"), received(2));
    }

    @Test
    public void syncRequestAnswersEachTypeAndZeroForBadInput() throws Exception {
	// The login and pay ids in the type 1 answer match the asyncRequest types 1001 and 1002 used
	// below.
	JSONObject info = sync("{\"type\":1}");
	assertEquals(1, info.getInt("value"));
	assertEquals(1001, info.getInt("loginid"));
	assertEquals(1002, info.getInt("payid"));
	assertEquals("1.3.8", info.getString("versionName"));
	assertEquals(Cocos2dxActivity.uuid, info.getString("uuid"));
	assertEquals(1, sync("{\"type\":2}").getInt("value"));
	assertTrue(sync("{\"type\":3}").getLong("memTotal") > 0);
	// Type 9 is unknown and answers 0, the same as text that is not JSON.
	assertEquals(-1, sync("{\"type\":5}").getInt("value"));
	assertEquals(0, sync("{\"type\":9}").getInt("value"));
	assertEquals(0, sync("not json").getInt("value"));
    }

    @Test
    public void asyncResponseReachesTheEngineOnTheGLThread() {
	// Goes through the listener to the handler, whose message 4 queues it on the GL thread; idle
	// runs the message and received waits for the GL thread.
	Cocos2dxHelper.asyncResponse("{\"type\":1001,\"value\":1}");
	idle();
	assertEquals(Arrays.asList("{\"type\":1001,\"value\":1}"), received(1));
    }

    @Test
    public void dialogsShowAndTheTypedTextReachesTheEngine() {
	Cocos2dxHelper.showDialog("Title", "Message");
	idle();
	ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	assertEquals("Title", alert.getTitle());
	assertEquals("Message", alert.getMessage());

	// Sets the minimum height that the next input box gets.
	Jni.setEditTextHeight(120);
	// Mode 6 with flag 0 gives a password text box, return type 1 is Done, and a max length of 4
	// will cut abcdef to abcd.
	Cocos2dxHelper.showEditTextDialog("Name", "ab", 6, 0, 1, 4);
	idle();
	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	EditText edit = (EditText) shadowOf(dialog).getView();
	assertEquals(120, edit.getMinHeight());
	assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
	edit.setText("abcdef");
	// OK encodes the text and sends it on the GL thread, so the engine receives only the four
	// characters the filter allowed.
	dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	assertEquals(Arrays.asList("abcd"), received(1));
    }

    @Test
    public void videoPlaysCompletesPlaysAgainAndIsRemovedOnce() {
	Jni.playVideo(0);
	idle();
	Cocos2dxVideo video = video();
	// Id 0 plays the raw start resource.
	assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.start));
	assertTrue(video.isPlaying());
	// Completion detaches the view, so the next play has to add it back to the layout.
	shadowOf(video).getOnCompletionListener().onCompletion(null);
	assertNull(video.getParent());
	Jni.playVideo(0);
	idle();
	assertTrue(video.getParent() != null && video.isPlaying());
	// The back key is taken once per 500 ms of the clock, which starts near 0 here.
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	assertTrue(video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	idle();
	assertTrue(controller.get().isFinishing());
	// A second removal changes nothing; the view stays detached, and each call reports video event
	// 1 to the engine.
	Jni.removeVideo(0);
	Jni.removeVideo(0);
	idle();
	assertNull(video.getParent());
	assertEquals(Arrays.asList("videoEvent 1", "videoEvent 1"), received(2));
    }

    @Test
    public void textIsMeasuredAndCutWithTtfAndNamedFonts() {
	// A font file that cannot be loaded gives the same width as sans-serif, within 0.01.
	float len = Jni.calTextLen("abcdef", "missing.ttf", 20);
	assertTrue(len > 0);
	assertEquals(len, Jni.calTextLen("abcdef", "sans-serif", 20), 0.01f);
	// A width rounded up from the full length keeps all six characters. Half that width must
	// shorten the text, and the piece must fit in it.
	assertEquals("abcdef", Jni.cutText("abcdef", (int) Math.ceil(len), "missing.ttf", 20));
	String cut = Jni.cutText("abcdef", (int) (len / 2), "sans-serif", 20);
	assertTrue(cut.length() < 6 && Jni.calTextLen(cut, "sans-serif", 20) <= len / 2);
    }

    @Test
    public void filesAreCreatedRenamedAndDeletedWithTheirChildren() throws Exception {
	File dir = new File(controller.get().getCacheDir(), "saves");
	File moved = new File(dir, "b");
	// createFile with true makes a directory and answers value 1.
	assertEquals(1, new JSONObject(Jni.createFile(dir.getPath(), true)).getInt("value"));
	Jni.createFile(new File(dir, "a").getPath(), false);
	// The new path comes first, so this renames a to b.
	Jni.renameFile(moved.getPath(), new File(dir, "a").getPath());
	assertTrue(new JSONObject(Jni.getFileInfo(dir.getPath())).getBoolean("dir"));
	assertFalse(new JSONObject(Jni.getFileInfo(moved.getPath())).getBoolean("dir"));
	// Deleting the directory also removes b inside it, and getFileInfo still answers for the
	// missing path, with exists false.
	Jni.deleteFile(dir.getPath());
	assertFalse(new JSONObject(Jni.getFileInfo(dir.getPath())).getBoolean("exists"));
    }

    @Test
    public void pushClientIdIsKeptForSyncRequestFour() throws Exception {
	// The push receiver keeps the client id from this broadcast, and sync type 4 returns it.
	controller.get().sendBroadcast(new Intent("com.getui.action.CLIENTID").putExtra("clientid", "cid-7"));
	idle();
	assertEquals("cid-7", sync("{\"type\":4}").getString("value"));
    }

    @After
    public void unpaid() {
	// paid is static, so it is reset after every test; otherwise a paid state would carry into the
	// next test.
	UCPlatform.paid = false;
    }

    @Test
    public void signInAnswersWithASessionIdAndBadRequestsChangeNothing() throws Exception {
	// An unknown type, an array and bare text are each dropped, so only the last request produces
	// an answer.
	Jni.asyncRequest("{\"type\":77}");
	Jni.asyncRequest("[1001]");
	Jni.asyncRequest("oops");
	Jni.asyncRequest("{\"type\":1001}");
	JSONObject answer = new JSONObject(received(1).get(0));
	assertEquals(1001, answer.getInt("type"));
	assertEquals(1, answer.getInt("value"));
	assertEquals(36, answer.getString("sid").length());
	// The list still holds one item, so the bad requests sent nothing; the activity is not
	// finishing, so none of them reached the exit type.
	assertEquals(1, received(1).size());
	assertFalse(controller.get().isFinishing());
    }

    @Test
    public void payAnswersUnpaidUntilPaidThenReportsThePayToUmeng() {
	try (MockedStatic<UMGameAgent> umeng = mockStatic(UMGameAgent.class)) {
	    String pay = "{\"type\":1002,\"money\":6,\"count\":60}";
	    // Before paid is set, the platform reports failure: the answer has value 0 and Umeng is
	    // not called.
	    Jni.asyncRequest(pay);
	    assertEquals("{\"type\":1002,\"value\":0}", received(1).get(0));
	    umeng.verifyNoInteractions();
	    UCPlatform.paid = true;
	    Jni.asyncRequest(pay);
	    assertEquals("{\"type\":1002,\"value\":1}", received(2).get(1));
	    // After paid is set, money 6 and count 60 from the request reach Umeng as pay(6, 60, 2).
	    umeng.verify(() -> UMGameAgent.pay(6, 60, 2));
	}
    }

    @Test
    public void analyticsRequestsReachUmengWithTheirValues() {
	try (MockedStatic<MobclickAgent> agent = mockStatic(MobclickAgent.class);
		MockedStatic<UMGameAgent> game = mockStatic(UMGameAgent.class)) {
	    // Each type maps to one Umeng call, and 1006 chooses start, fail or finish level by
	    // subType 0, 1 or 2.
	    for (String request : new String[] { "{\"type\":1003,\"roleId\":\"r1\"}", "{\"type\":1004}",
		    "{\"type\":1005,\"roleLevel\":7}", "{\"type\":1006,\"subType\":0,\"levelId\":\"L0\"}",
		    "{\"type\":1006,\"subType\":1,\"levelId\":\"L1\"}",
		    "{\"type\":1006,\"subType\":2,\"levelId\":\"L2\"}",
		    "{\"type\":1007,\"item\":\"gem\",\"count\":2,\"price\":30}",
		    "{\"type\":1008,\"item\":\"gem\",\"count\":1,\"price\":30}" }) {
		Jni.asyncRequest(request);
	    }
	    idle();
	    // Sign-in is reported with the provider UC and the role id from the request.
	    agent.verify(() -> MobclickAgent.onProfileSignIn("UC", "r1"));
	    agent.verify(() -> MobclickAgent.onProfileSignOff());
	    game.verify(() -> UMGameAgent.setPlayerLevel(7));
	    game.verify(() -> UMGameAgent.startLevel("L0"));
	    game.verify(() -> UMGameAgent.failLevel("L1"));
	    game.verify(() -> UMGameAgent.finishLevel("L2"));
	    game.verify(() -> UMGameAgent.buy("gem", 2, 30));
	    game.verify(() -> UMGameAgent.use("gem", 1, 30));
	}
    }
}

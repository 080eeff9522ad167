package com.challenge.blind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Views shown or hidden together on the lobby and answer screens, passed whole to
	 * assertShown's varargs.
	 */
	private static final int[] LOBBY = {R.id.avatar, R.id.nickname, R.id.lobbyButton};
	private static final int[] ANSWER = {R.id.voiceButton, R.id.answerText, R.id.checkButton};

	/**
	 * Its friendly name is what the Cast dialog lists, as castButtonListsDevicesOnlyWhileStarted
	 * checks.
	 */
	private final CastDevice tv = new CastDevice("Living room TV");
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Read from the app's resources so the test sends and reads on the activity's own channel.
	 */
	private String namespace;

	@Before
	public void startApp() {
		// NEARBY is static, so clearing it keeps the previous test's device out of this test's
		// routes.
		CastDevice.NEARBY.clear();
		CastDevice.NEARBY.add(tv);
		// setup() brings the activity to resumed and visible, which also builds the options menu
		// that castItem reads.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		namespace = activity.getString(R.string.namespace);
		// Flushes work the activity posted while starting.
		idle();
	}

	/**
	 * Runs every task due now; delayed tasks, such as a countdown, wait until a test calls
	 * idleFor.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The generic return lets callers assign without a cast; a wrong type fails with
	 * ClassCastException at the assignment.
	 */
	private <T extends View> T view(int id) {
		return activity.getWindow().findViewById(id);
	}

	/**
	 * Idling after the click lets posted send results and device replies run before the test
	 * asserts.
	 */
	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private void assertShown(boolean shown, int... ids) {
		for (int id : ids) {
			// The view's resource name is the failure message, so a failing check names the view.
			assertEquals(activity.getResources().getResourceEntryName(id), shown, view(id).getVisibility() == View.VISIBLE);
		}
	}

	private MenuItem castItem() {
		return shadowOf(activity).getOptionsMenu().findItem(R.id.media_route_menu_item);
	}

	/**
	 * Which dialog appears depends on the router: a list of devices, or a "Stop casting" dialog
	 * while a Cast route is selected.
	 */
	private AlertDialog tapCastButton() {
		MenuItemCompat.getActionView(castItem()).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void connect() {
		// Index 0 is `tv`, the only listed device; idle then lets the posted connect, launch and
		// channel setup finish.
		shadowOf(tapCastButton()).clickOnItem(0);
		idle();
	}

	/**
	 * All messages are queued before one idle, so they arrive in order within that single idle.
	 */
	private void receive(String... messages) {
		for (String message : messages) {
			tv.send(namespace, message);
		}
		idle();
	}

	private List<String> sent() {
		return tv.getReceived(namespace);
	}

	private String last() {
		// Throws IndexOutOfBoundsException when nothing has been sent.
		return sent().get(sent().size() - 1);
	}

	private void assertInstructionsScreen() {
		assertShown(true, R.id.instructions, R.id.logo);
		assertShown(false, LOBBY);
		assertShown(false, R.id.buzzer, R.id.victory, R.id.defeat, R.id.progressBarToday);
		assertShown(false, ANSWER);
	}

	@Test
	public void startShowsInstructionsAndCastButton() {
		assertEquals(activity.getString(R.string.instructions), ((TextView) view(R.id.instructions)).getText().toString());
		assertInstructionsScreen();
		assertTrue(MenuItemCompat.getActionProvider(castItem()) instanceof MediaRouteActionProvider);
		assertTrue(MenuItemCompat.getActionView(castItem()).isShown());
	}

	@Test
	public void castButtonListsDevicesOnlyWhileStarted() {
		// Once stopped, the activity is expected to drop its discovery request, so the router
		// offers no Cast device and the list is empty.
		assertEquals(Arrays.asList("Living room TV"), Arrays.asList(shadowOf(tapCastButton()).getItems()));
		controller.pause().stop();
		assertEquals(0, shadowOf(tapCastButton()).getItems().length);
	}

	@Test
	public void pickingDeviceLaunchesReceiverAndShowsLobby() {
		shadowOf(tapCastButton()).clickOnItem(0);
		// No idle yet, so the posted connection has not run and the interim "connecting" text is
		// still shown.
		assertEquals(activity.getString(R.string.connecting), ((TextView) view(R.id.instructions)).getText().toString());
		idle();
		assertShown(true, LOBBY);
		assertShown(false, R.id.instructions, R.id.logo);
		assertEquals(activity.getString(R.string.app_id), tv.getRunningApplication());
		// After launch the phone is expected to send only INIT.
		assertEquals(Arrays.asList("INIT"), sent());
	}

	@Test
	public void failedLaunchShowsProblemAndReturnsToDefaultRoute() {
		// A failed launch gives no session, so the launch result's status is a failure.
		tv.failLaunches(true);
		connect();
		assertEquals("There is a problem\nCheck your device! :)", ((TextView) view(R.id.instructions)).getText().toString());
		assertInstructionsScreen();
		assertFalse(tv.isPhoneConnected());
		// Devices are listed again, which shows the router went back to the default route.
		assertTrue(shadowOf(tapCastButton()).getItems().length > 0);
	}

	@Test
	public void avatarCyclesOnlyBeforeJoining() {
		connect();
		// Starting from avatar 1, six clicks give 2, 3, 4, 5, then wrap to 1 and 2.
		for (int expected : new int[] {2, 3, 4, 5, 1, 2}) {
			click(R.id.avatar);
			assertEquals(expected, activity.avatarid);
		}
		receive("FIRSTREADY");
		click(R.id.avatar);
		// After FIRSTREADY clicks no longer change the avatar, which stays at 2.
		assertEquals(2, activity.avatarid);
	}

	@Test
	public void joiningSendsEscapedNicknameAndFirstReadyLaunches() {
		connect();
		((EditText) view(R.id.nickname)).setText("Jo \"B\\\\\"");
		click(R.id.lobbyButton);
		assertEquals("{\"action\":\"join\", \"nickname\":\"Jo \\\"B\\\\\\\\\\\"\", \"character\":\"1\"}", last());
		receive("FIRSTREADY");
		Button lobby = view(R.id.lobbyButton);
		assertEquals(activity.getString(R.string.firstready), lobby.getText().toString());
		click(R.id.lobbyButton);
		// After FIRSTREADY the lobby button launches the game instead of joining.
		assertEquals("LAUNCH", last());
		receive("READY");
		assertFalse(lobby.isEnabled());
		receive("TOOMUCHPLAYERS");
		assertEquals("Too much players", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launchShowsBuzzer() {
		connect();
		receive("LAUNCH");
		assertShown(false, LOBBY);
		assertShown(true, R.id.buzzer);
		receive("GAMERUNNING");
		assertEquals("Game is already running", ShadowToast.getTextOfLatestToast());
		receive("GAMENOTREADY");
		assertEquals("Game is not ready", ShadowToast.getTextOfLatestToast());
		// Calling launchGame directly also sends LAUNCH.
		activity.launchGame();
		idle();
		assertEquals("LAUNCH", last());
	}

	@Test
	public void buzzIsSentOnlyWhileGreen() {
		connect();
		receive("LAUNCH");
		click(R.id.buzzer);
		assertEquals("BUZZ", last());
		receive("WHITEBUZZ", "REDBUZZ");
		assertShown(false, ANSWER);
		assertEquals(R.drawable.buzzr, shadowOf(((ImageView) view(R.id.buzzer)).getDrawable()).getCreatedFromResId());
		click(R.id.buzzer);
		receive("WHITEBUZZ");
		click(R.id.buzzer);
		// Still INIT and the first BUZZ: clicks while red or white send nothing.
		assertEquals(2, sent().size());
		receive("GREENBUZZ");
		assertShown(false, ANSWER);
		click(R.id.buzzer);
		assertEquals(Arrays.asList("INIT", "BUZZ", "BUZZ"), sent());
	}

	@Test
	public void whiteBuzzVibratesAndCountsDown() {
		connect();
		receive("LAUNCH", "WHITEBUZZ");
		// A white buzz vibrates for 500 ms.
		assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(R.drawable.buzzw, shadowOf(((ImageView) view(R.id.buzzer)).getDrawable()).getCreatedFromResId());
		assertShown(true, ANSWER);
		ProgressBar bar = view(R.id.progressBarToday);
		assertShown(true, R.id.progressBarToday);
		assertEquals(10000, bar.getProgress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3050));
		// 10000 minus 3050 elapsed ms is 6950, within the 100 tolerance of 7000, so the bar loses
		// one unit per millisecond.
		assertEquals(7000, bar.getProgress(), 100);
	}

	@Test
	public void textAnswerIsSentOnlyWhileWhiteAndStopsTheTimeout() {
		connect();
		receive("LAUNCH", "WHITEBUZZ");
		EditText answer = view(R.id.answerText);
		// The keyboard is opened here so the test can check that sending the answer hides it.
		shadowOf(activity).setCurrentFocus(answer);
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(answer, 0);
		answer.setText("Le \"Boss\"");
		click(R.id.checkButton);
		assertEquals("{\"action\":\"answer\", \"answer\":\"Le \\\"Boss\\\"\"}", last());
		assertEquals("", answer.getText().toString());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		// Eleven seconds outlasts the 10000 ms countdown; the later size check of 2 proves no
		// PLAYERTIMEOUT was sent and the late answer after REDBUZZ was dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		receive("REDBUZZ");
		answer.setText("late");
		click(R.id.checkButton);
		assertEquals(2, sent().size());
	}

	@Test
	public void voiceAnswerSendsBestMatchUnlessCancelled() {
		connect();
		receive("LAUNCH", "WHITEBUZZ");
		click(R.id.voiceButton);
		ShadowActivity.IntentForResult recognition = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognition.intent.getAction());
		assertEquals(activity.getString(R.string.message_to_cast), recognition.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		// A cancelled result with no data sends nothing.
		shadowOf(activity).receiveResult(recognition.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(1, sent().size());
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("Queen", "Queens")));
		shadowOf(activity).receiveResult(recognition.intent, Activity.RESULT_OK, result);
		// Waiting past the countdown shows the voice answer also stops the timeout; only the first
		// match, "Queen", is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(Arrays.asList("INIT", "{\"action\":\"answer\", \"answer\":\"Queen\"}"), sent());
	}

	@Test
	public void unansweredTurnTimesOutOnce() {
		connect();
		receive("LAUNCH", "WHITEBUZZ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		receive("REDBUZZ", "WHITEBUZZ");
		// Eleven seconds after the first WHITEBUZZ but only eight after the second, nothing is
		// sent, so the second WHITEBUZZ restarted the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(Arrays.asList("INIT"), sent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// Twenty more seconds bring exactly one PLAYERTIMEOUT, so the timeout does not repeat.
		assertEquals(Arrays.asList("INIT", "{\"action\":\"answer\", \"answer\":\"PLAYERTIMEOUT\"}"), sent());
	}

	@Test
	public void victoryAndDefeatOfferQuit() {
		connect();
		receive("LAUNCH", "DEFEAT");
		assertShown(true, R.id.defeat);
		receive("VICTORY");
		assertShown(true, R.id.victory, R.id.lobbyButton);
		assertShown(false, R.id.buzzer);
		assertEquals("Quit", ((Button) view(R.id.lobbyButton)).getText().toString());
		click(R.id.lobbyButton);
		assertNull(tv.getRunningApplication());
		assertEquals(activity.getString(R.string.instructions), ((TextView) view(R.id.instructions)).getText().toString());
		assertInstructionsScreen();
		// The device records messages only while a session exists, so QUIT in the list shows it
		// was sent before the receiver stopped.
		assertEquals("QUIT", last());
	}

	@Test
	public void lostConnectionReturnsToInstructions() {
		connect();
		// With `tv` selected, the dialog's positive button is "Stop casting", which returns the
		// router to the default route.
		tapCastButton().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertInstructionsScreen();
		assertNull(tv.getRunningApplication());

		connect();
		// The receiver quitting by itself reaches the activity through the Cast listener.
		tv.stopApplication();
		idle();
		assertInstructionsScreen();

		// A refused connection makes the client report a connection failure, so the lobby never
		// appears.
		tv.refuseConnections(true);
		connect();
		assertShown(false, LOBBY);
		activity.launchGame();
		// With no connection the message goes out as a toast instead of being sent.
		assertEquals("LAUNCH", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void droppedConnectionReregistersChannelOrTearsDown() {
		connect();
		tv.dropConnection();
		// The dropped connection cleared the channels; READY still disabling the button shows the
		// activity registered its channel again on reconnect.
		tv.restoreConnection(true);
		receive("READY");
		assertFalse(view(R.id.lobbyButton).isEnabled());

		tv.dropConnection();
		// The app stopped during the drop, so the reconnect hint reports it no longer running and
		// the activity tears down.
		tv.restoreConnection(false);
		idle();
		assertInstructionsScreen();
	}

	@Test
	public void leavingStopsReceiverApp() {
		connect();
		// Destroying the activity is expected to stop the receiver app.
		controller.pause().stop().destroy();
		assertNull(tv.getRunningApplication());
	}

	@Test
	public void messageWithoutConnectionShowsToast() {
		activity.launchGame();
		assertEquals("LAUNCH", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Runs the phone side of a buzzer game shown on a Cast receiver, where players join a lobby and
 * answer by text or voice. Choosing a route leads through launchReceiver to
 * ConnectionCallbacks.onConnected, which launches the receiver app and registers HelloWorldChannel
 * on one custom namespace. Plain words and small JSON objects then pass both ways over that
 * channel. Incoming messages switch the lobby and game views and set the shared fields
 * playerStatus, buzzStatus and gameStatus, which the click handlers read to choose what to send.
 * teardown ends the session and is reached from activity destruction, route loss, connection
 * failure, receiver disconnect and quitting.
 */
package com.challenge.blind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.games.GameManagerClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends ActionBarActivity {

	/**
	 * Tags the speech recognition request so onActivityResult can tell its result apart from other
	 * activity results.
	 */
	private static final int REQUEST_CODE = 1;
	private static final String TAG = MainActivity.class.getSimpleName();

	private MediaRouter mMediaRouter;
	private MediaRouteSelector mMediaRouteSelector;
	private MediaRouter.Callback mMediaRouterCallback;
	private CastDevice mSelectedDevice;
	private GoogleApiClient mApiClient;
	private Cast.Listener mCastListener;
	private ConnectionCallbacks mConnectionCallbacks;
	private ConnectionFailedListener mConnectionFailedListener;
	private HelloWorldChannel mHelloWorldChannel;
	private GameManagerClient mGameManagerClient;
	/**
	 * Becomes true only after launchApplication reports success; teardown reads it to decide
	 * whether to stop the receiver app and reset the screen.
	 */
	private boolean mApplicationStarted;
	/**
	 * Set by onConnectionSuspended, so the next onConnected re-registers the existing channel
	 * instead of launching the receiver app again.
	 */
	private boolean mWaitingForReconnect;
	/**
	 * Taken from the launch result and passed to stopApplication in teardown, which then clears
	 * it.
	 */
	private String mSessionId;
	
	/**
	 * Cycles 1 to 5 in switchAvatar and is sent as a string in the join message, so avatarid 3
	 * becomes "character":"3".
	 */
	public int avatarid = 1;
	/**
	 * Mirrors the last changeBuzzStatus call: 0 lets onBuzz send BUZZ, 2 lets onTextAnswer send an
	 * answer, and 1 blocks both.
	 */
	public int buzzStatus = 0;
	/**
	 * 0 before joining, 1 after FIRSTREADY, 2 after READY. joinLobby sends a join at 0, LAUNCH at
	 * 1 and nothing at 2, and switchAvatar works only at 0.
	 */
	public int playerStatus = 0;
	/**
	 * Set to 1 by VICTORY or DEFEAT, which turns the lobby button into a quit button in joinLobby.
	 */
	public int gameStatus = 0;
	/**
	 * Replaced by a new timer on every incoming channel message.
	 */
	MyCountDownTimer myCountDownTimer;
	/**
	 * Assigned from the layout when the launch succeeds and again in teardown, then read by the
	 * timer callbacks.
	 */
	ProgressBar progressBar;
	/**
	 * Gates both the per-tick progress updates and the PLAYERTIMEOUT answer sent when the timer
	 * finishes.
	 */
	boolean showTimer = false;
	
	// Función para ocultar el teclado
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
        // Uses the window token of the view that currently has focus to close the keyboard opened
        // for the answer field.
        inputMethodManager.hideSoftInputFromWindow( activity.getCurrentFocus().getWindowToken(), 0);
    }

	// Escapa comillas y barras invertidas para insertar texto dentro del JSON
	private static String escapeJson(CharSequence text) {
		String value = String.valueOf(text);
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: a"b\ becomes a\"b\\ and not a\\"b\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		ActionBar actionBar = getSupportActionBar();
		// Gives the action bar a transparent background so the layout shows through behind it.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

	    Button voiceButton = (Button) findViewById(R.id.voiceButton);
	    voiceButton.setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {
	            startVoiceRecognitionActivity();
	        }
	    });

		mMediaRouter = MediaRouter.getInstance(getApplicationContext());

		// Matches only Cast devices that can run the receiver app whose id is in resources; the
		// same selector drives discovery in onStart and the route button in onCreateOptionsMenu.
		mMediaRouteSelector = new MediaRouteSelector.Builder()
				.addControlCategory(
						CastMediaControlIntent.categoryForCast(getResources()
								.getString(R.string.app_id))).build();

		// Built once here, then added in onStart and removed in onStop.
		mMediaRouterCallback = new MyMediaRouterCallback();
	}

	// Función para activar el reconocimiento de voz
	private void startVoiceRecognitionActivity() {
		// Asks for free-form speech with a prompt from resources; the recognised text comes back
		// through onActivityResult under REQUEST_CODE.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.message_to_cast));
		// Comenzamos la actividad esperando que haya sido capturada la voz
		startActivityForResult(intent, REQUEST_CODE);
	}

	// Procesa el resultado del reconocimiento de voz cuando resultCode es RESULT_OK (-1)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// Captamos todos los posibles resultados del reconocimiento
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first entry, the recogniser's best match, is sent. showTimer is cleared
			// first, so the running timer cannot also send PLAYERTIMEOUT for this turn.
			if (matches.size() > 0) {
				// si hay resultados, enviamos la mejor coincidencia como
				// respuesta
				showTimer = false;
				String answerMessage = "{\"action\":\"answer\", \"answer\":\""+escapeJson(matches.get(0))+"\"}";
				sendMessage(answerMessage);
			}
		}
		// Called for every result, including requests this activity did not start with
		// REQUEST_CODE.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		// Discovery runs only while the activity is started, because onStop removes the same
		// callback.
		super.onStart();
		// Add a callback to start device discovery
		mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
				MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
	}

	@Override
	protected void onStop() {
		mMediaRouter.removeCallback(mMediaRouterCallback);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Passing true also sends the media router back to its default route as the activity goes
		// away.
		teardown(true);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);

		MenuItem mediaRouteMenuItem = menu
				.findItem(R.id.media_route_menu_item);
		MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat
				.getActionProvider(mediaRouteMenuItem);
		// Limits the Cast button to routes that match the receiver app selector built in onCreate.
		mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
		return true;
	}

	private class MyMediaRouterCallback extends MediaRouter.Callback {

		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
			// The device comes from the route's extras, and launchReceiver builds its Cast options
			// from it.
			mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
			TextView instructions = (TextView) findViewById(R.id.instructions);
			instructions.setText(getString(R.string.connecting));

			launchReceiver();

		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
			Log.d(TAG, "onRouteUnselected: info=" + info);
			// Passes false so that teardown does not select any route while the route is being
			// unselected.
			teardown(false);
			mSelectedDevice = null;

		}
	}

	private void launchReceiver() {
		try {
			// A disconnect reported by the receiver application ends the whole session and returns
			// to the default route.
			mCastListener = new Cast.Listener() {

				@Override
				public void onApplicationDisconnected(int errorCode) {
					teardown(true);
				}

			};
			mConnectionCallbacks = new ConnectionCallbacks();
			mConnectionFailedListener = new ConnectionFailedListener();
			Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
					.builder(mSelectedDevice, mCastListener);

			// A new client is built for each launch. The connection continues in
			// ConnectionCallbacks or ConnectionFailedListener, and any exception while building it
			// is caught with no further action, so the screen keeps its connecting text.
			mApiClient = new GoogleApiClient.Builder(this)
					.addApi(Cast.API, apiOptionsBuilder.build())
					.addConnectionCallbacks(mConnectionCallbacks)
					.addOnConnectionFailedListener(mConnectionFailedListener)
					.build();

			mApiClient.connect();
		} catch (Exception e) {
		}
	}

	private class ConnectionCallbacks implements
			GoogleApiClient.ConnectionCallbacks {
		@Override
		public void onConnected(Bundle connectionHint) {

			// Returns early when a callback arrives after teardown has already nulled the client.
			if (mApiClient == null) {
				return;
			}

			try {
				// A reconnect after a suspension keeps the running session and only restores the
				// message callbacks, unless the hint says the receiver app has stopped.
				if (mWaitingForReconnect) {
					mWaitingForReconnect = false;

					// Check if the receiver app is still running
					if ((connectionHint != null)
							&& connectionHint
									.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
						teardown(true);
					} else {
						// Re-create the custom message channel
						try {
							// Reuses the channel object from the first launch; if none exists, the
							// null access is caught by the outer catch, which tears down.
							Cast.CastApi
									.setMessageReceivedCallbacks(mApiClient,
											mHelloWorldChannel.getNamespace(),
											mHelloWorldChannel);
						} catch (IOException e) {
						}
					}
				} else {
					// Launch the receiver app
					Cast.CastApi
							.launchApplication(
									mApiClient, getString(R.string.app_id),
									// relaunch
									// if app
									// already
									// launched
									false)
							.setResultCallback(
									new ResultCallback<Cast.ApplicationConnectionResult>() {
										@Override
										public void onResult(
												Cast.ApplicationConnectionResult result) {

											Status status = result.getStatus();

											// On success the session id and started flag are
											// stored before the channel is created, because
											// teardown needs both to stop the app.
											if (status.isSuccess()) {
												mSessionId = result
														.getSessionId();
												mApplicationStarted = true;

												// Create the custom message
												// channel
												mHelloWorldChannel = new HelloWorldChannel();
												try {
													Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
																	mHelloWorldChannel.getNamespace(),
																	mHelloWorldChannel);
												} catch (IOException e) {
												}
												
												// Al conectarnos, ocultamos las	instrucciones y
												// ponemos el menú	principal
												TextView instructions = (TextView) findViewById(R.id.instructions);
												ImageView avatar = (ImageView) findViewById(R.id.avatar);
												ImageView logo = (ImageView) findViewById(R.id.logo);
												ImageView buzzer = (ImageView) findViewById(R.id.buzzer);
												EditText nickname = (EditText) findViewById(R.id.nickname);
												Button lobbyButton = (Button) findViewById(R.id.lobbyButton);
												// Stores the bar in the field because
												// MyCountDownTimer reads progressBar on every tick.
												progressBar = (ProgressBar) findViewById(R.id.progressBarToday);
												
												// Swaps the connecting view for the lobby: the logo
												// and instructions are hidden, and the avatar,
												// nickname field and join button are shown.
												instructions.setVisibility(View.INVISIBLE);
												progressBar.setVisibility(View.INVISIBLE);
												logo.setVisibility(View.INVISIBLE);
												buzzer.setVisibility(View.INVISIBLE);
												
												avatar.setVisibility(View.VISIBLE);
												nickname.setVisibility(View.VISIBLE);
												lobbyButton.setVisibility(View.VISIBLE);
												
												nickname.setFocusable(true);
												nickname.setFocusableInTouchMode(true);

												lobbyButton.setBackgroundColor(Color.parseColor("#45494b"));
												lobbyButton.setEnabled(true);
												lobbyButton.setText(R.string.joinlobby);
												// Resets the game state so the next press of the
												// lobby button joins instead of quitting.
												gameStatus = 0;

												// Sent only after the channel is registered, so it
												// goes to the receiver and is not shown as a toast.
												sendMessage("INIT");


											} else {
												TextView instructions = (TextView) findViewById(R.id.instructions);
												// A failed launch shows a message and tears down,
												// which also selects the default route.
												instructions.setText("There is a problem\nCheck your device! :)");
												teardown(true);
												return;
											}
										}
									});
				}
			} catch (Exception e) {
				// Any exception while connecting or launching ends the session the same way a
				// failed launch does.
				teardown(true);
			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
			// Only records the suspension; the client's next onConnected call handles the
			// recovery.
			mWaitingForReconnect = true;
		}
	}

	private class ConnectionFailedListener implements
			GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			// A failed connection is torn down without selecting the default route.
			teardown(false);
		}
	}

	/**
	 * The application is stopped and the channel callbacks removed before disconnecting, because
	 * both calls need the live client. The screen is reset only when an application was started
	 * and the client is still connected or connecting. The client is disconnected in every case.
	 */
	private void teardown(boolean selectDefaultRoute) {
		// With no client, only the route selection and the session fields at the end are reset.
		if (mApiClient != null) {
			if (mApplicationStarted) {
				if (mApiClient.isConnected()	|| mApiClient.isConnecting()) {
					try {
						Cast.CastApi.stopApplication(mApiClient,mSessionId);
						if (mHelloWorldChannel != null) {
							Cast.CastApi.removeMessageReceivedCallbacks(
									mApiClient,mHelloWorldChannel.getNamespace());
							mHelloWorldChannel = null;
						}
					} catch (IOException e) {
					}

					TextView instructions = (TextView) findViewById(R.id.instructions);
					instructions.setVisibility(View.VISIBLE);
					instructions.setText(getString(R.string.instructions));

					ImageView avatar = (ImageView) findViewById(R.id.avatar);
					ImageView logo = (ImageView) findViewById(R.id.logo);
					ImageView buzzer = (ImageView) findViewById(R.id.buzzer);
					ImageView checkButton = (ImageView) findViewById(R.id.checkButton);
					ImageView victory = (ImageView) findViewById(R.id.victory);
					ImageView defeat = (ImageView) findViewById(R.id.defeat);
					EditText nickname = (EditText) findViewById(R.id.nickname);
					EditText answerText = (EditText) findViewById(R.id.answerText);
					Button lobbyButton = (Button) findViewById(R.id.lobbyButton);
					Button voiceButton = (Button) findViewById(R.id.voiceButton);
					progressBar = (ProgressBar) findViewById(R.id.progressBarToday);
					
					// Returns the screen to its pre-connection state: only the logo and
					// instructions stay visible.
					logo.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					buzzer.setVisibility(View.INVISIBLE);
					avatar.setVisibility(View.INVISIBLE);
					nickname.setVisibility(View.INVISIBLE);
					lobbyButton.setVisibility(View.INVISIBLE);
					voiceButton.setVisibility(View.INVISIBLE);
					answerText.setVisibility(View.INVISIBLE);
					checkButton.setVisibility(View.INVISIBLE);
					victory.setVisibility(View.INVISIBLE);
					defeat.setVisibility(View.INVISIBLE);
					// Back to 0 so switchAvatar and the join message work again on the next
					// connection.
					playerStatus = 0;
				}
				mApplicationStarted = false;
			}
			// An open client is disconnected whether or not an application was started.
			if (mApiClient.isConnected() || mApiClient.isConnecting()) {
				mApiClient.disconnect();
			}
			// Nulling the client makes late onConnected calls return early and makes sendMessage
			// fall back to toasts.
			mApiClient = null;
		}
		if (selectDefaultRoute) {
			mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
		}
		mSelectedDevice = null;
		mWaitingForReconnect = false;
		mSessionId = null;
	}

	private void sendMessage(String message) {
		// A message is sent only when both the client and the channel exist, for example "INIT"
		// after a launch. Otherwise its raw text appears as a short toast.
		if (mApiClient != null && mHelloWorldChannel != null) {
			try {
				// The result status is not checked, and any exception thrown while sending is
				// caught and dropped.
				Cast.CastApi.sendMessage(mApiClient,
						mHelloWorldChannel.getNamespace(), message)
						.setResultCallback(new ResultCallback<Status>() {
							@Override
							public void onResult(Status result) {
							}
						});
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// Callback al presionar el (Join lobby) en el menú principal
	public void joinLobby(View view) {
		// For gameStatus 0 and playerStatus 0, nickname nick and avatarid 2 give {"action":"join",
		// "nickname":"nick", "character":"2"}.
		if(gameStatus == 0){
			if (playerStatus == 0){
				EditText nickname = (EditText) findViewById(R.id.nickname);
				showTimer = false;
				String joinMessage = "{\"action\":\"join\", \"nickname\":\""+escapeJson(nickname.getText())+"\", \"character\":\""+avatarid+"\"}";
				sendMessage(joinMessage);
			} else if(playerStatus == 1){
				sendMessage("LAUNCH");
			}
		} else {
			// After VICTORY or DEFEAT the button quits. QUIT is sent before teardown because
			// teardown removes the channel that sendMessage needs.
			gameStatus = 0;
			sendMessage("QUIT");
			teardown(true);
		}
	}
	
	// Callback al presionar el un avatar, lo cambiamos correlativamente cada vez que haya un Click (sin incluirlo en el bucle de networking)
	public void switchAvatar(View view) {
		ImageView avatar = (ImageView) findViewById(R.id.avatar);
		
		// The avatar can change only before joining. Each tap moves to the next of five images,
		// and 5 wraps back to 1.
		if ( playerStatus == 0 ) {
			switch (avatarid) {
			case 1:  avatarid = 2;
			avatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar2));
			break;
			case 2:  avatarid = 3;
			avatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar3));
			break;
			case 3:  avatarid = 4;
			avatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar4));
			break;
			case 4:  avatarid = 5;
			avatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar5));
			break;
			case 5:  avatarid = 1;
			avatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar1));
			break;
			}
		}
	}

	// Callback al presionar el botón buzzer
	public void onBuzz(View view) {
		// BUZZ goes out only while the buzzer is in state 0; states 1 and 2 ignore taps.
		if (buzzStatus == 0) {
			sendMessage("BUZZ");
		}
	}
	
	// Callback al presionar el botón de añadir texto como respuesta
		public void onTextAnswer(View view) {
			EditText answerText = (EditText) findViewById(R.id.answerText);
			// Text answers count only in buzz state 2, set by WHITEBUZZ. The field is cleared and
			// the keyboard closed after sending.
			if (buzzStatus == 2){
				showTimer = false;
				String answerMessage = "{\"action\":\"answer\", \"answer\":\""+escapeJson(answerText.getText())+"\"}";
				sendMessage(answerMessage);
				answerText.setText("");
				hideSoftKeyboard(this);
			}
		}

	// Esta función se encarga de cambiar el estado del botón buzzer
	public void changeBuzzStatus(int buzzState) {
		ImageView buzzer = (ImageView) findViewById(R.id.buzzer);
		// Values other than 0, 1 and 2 change neither the image nor buzzStatus. State 2 also
		// vibrates for 500 ms when the device has a vibrator.
		switch (buzzState) {
		case 0:
			buzzer.setImageDrawable(getResources().getDrawable(R.drawable.buzz));
			buzzStatus = 0;
			break;
		case 1:
			buzzer.setImageDrawable(getResources().getDrawable(R.drawable.buzzr));
			buzzStatus = 1;
			break;
		case 2:
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if(v.hasVibrator()){
				v.vibrate(500);
			}
			buzzer.setImageDrawable(getResources().getDrawable(R.drawable.buzzw));
			buzzStatus = 2;
			break;
		}
	}

	// Función para las mensajes de networking que se realizan tanto desde el juego (servidor) como desde el cliente
	public class HelloWorldChannel implements Cast.MessageReceivedCallback {
		// Devuelve el namespace del canal
		public String getNamespace() {
			// The same resource string is used to register, remove and send, so all three calls
			// address one channel.
			return getString(R.string.namespace);
		}

		// Recibe el mensaje y los parámetros
		@Override
		public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
			
			// Generamos todas las referencias para poder controlar el Activity
			Button lobbyButton = (Button) findViewById(R.id.lobbyButton);
			EditText nickname = (EditText) findViewById(R.id.nickname);
			ImageView avatar = (ImageView) findViewById(R.id.avatar);
			ImageView buzzer = (ImageView) findViewById(R.id.buzzer);
			Button voiceButton = (Button) findViewById(R.id.voiceButton);
			EditText answerText = (EditText) findViewById(R.id.answerText);
			ImageView checkButton = (ImageView) findViewById(R.id.checkButton);
			ImageView victory = (ImageView) findViewById(R.id.victory);
			ImageView defeat = (ImageView) findViewById(R.id.defeat);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarToday);
			// A fresh 10 s timer with 100 ms ticks is built for every incoming message, after the
			// previous one is cancelled. Only the WHITEBUZZ branch starts it.
			if (myCountDownTimer != null) {
				myCountDownTimer.cancel();
			}
			myCountDownTimer = new MyCountDownTimer(10000, 100);
			
			// Marks this player as able to start the game: the button stays enabled, so its next
			// press sends LAUNCH through joinLobby.
			if (message.equals("FIRSTREADY")){
				
				playerStatus = 1;
				nickname.setFocusable(false);
				lobbyButton.setBackgroundColor(Color.parseColor("#5FBA7D"));
				lobbyButton.setText(R.string.firstready);
			} else if (message.equals("READY")){
				
				// Other ready players get a disabled button and cannot send LAUNCH.
				playerStatus = 2;
				nickname.setFocusable(false);
				lobbyButton.setEnabled(false);
				lobbyButton.setBackgroundColor(Color.parseColor("#5FBA7D"));
				lobbyButton.setText(R.string.ready);
			} else if (message.equals("TOOMUCHPLAYERS")){
				
				Toast.makeText(MainActivity.this, "Too much players", Toast.LENGTH_LONG).show();
			} else if(message.equals("LAUNCH")){
				
				// El Game manager nos especifica que el juego ha empezado, en ese caso ocultamos los elementos del Lobby y mostramos los elementos de juego
				lobbyButton.setVisibility(View.INVISIBLE);
				nickname.setVisibility(View.INVISIBLE);
				avatar.setVisibility(View.INVISIBLE);
				buzzer.setVisibility(View.VISIBLE);
				
			} else if(message.equals("WHITEBUZZ")){
				
				// El game manager nos manda WHITEBUZZ cuando el timer debería estar activo, podremos responder con voz o texto
				changeBuzzStatus(2);
				progressBar.setVisibility(View.VISIBLE);
				showTimer = true;
				progressBar.setProgress(progressBar.getMax());
				myCountDownTimer.start();
				voiceButton.setVisibility(View.VISIBLE);
				answerText.setVisibility(View.VISIBLE);
				checkButton.setVisibility(View.VISIBLE);
			} else if (message.equals("REDBUZZ")){
				// The timer was already cancelled at the top of this method, so clearing showTimer
				// here mainly keeps the bar from refilling before the next WHITEBUZZ.
				changeBuzzStatus(1);
				showTimer = false;
				progressBar.setProgress(0);
				voiceButton.setVisibility(View.INVISIBLE);
				answerText.setVisibility(View.INVISIBLE);
				checkButton.setVisibility(View.INVISIBLE);
			} else if (message.equals("GREENBUZZ")){
				
				// El buzzer aparecerá verde cuando ya se puede pulsar, cuando esté rojo se estará respondiendo
				// También aprovechamos para ocultar los botones de voz y texto en tanto el timer no sea estrictamente visible
				changeBuzzStatus(0);
				showTimer = false;
				progressBar.setProgress(0);
				voiceButton.setVisibility(View.INVISIBLE);
				answerText.setVisibility(View.INVISIBLE);
				checkButton.setVisibility(View.INVISIBLE);
			} else if (message.equals("GAMERUNNING")){
				Toast.makeText(MainActivity.this, "Game is already running", Toast.LENGTH_LONG).show();
			} else if (message.equals("GAMENOTREADY")){
				Toast.makeText(MainActivity.this, "Game is not ready", Toast.LENGTH_LONG).show();
			} else if (message.equals("VICTORY")){
				// Both results set gameStatus to 1 and enable the button relabelled Quit, which
				// joinLobby then treats as a quit request.
				gameStatus = 1;
				victory.setVisibility(View.VISIBLE);
				lobbyButton.setVisibility(View.VISIBLE);
				buzzer.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				
				lobbyButton.setEnabled(true);
				lobbyButton.setText("Quit");
			} else if (message.equals("DEFEAT")){
				gameStatus = 1;
				defeat.setVisibility(View.VISIBLE);
				lobbyButton.setVisibility(View.VISIBLE);
				buzzer.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				
				lobbyButton.setEnabled(true);
				lobbyButton.setText("Quit");
			}
		}
	}
	
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Milliseconds left are used as the progress value as they are, so a tick with 7,300
			// ms left on the 10,000 ms timer sets progress 7300.
			int progress = (int) millisUntilFinished;

			if (showTimer == true){
				progressBar.setProgress(progress);
			}
		}

		@Override
		public void onFinish() {
			// Empties the bar whether or not the timeout answer is sent.
			progressBar.setProgress(0);
			// PLAYERTIMEOUT is sent only if nothing cleared showTimer first. A text or voice
			// answer, a join, REDBUZZ and GREENBUZZ all clear it. The flag is reset afterwards so the
			// timeout is sent at most once per start.
			if (showTimer == true){
				String answerMessage = "{\"action\":\"answer\", \"answer\":\"PLAYERTIMEOUT\"}";
				sendMessage(answerMessage);
				showTimer = false;
			}
		}
	}
	
	/**
	 * Sends the same LAUNCH message that joinLobby sends when playerStatus is 1, but without
	 * checking any status.
	 */
	public void launchGame() {
		sendMessage("LAUNCH");
	}

}

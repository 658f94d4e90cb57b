/*
 * Runs the full-screen call screen for a single SIP call, which is either an outgoing call already
 * placed or an incoming call announced by a push JSON packet. onCreate wires the buttons and then
 * chooses a path from static state in MainActivity. With a currentCall it renders the pjsip
 * CallInfo; with only a remembered lastCallInfo it re-renders that; otherwise it shows answer and
 * decline, acknowledges the push to the backend, and rings and vibrates. Later updates arrive
 * through the static handler_ and are routed by handleMessage to updateCallState or
 * updatePushCallState, either of which may write a call-log row to Realm and finish. Bluetooth
 * broadcasts and the speaker button move audio among earpiece, speaker and Bluetooth SCO, and the
 * current choice is tracked in mCurrentDeviceRoute.
 */
package com.melvitra.voip.callui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.KeyboardLayout;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.R;
import com.melvitra.voip.contact.AddAndEditContactActivity;
import com.melvitra.voip.contact.CallLogInfo;
import com.melvitra.voip.contact.CallLogManager;
import com.melvitra.voip.contact.ContactInfo;
import com.melvitra.voip.contact.GlobalContactManager;
import com.melvitra.voip.contact.SelectionPopupWindow;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.sipservice.SipCall;
import com.melvitra.voip.sipservice.SipServiceCommand;
import com.melvitra.voip.utils.ContactPhotoUtils;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.melvitra.voip.utils.ThemeUtils;
import com.melvitra.voip.utils.Utilities;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.realm.Realm;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_inv_state;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements Handler.Callback so that messages posted to its own handler reach handleMessage. It
 * implements OnClickListener for the add-contact button and the in-call keypad, and the selection
 * listener for the audio-device popup.
 */
public class CallActivity extends AppCompatActivity
        implements Handler.Callback, View.OnClickListener, SelectionPopupWindow.OnSelectionChangedListener  {

    private final String TAG = "CallActivity";
    private FloatingActionButton fab_answer = null;
    private FloatingActionButton fab_decline = null;
    /**
     * Public and static. onCreate sets it to this instance's handler, and onDestroy clears it only
     * while it still points at that handler, so destroying an older screen cannot wipe the handler
     * of a newer one.
     */
    public static Handler handler_;
    /**
     * Static, so it outlives the activity instance. onCreate falls back to it when no currentCall
     * exists, and onDestroy clears it so the next call screen does not render a finished call.
     */
    private static CallInfo lastCallInfo;
    private static CoordinatorLayout mainCoordinatorView;
    private Intent intent;
    private Vibrator hapticBuzz;
    /**
     * The same id is passed to both notify and cancel, so cancelInCallNotification removes exactly
     * the notification that showInCallNotification posted.
     */
    private static final int IN_CALL_NOTIFICATION_ID = 666;
    /**
     * Created only by unlockScreen on the incoming-call path. screenWakelock is the proximity lock
     * taken in onCreate and onResume; both locks are released in onPause, onStop and onDestroy.
     */
    PowerManager.WakeLock mWakeLock;
    PowerManager.WakeLock screenWakelock;
    /**
     * Built with this as its callback, so its messages go to handleMessage on the looper of the
     * thread that constructs the activity.
     */
    private final Handler handler = new Handler(this);

    private TextView globieDollarValue = null;
    private TextView mFirstLineText = null;
    private TextView mSecondLineText = null;
    private TextView btnSpeakerphone = null;
    private TextView btnMute = null;
    private TextView btnCallHold = null;
    private TextView btnKeyboard = null;
    private FloatingActionButton fab_hangup;
    /**
     * Static and reset to an empty string in onCreate. Each keypad press appends one character,
     * and the whole string replaces the first line of text.
     */
    private static String mDtmfCharsHistory = null;
    private TextView callAnswerText;
    private TextView callDeclineText;
    /**
     * Passed to Vibrator.vibrate as milliseconds, giving a short haptic buzz for each keypad
     * press.
     */
    private static int vibrationSetting = 75;
    private TextView mAddContactButton = null;
    private ContactInfo mCallerContactInfo;

    /**
     * Both flags are static. keyboard_on is flipped by the keyboard button and forced back to
     * false by hideKeyboard.
     */
    private static boolean mute_on   = false;
    private static boolean keyboard_on = false;

    private Vibrator vibrator = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Zero means the call never reached CONFIRMED. The logging paths test it to choose between a
     * timed row and a zero-duration row stamped with the current time.
     */
    private long answeredTime = 0;
    /**
     * Set by declineCall after it writes the incoming row, so that the DISCONNCTD branch of
     * updateCallState does not add a second row for the same incoming call.
     */
    private boolean mIncomingCallLogged = false;

    private String caller_number = "";

    private KeyboardLayout mKeyboardLayout;
    private ImageView mKeyboardCloseView;
    private ViewGroup mActionButtonContainer;
    private DigitsEditText mNumberDialView;

    // protected realm variable for call-logs
    protected io.realm.Realm mRealm;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mInCallNotifiBuilder;
    /**
     * Loaded only when null, used once for the notification's large icon, then recycled and
     * nulled, so each showInCallNotification call loads it again.
     */
    private Bitmap mCurrInCallBitmap;

    /**
     * These are the three values mCurrentDeviceRoute can take. setDeviceSelectionFromType uses
     * them to map a route onto an index in the popup.
     */
    public static final int AUDIO_DEVICE_TYPE_SPEAKER = 0;
    public static final int AUDIO_DEVICE_TYPE_PHONE = 1;
    public static final int AUDIO_DEVICE_TYPE_BLUETOOTH = 2;

    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Refreshed from the headset proxy by OnChangeUpdateDeviceList. When it is non-empty, the
     * speaker button opens the device chooser instead of toggling.
     */
    private List<BluetoothDevice> mBluetoothDevices;
    /**
     * Rebuilt together with mBluetoothDevices and indexed the same way. onSelectionChanged treats
     * any selection below its length as Bluetooth.
     */
    private String[] mDeviceNames;

    /**
     * Set as the action on the notification's hangup PendingIntent and matched in onNewIntent,
     * which then ends the call.
     */
    private static final String HANGUP_ACTION = "com.melvitra.voip.call.hangup";

    /**
     * Assigns the same values that the field declarations already give. The view lookups and all
     * real setup happen in onCreate once the layout is inflated.
     */
    public CallActivity(){

        globieDollarValue = null;
        mFirstLineText = null;
        mSecondLineText = null;
        btnSpeakerphone = null;
        btnMute = null;
        btnCallHold = null;
        btnKeyboard = null;
        mAddContactButton = null;

        vibrator = null;
        mMediaPlayer = null;
        answeredTime = 0;

        caller_number = "";
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Locks the call screen to portrait, so rotation does not recreate the activity during a
        // call.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_incoming_call);

        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop onward, so older devices keep the
            // default status bar colour.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.appbar_background));
        }


        // Clears static state left over from the previous call screen. The DTMF history starts
        // empty, and the microphone is explicitly unmuted so it agrees with mute_on and the
        // mute-off drawable.
        mDtmfCharsHistory = "";
        mute_on = false;
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);

        mainCoordinatorView = (CoordinatorLayout) findViewById(R.id.main_call_layout);

        // Kept separately from vibrator; it serves only the keypad buzz, so stopAlerting
        // cancelling the ring vibration does not affect it.
        hapticBuzz = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // try a proximity sensor
        PowerManager manager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A proximity lock turns the screen off while something covers the sensor during the call.
        // It is dropped in onPause and taken again in onResume.
        this.screenWakelock = manager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "proximity_off");
        if (!this.screenWakelock.isHeld() ) {
            this.screenWakelock.acquire();
        }

        // call text views
        mFirstLineText = (TextView) findViewById(R.id.first_line_text);
        mSecondLineText = (TextView) findViewById(R.id.second_line_text);

        globieDollarValue = (TextView) findViewById(R.id.globie_dollar_value);

        btnSpeakerphone = (TextView) findViewById(R.id.call_action_speaker);
        btnMute = (TextView) findViewById(R.id.call_action_mute);
        btnCallHold = (TextView) findViewById(R.id.call_action_hold);
        btnKeyboard = (TextView) findViewById(R.id.call_action_keyboard);
        mAddContactButton = (TextView) findViewById(R.id.call_action_add_contact);
        // The add-contact button goes through the shared onClick switch, which passes
        // caller_number to startAddContactActivity.
        mAddContactButton.setOnClickListener(this);

        callAnswerText = (TextView) findViewById(R.id.call_answer_text);
        callDeclineText = (TextView) findViewById(R.id.call_decline_text);

        // init realm for call log
        mRealm = Realm.getDefaultInstance();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mKeyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
        // Keypad button presses reach the onClick switch below, and each one becomes a DTMF tone.
        mKeyboardLayout.setClickListener(this);

        // use the keyboard layout as an in-call dialer
        mKeyboardLayout.setIsForDialer(true);

        mKeyboardCloseView = (ImageView) findViewById(R.id.keyboard_close_button);
        // Closing the keypad restores the caller's name or number in the first line, which
        // handleDTMFButtonPressed had overwritten with the digits typed. This happens only when an
        // outgoing number is known and some digits were typed.
        mKeyboardCloseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                if (MainActivity.called_number != null) {
                    if(!mDtmfCharsHistory.equals("") && mDtmfCharsHistory != null)
                        setupTextForOutgoingCall(MainActivity.called_number);
                }
            }
        });

        // Acts only during a call. Turning the flag on shows the keypad; turning it off only swaps
        // the drawable, and the keypad itself is hidden by the close button through hideKeyboard.
        btnKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                if (MainActivity.currentCall != null) {
                    keyboard_on = !keyboard_on;
                    if (keyboard_on) {
                        btnKeyboard.requestFocus();
                        showKeyboard();

                    } else {

                        btnKeyboard.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_call_action_keyboard_off, 0, 0);
                    }

                } else {
                    Log.d(TAG, "onClick: Not in currentCall");
                }
            }
        });

        // When Bluetooth devices are connected, this switches the icon to Bluetooth and opens the
        // device chooser. Otherwise it toggles between earpiece and speaker: a PHONE route gives
        // toggle true and turns the speaker on, while a SPEAKER or BLUETOOTH route gives false and
        // moves audio to the earpiece.
        btnSpeakerphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MainActivity.currentCall != null) {
                    if(mBluetoothDevices != null && mBluetoothDevices.size() > 0) {
                        GLog.i(TAG, "** audio speaker bluetooth found?? ****************");
                        setCallActionSpeakerBluetooth();
                        showAudioDevicesDialog();
                    } else {
                        boolean toggle = (mCurrentDeviceRoute == AUDIO_DEVICE_TYPE_PHONE);
                        GLog.i(TAG, "** audio btn speaker listerner mCurrentDeviceRoute? -> " + mCurrentDeviceRoute + " : toggle ?? -> " + toggle);
                        setSpeakerAudio(toggle);
                        setCallActionSpeakerOnly();
                    }
                    Log.d(TAG, "onClick: Setting speakerphone: " + mCurrentDeviceRoute);
                } else {
                    Log.d(TAG, "onClick: Not in currentCall");
                }
            }
        });

        GLog.i(TAG, "** audio disable speaker phone! onCreate!!!");
        // Every call screen starts on the earpiece, with mCurrentDeviceRoute set to PHONE, before
        // OnChangeHeadSetDevices at the end of onCreate can switch to Bluetooth.
        setSpeakerAudio(false);

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MainActivity.currentCall != null) {

                    // Mute state is static; onCreate resets it so each call screen starts
                    // unmuted, matching the drawable's layout default.
                    mute_on = !mute_on;
                    AudioManager audioManager = (AudioManager) CallActivity.this.getSystemService(Context.AUDIO_SERVICE);

                    // Communication mode is set on each mute toggle before the microphone mute is
                    // applied.
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setMicrophoneMute(mute_on);

                    if (mute_on) {

                        btnMute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_action_mute_on, 0, 0);
                    } else {

                        btnMute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_action_mute_off, 0, 0);
                    }
                    Log.d(TAG, "onClick: Setting mute: " + mute_on);
                } else {
                    Log.d(TAG, "onClick: Not in currentCall");
                }
            }
        });

        // Chooses between hold and resume by isLocalHold. After a setHold call returns, the button
        // is disabled and dimmed for 3000 ms, then shows the requested state and is re-enabled. If
        // setHold throws, the button is left as it was, because the disable steps come after that
        // call.
        btnCallHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MainActivity.currentCall != null) {

                    if(MainActivity.currentCall.isLocalHold() != true) {
                        try {
                            MainActivity.currentCall.setHold(true);
                            btnCallHold.setEnabled(false);
                            btnCallHold.setAlpha(0.24f);
                            btnCallHold.postDelayed(new Runnable() {
                                public void run() {
                                    btnCallHold.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_action_pause_on, 0, 0);
                                    btnCallHold.setEnabled(true);
                                    btnCallHold.setAlpha(1.0f);
                                }
                            }, 3000);

                        } catch(Exception ex) {
                            ex.printStackTrace();
                            Log.d(TAG, "enable currentCall hold ex -> " + ex.getMessage());
                        }
                    } else {
                        try {
                            MainActivity.currentCall.setHold(false);
                            btnCallHold.setEnabled(false);
                            btnCallHold.setAlpha(0.24f);
                            btnCallHold.postDelayed(new Runnable() {
                                public void run() {
                                    btnCallHold.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_action_pause_off, 0, 0);
                                    btnCallHold.setEnabled(true);
                                    btnCallHold.setAlpha(1.0f);
                                }
                            }, 3000 );

                        } catch(Exception ex) {
                            ex.printStackTrace();
                            Log.d(TAG, "remove currentCall hold ex -> " + ex.getMessage());
                        }
                    }
                } else {
                    Log.d(TAG, "onClick: Hold: Not in currentCall");
                }

            }
        });

        fab_answer = (FloatingActionButton) findViewById(R.id.fab_answer);
        fab_decline = (FloatingActionButton) findViewById(R.id.fab_decline);
        fab_hangup = (FloatingActionButton) findViewById(R.id.fab_hangup);

        fab_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerCall();
            }
        });

        fab_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                declineCall();
            }
        });

        // The hangup button follows the same path as decline: it stops alerting, hangs up, logs
        // incoming calls and finishes.
        fab_hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                declineCall();
            }
        });

        // Published only after every view is bound, because the messages it routes update those
        // views.
        handler_ = handler;

        Bundle extra;
        String globie_total;

        intent = getIntent();

        // On a fresh start the total comes from the launch extras, falling back to "0" when there
        // are none. On re-creation it is read from the saved state under the STRING_I_NEED key.
        if (savedInstanceState == null) {
            extra = getIntent().getExtras();
            if(extra == null) {
                globie_total = "0";
            } else {
                globie_total = extra.getString("globie_total");
            }
        } else {
            globie_total= (String) savedInstanceState.getSerializable("STRING_I_NEED");
        }

        globieDollarValue.setText(globie_total);

        // This branch is for a call that already exists, normally an outgoing one. Its number
        // comes from MainActivity.called_number, and the contact lookup drives both the name
        // display and the add-contact button.
        if(MainActivity.currentCall != null) {
            caller_number = MainActivity.called_number; // we have a number

            mCallerContactInfo = GlobalContactManager.getInstance().getContactInfoByPhoneNumber(caller_number);
            try {
                lastCallInfo = MainActivity.currentCall.getInfo();
                // If the call has already ended, updateCallState can log it and finish the
                // activity before the notification below is posted.
                updateCallState(lastCallInfo);
            } catch (Exception ex) {
                Log.e(TAG, "pjsip: outgoing-call: onCreate: ", ex);
            }
            updateAddContactButton();

            // setup local in-call notification for call active
            showInCallNotification();

        } else if(lastCallInfo != null) {
            // Re-renders the last known call state when the screen is recreated without a live
            // call. It does not ring, acknowledge or post a notification.
            updateCallState(lastCallInfo);

        } else {

            // This is the incoming path: the answer and decline labels are shown, the caller is
            // read from the push JSON, the backend is acknowledged, and the ringtone and vibration
            // start.
            callAnswerText.setVisibility(View.VISIBLE);
            callDeclineText.setVisibility(View.VISIBLE);

            updatePushCallState(MainActivity.incoming_call_json);

            // ack the incoming by posting to the api backend
            ackIncomingCall();

            alertUser();

            String sip_uri = "sip:" + ApiUserData.SIP_LOGIN;

            if (MainActivity.currentCall != null) {

            }
        }


        // setup in-call audio
        mActionButtonContainer = (ViewGroup) findViewById(R.id.action_container_layout);
        // Each of these four broadcasts leads to the same re-query of headset devices through
        // mReceiver; the registration is undone in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, intentFilter);

        // Initial device check, which switches audio to Bluetooth SCO if a headset is already
        // connected.
        OnChangeHeadSetDevices();

    }

    /**
     * Resets the popup selection to -1 so that the next dialog recomputes it from the current
     * route. Without a proxy, it asks asynchronously for the HEADSET profile proxy, and the device
     * list is refreshed in onServiceConnected. If the service disconnects, the list is emptied and
     * a Bluetooth route falls back to the earpiece.
     */
    private void OnChangeHeadSetDevices() {

        mCurrentPopupSelection = -1;
        if (mBluetoothHeadset == null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.getProfileProxy(getApplicationContext(), new BluetoothProfile.ServiceListener() {
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        mBluetoothHeadset = (BluetoothHeadset) proxy;
                        // once connected update the UI
                        OnChangeUpdateDeviceList();
                    }

                    public void onServiceDisconnected(int profile) {
                        mBluetoothHeadset = null;
                        if(mBluetoothDevices != null) {
                            mBluetoothDevices.clear();
                        }
                        if(mCurrentDeviceRoute == AUDIO_DEVICE_TYPE_BLUETOOTH) {
                            setSpeakerAudio(false);
                            setCallActionSpeakerOnly();

                        }
                    }
                }, BluetoothProfile.HEADSET);
            }
        } else {
            OnChangeUpdateDeviceList();
        }
    }

    /**
     * Expects mBluetoothHeadset to be set; both callers reach it only once the proxy exists. With
     * one connected headset, mDeviceNames gets length 1, the icon shows Bluetooth, and
     * startBluetoothAudio moves the route to BLUETOOTH. With none connected, a Bluetooth route
     * drops back to the earpiece.
     */
    private void OnChangeUpdateDeviceList() {
        mBluetoothDevices = mBluetoothHeadset.getConnectedDevices();

        if (mBluetoothDevices != null) {
            int count = mBluetoothDevices.size();
            if(count > 0) {
                setCallActionSpeakerBluetooth();
            } else {
                setCallActionSpeakerOnly();
            }
            mDeviceNames = new String[count];
            for (int i = 0; i < count; ++i) {
                mDeviceNames[i] = mBluetoothDevices.get(i).getName();
            }
            if (count > 0) {
                startBluetoothAudio();
            } else if (mCurrentDeviceRoute == AUDIO_DEVICE_TYPE_BLUETOOTH) {
                setSpeakerAudio(false);
                setCallActionSpeakerOnly();
            }

        } else if (mCurrentDeviceRoute == AUDIO_DEVICE_TYPE_BLUETOOTH) { //bluetooth device has been unplugged. If we are using BT, switch to Speaker.
            setSpeakerAudio(false);
            setCallActionSpeakerOnly();

        }
    }

    // Receives incoming intents, mostly from the CallActivity's notifications
    @Override
    protected void onNewIntent(Intent intent) {
        // The notification intents carry SINGLE_TOP and CLEAR_TOP, so a running call screen
        // receives them here rather than being created again. Only the hangup action needs
        // handling; the open intent simply brings the screen forward.
        super.onNewIntent(intent);

        if (HANGUP_ACTION.equals(intent.getAction())) {
            declineCall();
        }
    }

    private void setCallActionSpeakerBluetooth() {
        btnSpeakerphone.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_action_bt_speaker, 0, 0);
    }

    /**
     * The icon reflects only whether the speaker is on. A Bluetooth route shows speaker-off, so
     * this must be called after mCurrentDeviceRoute has been updated.
     */
    private void setCallActionSpeakerOnly() {
        if (mCurrentDeviceRoute == AUDIO_DEVICE_TYPE_SPEAKER) {
            btnSpeakerphone.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_action_speaker_on, 0, 0);
        } else {
            btnSpeakerphone.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_action_speaker_off, 0, 0);
        }
    }

    /**
     * The action is read but ignored; every registered broadcast triggers the same full re-query.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            OnChangeHeadSetDevices();
        }
    };

    // util methods

    private String formatPhoneNumber(String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String iso_code = Utilities.getIsoCodeFromNumber(phoneNumber);

        String formattedNumber = null;

        try {
            Phonenumber.PhoneNumber phone_number_proto = phoneUtil.parse(phoneNumber, iso_code);
            formattedNumber = phoneUtil.format(phone_number_proto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return formattedNumber;
    }

    /**
     * The keypad takes the place of the action buttons, and each view is null-checked before being
     * changed.
     */
    private void showKeyboard(){
        if (mKeyboardLayout != null) {
            mKeyboardLayout.setVisibility(View.VISIBLE);
        }
        if (mActionButtonContainer != null) {
            mActionButtonContainer.setVisibility(View.GONE);
        }
        if (mKeyboardCloseView != null) {
            mKeyboardCloseView.setVisibility(View.VISIBLE);
        }
    }

    private void hideKeyboard() {
        if (mKeyboardLayout != null) {
            mKeyboardLayout.setVisibility(View.GONE);
        }
        if (mActionButtonContainer != null) {
            mActionButtonContainer.setVisibility(View.VISIBLE);
        }
        if (mKeyboardCloseView != null) {
            mKeyboardCloseView.setVisibility(View.GONE);
        }

        // Clearing the flag here means the next tap on the keyboard button opens the keypad again,
        // whichever way it was closed.
        keyboard_on = false;
    }

    /**
     * Called only from alertUser on the incoming path. The dim lock with ACQUIRE_CAUSES_WAKEUP
     * turns the screen on, and the window flags show the screen over the lock screen. Each call
     * creates a new lock, which is released by releaseWakeLock.
     */
    private void unlockScreen() {
        Log.d(TAG, "unlockScreen: ");
        mWakeLock =
                ((PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "YourServie");
        mWakeLock.acquire();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED  // deprecated but still works
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED  // deprecated but still works
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Handle messages from pjsip from our static instance.
    @Override
    public boolean handleMessage(Message m) {

        // A message with what 2 carries a CallInfo, which is stored in the static lastCallInfo
        // before rendering. A message with what 6 carries a push JSONObject. A message with what 5
        // is accepted with no action beyond the log line. Any other value returns false, so the
        // Handler falls back to its own handleMessage.
        if (m.what == 2) {
            lastCallInfo = (CallInfo) m.obj;
            updateCallState(lastCallInfo);
        } else if (m.what == 6) {
            updatePushCallState((JSONObject) m.obj);
        } else if (m.what != 5) {
            return false;
        }
        if (lastCallInfo != null) {
            Log.d(TAG, "handleMessage: CALL_MEDIA_STATE on exit: " + lastCallInfo.getStateText());
        }
        return true;
    }

    // Update the call UI from the pjsip call state
    private void updateCallState(CallInfo ci) {
        // call_state is only a label for the log line. The real effects are the view changes,
        // answeredTime, the duration ticker, the call-log row written and the finish on
        // disconnect.
        String call_state = "";
        if(ci != null) {
            Log.d(TAG, "pjsip" + ": " +
                    "updateCallState info: " + ci.getStateText());

            // call type 2 is an outgoing call, 1 an incoming call
            if (MainActivity.call_type == 2) {
                fab_answer.setVisibility(View.GONE);
                fab_decline.setVisibility(View.GONE);
                fab_hangup.setVisibility(View.VISIBLE);

                animateCenterHangupButton(fab_hangup);
            }

            // Matches the exact text that pjsip's getStateText returns, including the DISCONNCTD
            // spelling; any other text falls to default and changes nothing.
            switch (ci.getStateText()) {
                case "CONNECTING":
                    call_state = "CONNECTING";
                    break;

                case "CONFIRMED":
                    if (MainActivity.call_type == 2) {
                        call_state = "ANSWERED";
                    } else {
                        call_state = "IN CALL";
                    }
                    {
                        // Sets the start time for durations and starts the one-second ticker,
                        // which overwrites the second line with the elapsed time.
                        answeredTime = System.currentTimeMillis();

                        schedDurationUpdate();
                    }
                    break;
                case "CALLING":
                    if (MainActivity.call_type == 2) {
                        call_state = "CALLING";

                        // Shows the contact name, or the formatted called number when there is no
                        // contact name, before the "calling" status is written below it.
                        setupTextForOutgoingCall(MainActivity.called_number);

                        mSecondLineText.setText(R.string.calling);

                    } else {
                        call_state = "CONNECTING";
                    }
                    break;
                case "EARLY":
                    if (MainActivity.call_type == 2) {
                        call_state = "RINGING";
                        mSecondLineText.setText(R.string.ringing);
                    } else {
                        call_state = "CONNECTING";
                    }
                    break;
                case "RINGING":
                    if (MainActivity.call_type == 2) {
                        call_state = "RINGING";
                        mSecondLineText.setText(R.string.ringing);
                    } else {
                        call_state = "CONNECTING";
                    }
                    break;
                case "BUSY":
                    call_state = "BUSY";
                    break;
                case "DISCONNCTD":
                    call_state = "DISCONNECTED";
                    {
                        Log.d(TAG, "pjsip: updateCallState: Call was answered.");
                        // handle cdr call log here w/ answeredTime
                        long timeFinish = System.currentTimeMillis();

                        // For a call that was never answered, the row is stamped with the current
                        // time and given duration 0.
                        Calendar cal = Calendar.getInstance();

                        if(MainActivity.call_type == 2) {
                            if (answeredTime != 0) {

                                // Whole seconds by integer division: a call answered 65400 ms
                                // before disconnect is logged as 65.
                                int call_duration = (int) ((timeFinish - answeredTime) / 1000);
                                GLog.i(TAG, "pjsip: call-log : updateCallState call type outgoing : answer greater then 0 ");
                                CallLogManager.getInstance().addCallLog(mRealm,
                                        new CallLogInfo(MainActivity.called_number, null,
                                                2, answeredTime, call_duration));
                            } else {

                                GLog.i(TAG, "pjsip: call-log : updateCallState call type outgoing : answer 0");
                                CallLogManager.getInstance().addCallLog(mRealm,
                                        new CallLogInfo(MainActivity.called_number, null,
                                                2, cal.getTimeInMillis(), 0));
                            }
                        } else if (MainActivity.call_type == 1 && !mIncomingCallLogged) {
                            if (answeredTime != 0) {

                                long call_duration = (int) ((timeFinish - answeredTime) / 1000);
                                GLog.i(TAG, "pjsip: call-log : updateCallState call type incoming : answer greater then 0 ");

                                CallLogManager.getInstance().addCallLog(mRealm,
                                        new CallLogInfo(caller_number, null,
                                                1, answeredTime, call_duration));

                            } else {

                                GLog.i(TAG, "pjsip: call-log : updateCallState call type incoming : answer 0 ");
                                CallLogManager.getInstance().addCallLog(mRealm,
                                        new CallLogInfo(caller_number, null,
                                                1, cal.getTimeInMillis(), 0));
                            }
                        }
                    }

                    // Finishing also cancels the notification and stops any alerting, through the
                    // finish override.
                    finish();
                    break;
                default:
                    break;
            }

            // hide the answer and decline buttons after we process the update info.
            if (ci != null) {
                // This relies on pjsip's state order, in which only CONFIRMED and DISCONNECTED are
                // at or above CONFIRMED. Both therefore hide the answer and decline controls and
                // leave only the centred hangup button.
                if (ci.getState().swigValue() >= pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED.swigValue()) {
                    fab_answer.setVisibility(View.GONE);
                    fab_decline.setVisibility(View.GONE);
                    callAnswerText.setVisibility(View.GONE);
                    callDeclineText.setVisibility(View.GONE);

                    fab_hangup.setVisibility(View.VISIBLE);

                    animateCenterHangupButton(fab_hangup);
                }
            }

            Log.d(TAG, "updateCallState: Setting state:" + call_state);
        }
    }

    /**
     * Builds the row by assigning its fields directly, whereas the logging paths in this class use
     * the five-argument constructor.
     */
    private CallLogInfo setCallLogObject(String name, String number, int direction, long date, long duration) {

        CallLogInfo cli = new CallLogInfo();
        cli.mName = name;
        cli.mNumber = number;
        cli.mType = direction;
        cli.mEpochDate = date;
        cli.mDuration = duration;

        return cli;
    }
    /**
     * Returns an empty string when the caller has no contact or no name info; callers test this
     * with TextUtils.isEmpty.
     */
    private String getPhoneNumberName() {
        String name = "";
        if (mCallerContactInfo != null) {
            ContactInfo.NameInfo nameInfo = mCallerContactInfo.getNameInfo();
            if (nameInfo != null) {
                name = nameInfo.getFullName();
            }
        }
        return name;
    }

    /**
     * Answering places a new call to the first entry of the voip.pickup array in the push JSON
     * rather than accepting a SIP invite. If the tag is missing, the error is only logged and the
     * screen stays up without ringing. Alerting is stopped first in every case.
     */
    private void answerCall() {

        stopAlerting();

        try {

            // Here we test the pickup code and current incoming call data json packet
            if (MainActivity.current_call_info != null && MainActivity.current_call_info.has("voip")
                    && MainActivity.current_call_info.getJSONObject("voip").has("pickup")) {
                // makeStaticCall returning false is logged as a call already in progress, and the
                // screen stays as it is.
                if (MainActivity.makeStaticCall(MainActivity.current_call_info.getJSONObject("voip").getJSONArray("pickup").getString(0), MainActivity.instance)) {

                    GLog.d(TAG, "pjsip: answerCall: Call is being answered.");

                    MainActivity.outside_call = false;

                } else {
                    GLog.e(TAG, "pjsip: answerCall: Call is already in progress.");
                }
            } else {
                GLog.d(TAG, "pjsip: answerCall ***** Error incoming device JSON -> pickup tag missing! ******* ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops alerting, hangs up any live call, and writes the log row for incoming calls only;
     * outgoing calls are logged by the DISCONNCTD branch. For example, a call answered at time T
     * and declined at T + 90500 ms is logged as starting at T and lasting 90 seconds.
     */
    private void declineCall() {

        stopAlerting();

        if (MainActivity.currentCall != null) {

            MainActivity.hangupStaticCall();
        }

        if (MainActivity.call_type == 1) {

            // in here log the call log into data.
            Calendar cal = Calendar.getInstance();

            String name = getPhoneNumberName();

            long startTime = (answeredTime != 0) ? answeredTime : cal.getTimeInMillis();
            long call_duration = (answeredTime != 0) ? (cal.getTimeInMillis() - answeredTime) / 1000 : 0;

            GLog.i(TAG, "pjsip: call-log : call type incoming : declineCall ");
            CallLogManager.getInstance().addCallLog(mRealm,
                    new CallLogInfo(caller_number, name,
                            1, startTime, call_duration));
            // Marks the incoming call as logged, so that a later DISCONNCTD update for this
            // instance writes no duplicate row.
            mIncomingCallLogged = true;

        }

        finish();
    }

    // Vibrate feature for Ring
    private void vibrate() {
        if (shouldVibrate()) {
            Context context = getApplicationContext();
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // No initial delay, then 1000 ms on and 1000 ms off. The repeat index 0 loops the
            // pattern until stopAlerting cancels it.
            long[] pattern = {0, 1000, 1000};
            vibrator.vibrate(pattern, 0);
        }
    }

    boolean shouldVibrate() {
        // VIBRATE_WHEN_RINGING is treated as on when the setting is absent. With it on, the phone
        // vibrates in every ringer mode except silent; with it off, it vibrates only in vibrate
        // mode.
        boolean vibrateWhenRinging = Settings.System.getInt(getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1) != 0;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (vibrateWhenRinging) {
            return ringerMode != AudioManager.RINGER_MODE_SILENT;
        }
        return ringerMode == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Saves the mode in force before the call into the static SipCall.preCallAudioLevelMode, then
     * enters communication mode. It reads the AudioManager through MainActivity.instance, and any
     * exception, such as a missing instance, is only logged.
     */
    private void detectAudioModeAndSet() {
        try {
            AudioManager audioManager = (AudioManager) MainActivity.instance.getSystemService(Context.AUDIO_SERVICE);
            // get the last mode of audio
            SipCall.preCallAudioLevelMode = audioManager.getMode();
            // set the audio to talking mode
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        } catch (Exception exc){
            Log.e(TAG, "pjsip: detectAudioModeAndSet exc -> " + exc.getCause() + " : " + exc.getMessage());
        }
    }
    /**
     * Playback starts only in onPrepared after prepareAsync, and only when start is true. The
     * ringtone loops on STREAM_RING, and the mode is switched to MODE_RINGTONE straight after
     * detectAudioModeAndSet has saved the previous mode.
     */
    private void prepare_player(final boolean start) {
        try {

            detectAudioModeAndSet();

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, Settings.System.DEFAULT_RINGTONE_URI);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_RINGTONE);

            mMediaPlayer.setLooping(true);
            // prepare asynchronously and start playing once prepared
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                public void onPrepared(MediaPlayer mp){
                    if (start) {
                        mp.start();
                    }
                }
            });

            mMediaPlayer.prepareAsync();

        } catch (IOException e) {
            // Either setDataSource call can throw IOException; in that case the player is never
            // prepared and so never starts.
            e.printStackTrace();
        }
    }

    /**
     * Wakes the screen first, then restarts an existing player or builds a new one, then starts
     * vibration if the ringer settings allow it.
     */
    private void alertUser() {

        unlockScreen();

        Log.d(TAG, "alertUser: ");
        if(mMediaPlayer != null) {
            Log.d(TAG, "alertUser: player start");
            mMediaPlayer.start();
        } else {
            prepare_player(true);
        }

        vibrate();
    }

    /**
     * Calling this more than once has no further effect, because both fields are nulled after use.
     * It is called from answer, decline, finish and onDestroy.
     */
    private void stopAlerting() {

        // A player that was created but not yet playing is released here as well.
        if(mMediaPlayer != null){
            Log.d(TAG, "stopAlerting: player");
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (vibrator != null){
            Log.d(TAG, "stopAlerting: vibrator");
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * The parameter shadows the caller_number field. A contact name, when there is one, takes
     * priority over the formatted number.
     */
    private void setupTextForOutgoingCall(String caller_number) {
        String name = getPhoneNumberName();
        if (!TextUtils.isEmpty(name)) {
            mFirstLineText.setText(name);
        } else {
            String formattedNumber = PhoneNumberUtils.formatPhoneNumberByNumber(caller_number);

            mFirstLineText.setText(formattedNumber);
        }

    }

    /**
     * A known contact shows its name on the first line and the number on the second. An unknown
     * caller shows the number on the first line and an empty second line.
     */
    private void setupTextForInComingCall(String caller_number) {
        String name = getPhoneNumberName();
        if (!TextUtils.isEmpty(name)) {
            mFirstLineText.setText(name);
            String formattedNumber =
                    PhoneNumberUtils.formatPhoneNumberByNumber(caller_number);
            mSecondLineText.setText(formattedNumber);
        } else {
            String formattedNumber =
                    PhoneNumberUtils.formatPhoneNumberByNumber(caller_number);
            mFirstLineText.setText(formattedNumber);
            mSecondLineText.setText("");
        }
    }

    /**
     * Dispatches on voip.action. Any missing key throws JSONException, which is logged and ends
     * processing of the packet. The picked-up-elsewhere, missed and ended actions act only when
     * the packet's call_id equals the call_id in MainActivity.incoming_call_json, except that an
     * ended packet during an outgoing call acts regardless of its call_id.
     */
    private void updatePushCallState(JSONObject cview) {
        try {
            // confirm that we have the tag in json then process it
            if (cview != null && cview.has("voip")) {
                if(cview.getJSONObject("voip").getString("action").equals("incoming_call")) {
                    GLog.d(TAG, "call-state: updatePushCallState: incoming call in json!" + cview.toString());
                    String caller_num = cview.getJSONObject("voip").getString("caller_number");
                    // The hangup button is hidden because an incoming call that has not been
                    // answered offers only answer and decline.
                    fab_hangup.setVisibility(View.GONE);

                    caller_number = cview.getJSONObject("voip").getString("caller_number");
                    String call_id = cview.getJSONObject("voip").getString("call_id");

                    mCallerContactInfo = GlobalContactManager.getInstance().getContactInfoByPhoneNumber(caller_number);

                    setupTextForInComingCall(caller_num);

                    updateAddContactButton();

                    // setup local in-call notification for call active
                    showInCallNotification();
                } else if (cview.getJSONObject("voip").getString("action").equals("piked_elsewere")) {
                    // check the call_id number against the current incoming call
                    if(cview.getJSONObject("voip").getString("call_id").equals(MainActivity.incoming_call_json.getJSONObject("voip").getString("call_id"))) {

                        GLog.d(TAG, "call-state: ***** updatePushCallState: Call picked up elsewere HANGUP CALL! ******* ");
                        // The screen finishes before the call is hung up. If a live call exists,
                        // hangupStaticCall ends it, so the second device keeps the call.
                        finish();
                        MainActivity.hangupStaticCall();
                    }
                } else if (cview.getJSONObject("voip").getString("action").equals("call_missed")) {
                    // A missed call counts only while no call has been answered here. It is logged
                    // with type 3, the current time and zero duration.
                    if(cview.getJSONObject("voip").getString("call_id").equals(MainActivity.incoming_call_json.getJSONObject("voip").getString("call_id")) && MainActivity.currentCall == null) {
                        String name = getPhoneNumberName();

                        GLog.i(TAG, "call-state: call-log : call type missed : update pushCallState");
                        CallLogManager.getInstance().addCallLog(mRealm,
                                new CallLogInfo(caller_number, name,
                                        3, System.currentTimeMillis(), 0));

                        finish();
                    }
                } else if (cview.getJSONObject("voip").getString("action").equals("call_ended")) {
                    // For an outgoing call, an ended notice simply closes the screen and leaves
                    // the call itself alone.
                    if (MainActivity.call_type == 2 && MainActivity.currentCall != null) {
                        GLog.d(TAG, "call-state: **************  updatePushCallState: call ended ** Remote currentCall hangup notice");
                        finish();
                    } else if(cview.getJSONObject("voip").getString("call_id").equals(MainActivity.incoming_call_json.getJSONObject("voip").getString("call_id")) && MainActivity.currentCall != null) {

                        GLog.d(TAG, "call-state: ******* updatePushCallState: Call Ended notice");
                        // schedule a 2 second call hangup.
                        schedCallHangup(2);
                        finish();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "call-state: updatePushCallState ex -> " + e.getCause() + " : " + e.getMessage());
        }
    }

    /**
     * delayTime is in seconds, so 2 becomes a 2000 ms post. currentCall is checked when the task
     * runs, so a call that has already ended is not hung up again.
     */
    private void schedCallHangup(int delayTime){
        // hang up the current call after the given number of seconds
        Handler chHandler = new Handler();
        chHandler.postDelayed(new Runnable() {
            public void run() {
                if (MainActivity.currentCall != null) {
                    MainActivity.hangupStaticCall();
                }
            }
        }, 1000*delayTime);
    }

    /**
     * A single post that schedules itself again on each tick. The chain stops once currentCall,
     * mSecondLineText or lastCallInfo is null, and onDestroy nulls lastCallInfo. For example,
     * 65000 ms of elapsed time shows as "01:05".
     */
    private void schedDurationUpdate(){
        // refresh the call duration text every second while the call lasts
        Handler duHandler = new Handler();
        duHandler.postDelayed(new Runnable() {
            public void run() {
                Log.d(TAG, "pjsip: schedDurationUpdate");
                if (MainActivity.currentCall != null && mSecondLineText != null && lastCallInfo != null) {
                    long elapsedTime = System.currentTimeMillis();
                    long difference = elapsedTime - answeredTime;
                    // Minutes and seconds wrap at 60 and hours are shown in front once reached,
                    // so 3 725 000 ms shows "1:02:05".
                    long seconds = (difference / 1000) % 60;
                    long minutes = (difference / (60 * 1000)) % 60;
                    long hours = difference / (60 * 60 * 1000);

                    String inProgress = (hours > 0)
                            ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                            : String.format("%02d:%02d",minutes, seconds);
                    mSecondLineText.setText(inProgress);
                    // reschedule
                    schedDurationUpdate();
                }
            }

        }, 1000);
    }

    private void handleDTMFButtonPressed(String passedValue) {

        // Gives haptic feedback on every press, even when no call exists to receive the tone.
        hapticBuzz.vibrate(vibrationSetting);

        if (MainActivity.currentCall != null) {

            String sip_uri = "sip:" + ApiUserData.SIP_LOGIN;
            // The tone is sent for the current call's id together with the account URI built from
            // SIP_LOGIN.
            SipServiceCommand.sendDTMF(MainActivity.instance, sip_uri, MainActivity.currentCall.getId(), passedValue);
        }

        // The history keeps growing whether or not a tone was sent, and is shown in place of the
        // caller text until the keypad is closed.
        mDtmfCharsHistory = mDtmfCharsHistory + passedValue;

        mFirstLineText.setText(mDtmfCharsHistory);

    }

    @Override
    public void onClick(View v) {
        // Handles the add-contact button and the twelve keypad ids. Any other id only logs an
        // error.
        switch (v.getId()) {
            case R.id.call_action_add_contact:
                startAddContactActivity(caller_number);
                break;
            case R.id.keyboard_button_1:
                handleDTMFButtonPressed("1");
                break;
            case R.id.keyboard_button_2:
                handleDTMFButtonPressed("2");
                break;
            case R.id.keyboard_button_3:
                handleDTMFButtonPressed("3");
                break;
            case R.id.keyboard_button_4:
                handleDTMFButtonPressed("4");
                break;
            case R.id.keyboard_button_5:
                handleDTMFButtonPressed("5");
                break;
            case R.id.keyboard_button_6:
                handleDTMFButtonPressed("6");
                break;
            case R.id.keyboard_button_7:
               handleDTMFButtonPressed("7");
                break;
            case R.id.keyboard_button_8:
                handleDTMFButtonPressed("8");
                break;
            case R.id.keyboard_button_9:
                handleDTMFButtonPressed("9");
                break;
            case R.id.keyboard_button_star:
                handleDTMFButtonPressed("*");
                break;
            case R.id.keyboard_button_0:
                handleDTMFButtonPressed("0");
                break;
            case R.id.keyboard_button_pound:
                handleDTMFButtonPressed("#");
                break;
            default:
                Log.wtf(TAG, "Unexpected onTouch(ACTION_DOWN) event for in call keyboard from: " + v);
                break;
        }

    }

    /**
     * Adding a contact is offered only when the caller does not match an existing contact. The
     * disabled state uses the same 0.24 alpha as the hold button while it waits.
     */
    private void updateAddContactButton() {
        if (mAddContactButton != null) {
            if (mCallerContactInfo == null) {
                mAddContactButton.setEnabled(true);
                mAddContactButton.setClickable(true);
                mAddContactButton.setAlpha(1.0f);
            } else {
                mAddContactButton.setEnabled(false);
                mAddContactButton.setClickable(false);
                mAddContactButton.setAlpha(0.24f);
            }
        }
    }

    /**
     * A number beginning with "+" keeps the plus sign and loses every other non-digit, so "+1
     * (202) 555-0100" becomes "+12025550100". Other numbers pass through unchanged, and null or
     * empty numbers open nothing.
     */
    private void startAddContactActivity(String scrubbed_number) {
        if (!TextUtils.isEmpty(scrubbed_number)) {
            String number;
            if(scrubbed_number.startsWith("+")){
                number = "+" + PhoneNumberUtil.normalizeDigitsOnly(scrubbed_number);
            } else {
                number = scrubbed_number;
            }
            Intent intent = new Intent(this, AddAndEditContactActivity.class);
            intent.putExtra("phone_number", number);
            startActivity(intent);
        }
    }

    private void ackIncomingCall(){
        String caller_id = null;
        try {
            if (MainActivity.current_call_info != null) {
                // getString throws when the key is absent. The exception is caught, and the
                // acknowledgement is then sent with a null id.
                if (MainActivity.current_call_info.getJSONObject("voip").getString("id") != null) {
                    caller_id = MainActivity.current_call_info.getJSONObject("voip").getString("id");
                }
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
            Log.d(TAG, "pjsip: string id exception incoming pushack-> " + exc.getMessage() + " : " + exc.getCause());

        }

        // The request is sent asynchronously. A failure response is reported by
        // CallRespondCallback and does not affect the ringing screen.
        RemoteAPI.incomingPushACK(caller_id).enqueue(new CallRespondCallback("PushAck"));
    }

    @Override
    public void onBackPressed() {
        // keep the call screen running in the background
        moveTaskToBack(true);
    }

    @SuppressWarnings("deprecation")
    private void setupInCallNotifications() {
        // If already build, just return
        if (mInCallNotifiBuilder != null) {
            return;
        }

        mInCallNotifiBuilder = new NotificationCompat.Builder(this);

        PendingIntent pendingCallOpenIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, CallActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pendingCallHangupIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, CallActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setAction(HANGUP_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The body tap reopens the running screen, and the hangup action reaches onNewIntent,
        // which calls declineCall.
        mInCallNotifiBuilder
                .setColor(ThemeUtils.getWhiteFragmentAccentColor(this))
                .setSmallIcon(R.drawable.ic_melvitra_status_in_call_icon)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingCallOpenIntent)
                .addAction(R.drawable.ic_cancel, getString(R.string.hangup), pendingCallHangupIntent)
                .setOngoing(true);
    }

    /**
     * The title is the contact name, or the formatted number when there is none. The timestamp is
     * refreshed on each call, and the bitmap is recycled once the notification has been built and
     * posted.
     */
    public void showInCallNotification() {

        Log.d(TAG, "showInCallNotification " + caller_number);

        if (mInCallNotifiBuilder == null) {
            setupInCallNotifications();
        }

        // Load the caller's contact photo
        if (mCurrInCallBitmap == null) {
            mCurrInCallBitmap = ContactPhotoUtils.getBitmapForContact(this, mCallerContactInfo);
        }

        String name = getPhoneNumberName();
        if (TextUtils.isEmpty(name)) {
            name = PhoneNumberUtils.formatPhoneNumberByNumber(caller_number);
        }
        final String inCallNotificationTitle = name;

        final String inCallNotificationContent = getString(R.string.call_in_progress);

        mInCallNotifiBuilder
                .setContentText(inCallNotificationContent)
                .setContentTitle(inCallNotificationTitle)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(mCurrInCallBitmap);

        if (mNotificationManager != null) {
            mNotificationManager.notify(IN_CALL_NOTIFICATION_ID, mInCallNotifiBuilder.build());

            // Release the bitmap reference since we are done with it
            if (mCurrInCallBitmap != null) {
                mCurrInCallBitmap.recycle();
                mCurrInCallBitmap = null;
            }
        }

    }

    /**
     * Called from finish, so every path that closes the screen removes the notification.
     */
    public void cancelInCallNotification() {

        Log.d(TAG, "cancelInCallNotification " + caller_number);

        if (mNotificationManager != null) {
            mNotificationManager.cancel(IN_CALL_NOTIFICATION_ID);
        }
    }


    /**
     * Each lock is released only while held, because releasing a lock that is not held throws.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld() == true ) {

            mWakeLock.release();
        }

        if (screenWakelock != null && screenWakelock.isHeld() == true ) {

            screenWakelock.release();
        }

    }

    /**
     * Loads the fab_center animation again on each call. updateCallState calls it for outgoing
     * calls and for states at or past CONFIRMED.
     */
    public void animateCenterHangupButton(FloatingActionButton button) {
        if (button != null) {
            Animation center_fab = AnimationUtils.loadAnimation(getApplication(),
                    R.anim.fab_center);

            button.startAnimation(center_fab);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Every finish, including those triggered by push messages, cancels the notification and stops
     * the ringtone and vibration before the activity closes.
     */
    @Override
    public void finish() {

        // cancel any call notification here:
        cancelInCallNotification();
        stopAlerting();

        super.finish();
    }
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        // Only the proximity lock is taken back in onResume; the screen-wake lock from
        // unlockScreen is not acquired again.
        releaseWakeLock();
        super.onStop();
    }

    @Override
    protected void onPause() {
        releaseWakeLock();
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        if (this.screenWakelock != null && !this.screenWakelock.isHeld()) {
            this.screenWakelock.acquire();
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup order: locks, alerting, the static call state, the receiver registered in
        // onCreate, the headset proxy, and finally the Realm instance opened in onCreate.
        Log.d(TAG, "onDestroy: " + this);

        releaseWakeLock();

        super.onDestroy();

        stopAlerting();

        // clear the last call info and our handler holder as the activity is closing
        lastCallInfo = null;

        // The handler is compared before it is cleared, so a newer call screen that has already
        // published its own handler keeps it.
        if (handler_ == handler) handler_ = null;

        unregisterReceiver(mReceiver);

        if (mBluetoothHeadset != null) {
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }

        mainCoordinatorView = null;

        mRealm.close();
    }

    // return the current index of the menu selected list:
    private int mCurrentPopupSelection = -1;

    /**
     * Written only by setSpeakerAudio and startBluetoothAudio. The speaker button and the
     * Bluetooth fallbacks read it to decide what to switch to.
     */
    private int mCurrentDeviceRoute = AUDIO_DEVICE_TYPE_PHONE;

    /* This method handles showing audio devlces in a dialog and handling users selection.
    * We show audio device options dynamically incase a device is plerged in/out during a call.*/
    protected void showAudioDevicesDialog() {

        // A new popup is built on every tap, so it always lists the current device names. It opens
        // with the selection derived from the route, unless a previous choice is still recorded.
        if (mCurrentPopupSelection == -1) {
            setDeviceSelectionFromType(mCurrentDeviceRoute);
        }
        SelectionPopupWindow popup = new SelectionPopupWindow(this,
                this,
                mCurrentPopupSelection,
                4,
                mDeviceNames);
        View anchor = findViewById(R.id.main_call_layout);
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

    }

    /* Set the selection for the list based on the current audio device type*/
    private void setDeviceSelectionFromType(int deviceType) {
        // With N Bluetooth devices, Bluetooth maps to index 0, speaker to N + 1 and phone to N,
        // because the added and subtracted constants cancel. Without devices, speaker maps to 1
        // and anything else to 0. For example, with N = 2, speaker is 3 and phone is 2.
        if (mDeviceNames != null && mDeviceNames.length > 0) {
            if (deviceType == AUDIO_DEVICE_TYPE_BLUETOOTH) {
                mCurrentPopupSelection = 0;
            } else if (deviceType == AUDIO_DEVICE_TYPE_SPEAKER) {
                mCurrentPopupSelection = mDeviceNames.length + 1;
            } else {
                mCurrentPopupSelection = mDeviceNames.length + AUDIO_DEVICE_TYPE_BLUETOOTH - AUDIO_DEVICE_TYPE_BLUETOOTH;
            }
        } else {
            if (deviceType == AUDIO_DEVICE_TYPE_SPEAKER) {
                mCurrentPopupSelection = 1;
            } else {
                mCurrentPopupSelection = 0;
            }
        }
    }

    /* Callback whenever the audio device list selection changes*/
    @Override
    public void onSelectionChanged(int selection) {
        // This is the inverse of setDeviceSelectionFromType. With N = 1, index 0 starts Bluetooth
        // SCO, 1 selects the earpiece and 2 selects the speaker. Any index below N starts the same
        // SCO link, whichever device it names.
        mCurrentPopupSelection = selection;
        if (mDeviceNames != null && mDeviceNames.length > 0) {
            if (selection < mDeviceNames.length) {
                // setup AC for headset
                startBluetoothAudio();
            } else {
                // setup the AC for speaker phone.
                setSpeakerAudio(selection - mDeviceNames.length != 0);
            }
        } else {
            // we only allow toggle of speaker/mic:
            setSpeakerAudio(selection != 0);
        }
    }

    /**
     * The speakerphone is turned off first so that audio can move to the headset. The route is
     * recorded as Bluetooth before the SCO link, which starts asynchronously, is up.
     */
    private void startBluetoothAudio() {
        AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        if(audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        mCurrentDeviceRoute = AUDIO_DEVICE_TYPE_BLUETOOTH;
        audioManager.startBluetoothSco();
    }

    // Set the active audio to speaker phone
    @SuppressWarnings("deprecation")
    private void setSpeakerAudio(boolean enabled) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        GLog.i(TAG, "** audio setSpeakerAudio hit  audio mode top of setSpeaker -> " + audioManager.getMode());
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if(audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
        }
        mCurrentDeviceRoute = (enabled ? AUDIO_DEVICE_TYPE_SPEAKER : AUDIO_DEVICE_TYPE_PHONE);
        audioManager.setSpeakerphoneOn(enabled);

        GLog.i(TAG, "** audio setSpeakerAudio hit  audio mode top of setSpeaker -> " + audioManager.getMode() + " : mCurrentDeviceRoute -> " + mCurrentDeviceRoute);

    }

    /**
     * Handles the reply to the push acknowledgement. The method name it stores is not used in the
     * responses below.
     */
    private class CallRespondCallback implements retrofit2.Callback<JsonObject> {
        private String mMethodName;

        public CallRespondCallback(String methodName) {
            mMethodName = methodName;
        }

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            // Only a non-null body can show the toast, which appears when its result field is
            // false or the status is not successful. A null body shows nothing.
            if(response.body() != null) {
                boolean callResult = response.body().get("result").getAsBoolean();

                if (!response.isSuccessful() || !callResult) {
                    Toast.makeText(CallActivity.this, R.string.error_receiving_call, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // A network failure is only logged, and the call screen carries on unchanged.
            Log.d(TAG, "pjsip: ** CallRespondCallback onFailure incoming push ack! t -> " + t.getMessage() + " : " + t.getCause());
        }
    }

}

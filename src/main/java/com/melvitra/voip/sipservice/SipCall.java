/*
 * Wraps one pjsua2 SIP call, turning its state and media callbacks into app-side effects. On
 * confirm or disconnect, onCallState stops the ringtone, writes a call-log entry through
 * shouldLogSipStatus and trapSipCallStatus, and on disconnect restores the audio mode and frees
 * the call. onCallMediaState connects each active audio stream to the speaker and microphone, and
 * setMute and setHold later change that link. The localMute and localHold flags track what this
 * object last applied, so repeated requests are ignored. MainActivity's static fields supply the
 * call direction and dialed number, and MainActivity is told of every state and media change.
 */
package com.melvitra.voip.sipservice;

import android.content.Context;
import android.media.AudioManager;
import android.provider.CallLog;
import android.widget.Toast;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.contact.CallLogInfo;
import com.melvitra.voip.contact.CallLogManager;
import com.melvitra.voip.lib.CallStateObserver;
import com.melvitra.voip.utils.GLog;
import com.facebook.FacebookSdk;

import io.realm.Realm;

import java.util.Calendar;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_flag;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class SipCall extends Call
{
    private static final String LOG_TAG = SipCall.class.getSimpleName();
    private static final String TAG = SipCall.class.getSimpleName();

    /**
     * Owning account, used for its service (ringtone, audio device manager), its realm and removal
     * of this call on disconnect.
     */
    private SipAccount account;
    private boolean localHold = false;
    private boolean localMute = false;
    /**
     * Wall-clock milliseconds at which the call reached CONFIRMED; stays 0 if the call never
     * connected.
     */
    private long connectTimestamp = 0;
    CallStateObserver callStateObserver;

    protected Realm mRealm;

    /**
     * Android audio mode written back to the AudioManager when a call disconnects; it starts as
     * MODE_NORMAL.
     */
    public static int preCallAudioLevelMode = AudioManager.MODE_NORMAL;

    /**
     * Wraps the existing pjsua call with the given id under this account.
     */
    public SipCall(SipAccount acc, int call_id) {
        super(acc, call_id);
        account = acc;
        vidWin = null;
        GLog.i(TAG, "SipCall constructor hit");
    }

    /**
     * Lets the base class use its default id, for a call this object will place itself.
     */
    public SipCall(SipAccount acc) {
        super(acc);
        account = acc;
    }

    /**
     * Returns the invite state from a fresh getInfo(). If that lookup throws, it reports
     * DISCONNECTED, so callers treat an unreadable call as ended.
     */
    public pjsip_inv_state getCurrentState()
    {
        pjsip_inv_state response;
        try
        {
            CallInfo ci = getInfo();
            response = ci.getState();
        }
        catch (Exception exc)
        {
            Logger.error(this.getClass().getSimpleName(), "Error while getting currentCall Info", exc);
            response = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        }

        return response;
    }

    /**
     * Runs on every invite state change; MainActivity is notified before any branch runs, so it
     * sees the state even when later steps throw. Each branch has its own try block, so a failure
     * in logging or cleanup does not reach the outer handler.
     */
    @Override
    public void onCallState(OnCallStateParam prm) {
        GLog.i(TAG, "pjsip: onCallState top: executed");

        CallInfo ci;

        GLog.i(TAG, "pjsip: onCallState call type ??? " + MainActivity.call_type);

        try {
            ci = getInfo();

            int callId = ci.getId();
            pjsip_inv_state callState = ci.getState();
            GLog.i(TAG, "pjsip: onCallState state -> " + callState);
            MainActivity.instance.notifyCallState(this);


            if (callState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {

                try {
                    GLog.i(TAG, "pjsip: onCallState state PJSIP_INV_STATE_CONFIRMED conditional hit");
                    // Called before the ringtone is stopped and the timestamp is set; if logging
                    // throws, the timestamp stays 0.
                    trapSipCallStatus(ci);
                    account.getService().stopRingtone();

                    connectTimestamp = System.currentTimeMillis();
                } catch (Exception ex) {
                    GLog.i(TAG, "pjsip: onCallState Confirmed -> ex : " + ex.getMessage() + " : " +ex.getCause());
                }
            } else if (callState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                GLog.i(TAG, "pjsip: onCallState state PJSIP_INV_STATE_DISCONNECTED conditional hit");

                try {

                    // Cleanup order matters: the CallInfo snapshot is already taken, so logging
                    // still works. The account drops its reference before delete() frees the
                    // native call, and nothing may use this object afterwards.
                    setPreCallAudioMode();
                    trapSipCallStatus(ci);
                    account.getService().stopRingtone();

                    account.removeCall(callId);
                    delete();

                    // Cleared last, so if any step above throws, MainActivity keeps pointing at
                    // this call.
                    MainActivity.currentCall = null;
                }
                catch (Exception ex)
                {
                    GLog.i(TAG, "pjsip: onCallState state disconnected -> ex : " + ex.getMessage() +" : "+ ex.getCause());
                }
            }
            else
            {
                GLog.i(TAG, "pjsip: onCallState default conditional hit *****************  ");
                GLog.i(TAG, "pjsip: onCallState default conditional info id -> " + ci.getId());
                // Intermediate states (calling, early, connecting) are logged only while the call
                // has a valid non-negative id.
                if (ci.getId() >= 0) {
                    trapSipCallStatus(ci);
                }
            }
        } catch (Exception exc) {
            Logger.error(LOG_TAG, "pjsip: onCallState: ex :: exception :: error while getting currentCall info", exc);
        }
    }

    /**
     * Adds one call-log row with duration 0 and the last SIP status code as text. call_type 2 logs
     * an outgoing row to the dialed number; call_type 1 logs an incoming row to the user part of
     * the remote URI ("sip:14155550112@host" gives "14155550112"). Any other value logs nothing.
     */
    private void trapSipCallStatus(CallInfo info) {
        mRealm = Realm.getDefaultInstance();

        try {
            Calendar calendar = Calendar.getInstance();

            if (shouldLogSipStatus(info)) {
                if (MainActivity.call_type == 2) {
                    GLog.i(TAG, "pjsip: call-log : call type outgoing ");
                    CallLogManager.getInstance().addCallLog(mRealm, new CallLogInfo(
                            MainActivity.called_number,
                            null,
                            CallLog.Calls.OUTGOING_TYPE,
                            calendar.getTimeInMillis(),
                            0,
                            info.getLastStatusCode().toString()));
                } else if (MainActivity.call_type == 1) {
                    GLog.i(TAG, "pjsip: call-log : call type incoming ");
                    CallLogManager.getInstance().addCallLog(mRealm, new CallLogInfo(
                            info.getRemoteUri().replaceAll("^.*?sips?:([^@;>]+).*$", "$1"),
                            null,
                            CallLog.Calls.INCOMING_TYPE,
                            calendar.getTimeInMillis(),
                            0,
                            info.getLastStatusCode().toString()));
                }
            }
        } finally {
            mRealm.close();
        }
    }

    /**
     * Decides whether the last status code is worth logging, and pops a toast for some failures.
     * 402 and the toasted codes (484, 480, 500, 501, 502, 503) keep true, and so do 202 and 100.
     * Any other code is logged only if it is 180 Ringing. For example, 200 OK returns false, while
     * 503 shows "Temporary Unavailable" and returns true.
     */
    private boolean shouldLogSipStatus(CallInfo info) {
        boolean retVal = true;

        if (info.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_PAYMENT_REQUIRED)) {
            // Payment required is always logged
        }else if (info.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_ADDRESS_INCOMPLETE)) {
            displayStatus("Address Incomplete");
        } else if (info.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_TEMPORARILY_UNAVAILABLE)) {
            displayStatus("Temporary Unavailable");
        } else if (info.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR)) {
            displayStatus("Temporary Unavailable");
        } else if (info.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_NOT_IMPLEMENTED)) {
            displayStatus("Temporary Unavailable");
        } else if (info.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_BAD_GATEWAY)) {
            displayStatus("Temporary Unavailable");
        } else if (info.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE)) {
            displayStatus("Temporary Unavailable");
        }  else if (!info.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_ACCEPTED) &&
                !info.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_TRYING)) {
            retVal = info.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_RINGING);
        }

        return retVal;
    }

    /**
     * pjsua callbacks may arrive off the UI thread, and a Toast must be shown from a looper
     * thread, so the toast is posted through MainActivity.
     */
    private void displayStatus(final String toastMessage) {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FacebookSdk.getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * For each audio media that is ACTIVE, it stops the ringtone and links the stream both ways:
     * the call's audio goes to the playback device, and the capture device feeds the call. A level
     * of 1 leaves the gain unchanged. A failure while adjusting levels is logged and the stream is
     * still connected. MainActivity is notified even when no media was active.
     */
    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {

        GLog.i(TAG, "pjsip: onCallMediaState top execution");

        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception exc) {
            Logger.error(LOG_TAG, "onCallMediaState: error while getting currentCall info", exc);
            return;
        }

        // getMedia(i) can be null for a slot with no media object, so such slots are skipped by
        // the null check below.
        for (int i = 0;i < ci.getMedia().size();i++) {
            Media m = getMedia(i);
            CallMediaInfo cmi = ci.getMedia().get(i);
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && m != null && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                AudioMedia aum = AudioMedia.typecastFromMedia(m);

                account.getService().stopRingtone();

                /* Connect the audio stream of this currentCall to sound device */
                try {
                    AudDevManager mgr = account.getService().getAudDevManager();
                    try {
                        GLog.i(TAG, "pjsip: trying to set rxlevel and txlevel on audio manager");
                        aum.adjustRxLevel(1);
                        aum.adjustTxLevel(1);

                    } catch (Exception exc) {
                        Logger.error(LOG_TAG, "pjsip: Error while adjusting levels", exc);
                    }
                    aum.startTransmit(mgr.getPlaybackDevMedia());
                    mgr.getCaptureDevMedia().startTransmit(aum);

                } catch (Exception exc) {
                    Logger.error(LOG_TAG, "pjsip: Error while connecting audio media to sound device", exc);
                }
            }
        }
        MainActivity.instance.notifyCallMediaState(this);
    }

    /**
     * Writes preCallAudioLevelMode back to the system AudioManager; failures, such as a missing
     * MainActivity.instance, are only logged.
     */
    private void setPreCallAudioMode() {
        GLog.i(TAG, "pjsip: setPreCallAudioMode top hit -> pre call mode -> " + preCallAudioLevelMode);

        try {
            AudioManager audioManager = (AudioManager) MainActivity.instance.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(preCallAudioLevelMode);
        } catch (Exception exc) {
            GLog.i(TAG, "pjsip: setPreCallAudioMode -> " + exc.getCause() + " : " + exc.getMessage());
        }
    }

    public long getConnectTimestamp() {
        return connectTimestamp;
    }

    /**
     * Answers the incoming call with 200 OK; errors are logged and not rethrown.
     */
    public void acceptIncomingCall()
    {
    	GLog.i(TAG, "pjsip: acceptIncomingCall top hit!");
        CallOpParam prm = new CallOpParam(); 
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        try
        {
            answer(prm);
        }
        catch (Exception exc)
        {
            Logger.error(LOG_TAG, "pjsip: Failed to accept incoming currentCall", exc);
        }
    }

    /**
     * Rejects the incoming call with 486 Busy Here.
     */
    public void sendBusyHereToIncomingCall()
    {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
        try
        {
            answer(prm);
        }
        catch (Exception exc)
        {
            Logger.error(LOG_TAG, "pjsip: Failed to send busy here", exc);
        }
    }

    /**
     * Rejects the incoming call with 603 Decline.
     */
    public void declineIncomingCall()
    {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
        try
        {
            answer(prm);
        }
        catch (Exception exc)
        {
            Logger.error(LOG_TAG, "pjsip: Failed to decline incoming currentCall", exc);
        }
    }

    /**
     * Ends the call through hangup() with 603 as the status code. The DISCONNECTED callback then
     * does the logging and cleanup.
     */
    public void hangUp()
    {
        GLog.i(TAG, "pjsip: *********  hangUp top hit");
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
        try
        {
            hangup(prm);
        }
        catch (Exception exc)
        {
            Logger.error(LOG_TAG, "pjsip: ********* Failed to hangUp currentCall" + exc.getMessage() + " : " + exc.getCause());
        }
    }

    /**
     * Mutes by unlinking only the microphone from each active audio stream, so incoming audio
     * keeps playing. The flag changes only after a link call succeeds; with no active audio media,
     * or on an exception, localMute stays as it was.
     */
    public void setMute(boolean val)
    {
        //Toggle mute only if there's a change
        if ((localMute && val) || (!localMute && !val))
        {
            return;
        }

        CallInfo ci;
        try
        {
            ci = getInfo();
        }
        catch (Exception exc)
        {
            Logger.error(LOG_TAG, "setMute: error while getting currentCall info" + exc.getCause() + " : " + exc.getMessage());
            return;
        }

        for (int i = 0; i < ci.getMedia().size(); i++)
        {
            Media m = getMedia(i);
            CallMediaInfo cmi = ci.getMedia().get(i);
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && m != null && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE)
            {
                AudioMedia aum = AudioMedia.typecastFromMedia(m);
                /* Connect or disconnect the capture device to the audio stream of this currentCall */
                try
                {
                    AudDevManager mgr = account.getService().getAudDevManager();
                    if (val)
                    {
                        mgr.getCaptureDevMedia().stopTransmit(aum);
                        localMute = true;
                    }
                    else
                    {
                        mgr.getCaptureDevMedia().startTransmit(aum);
                        localMute = false;
                    }
                }
                catch (Exception exc)
                {
                    Logger.error(LOG_TAG, "setMute: error while connecting audio media to sound device", exc);
                }
            }
        }
    }

    public boolean isLocalMute()
    {
        return localMute;
    }

    /**
     * Asks setMute for the opposite of the current localMute; the boolean it returns is computed
     * from localMute.
     */
    public boolean toggleMute()
    {
        if (localMute)
        {
            setMute(false);
            return localMute ? false : true;
        }
        else
        {
            setMute(true);
            return localMute;
        }

    }

    /**
     * Builds the REFER target from the extension. "sip:100@host" becomes "<sip:100@host>". With
     * realm "*", "100" becomes "<sip:100>"; with realm R it becomes "<sip:100@R>". Errors from
     * xfer reach the caller.
     */
    public void transferTo(String extension) throws Exception
    {
        String transferUri;
        if (extension.startsWith("sip:"))
        {
            transferUri = "<" + extension + ">";
        }
        else if ("*".equals(account.getData().getRealm()))
        {
            transferUri = "<sip:" + extension + ">";
        }
        else
        {
            transferUri = "<sip:" + extension + "@" + account.getData().getRealm() + ">";
        }
        CallOpParam prm = new CallOpParam();
        xfer(transferUri, prm);   
    }

    /**
     * Hold uses the library's setHold. Unhold sends a re-INVITE with the UNHOLD flag, one audio
     * stream and no video. localHold flips only after the request is accepted locally, so a thrown
     * error leaves it unchanged.
     */
    public void setHold(boolean val)
    {
        //Toggle hold only if there's a change
        if ((localHold && val) || (!localHold && !val))
        {
            return;
        }
    
        CallOpParam prm = new CallOpParam();
        try
        {
            if (val)
            {
                Logger.debug(LOG_TAG, "holding currentCall with ID " + getId());
                setHold(prm);
                localHold = true;
            }
            else 
            {
                Logger.debug(LOG_TAG, "un-holding currentCall with ID " + getId());
                CallSetting opt = prm.getOpt();
                opt.setAudioCount(1);
                opt.setVideoCount(0);
                opt.setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue());
                reinvite(prm);
                localHold = false;
            }
        }        
        catch (Exception exc)
        {
            String tmp = val ? "hold" : "unhold";
            Logger.error(LOG_TAG, "Error while trying to " + tmp + " currentCall", exc);
        }
    }

    /**
     * Calls setHold with the opposite of localHold and returns a value derived from localHold
     * after that call.
     */
    public boolean toggleHold()
    {
        if (localHold)
        {
            setHold(false);
            return localHold ? false : true;
        }
        else
        {
            setHold(true);
            return localHold;
        }
    }

    public boolean isLocalHold()
    {
        return localHold;
    }

    /**
     * Set to null by the id-taking constructor; not otherwise read or written here.
     */
    public VideoWindow vidWin;
}

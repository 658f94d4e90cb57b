/*
 * Runs the registration step where the user enters a verification code. sendActionCode asks the
 * server to send a code to the stored "phoneNumber" value, and keeps the returned code id and code
 * length. The text watcher calls validateActionCode once the typed text reaches that length. A
 * confirmed code is stored under "lastValidCode" in the shared static
 * RegistrationActivity.storedValues map and enables the next button, whose click calls
 * checkRegistrationFields. That method posts either a Facebook or a plain registration and passes
 * the returned account id to the activity. Validation needs "codeIdEmail" in the map first, which
 * a successful sendActionCode provides.
 */
package com.melvitra.voip.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.R;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.utils.GLog;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmEmailFragment extends Fragment {
  private static final String TAG = "ConfirmEmailFragment";
  private TextView mRegisterMessage = null;
  private EditText mConfirmationCode = null;
  private Button resendCodeButton;
  private Button nextButtonConfirm;
  private boolean codeIsValid = false;
  /**
   * Id of the code the server sent; validateActionCode reloads it from the map under "codeIdEmail"
   * before each request.
   */
  private long codeId = 0;
  /**
   * 9999999 is a sentinel for "length unknown", replaced from the map in onTextChanged or from the
   * server's "code_len". While it stays in place, validation only starts for an entry of exactly
   * that many characters.
   */
  private int codeLen = 9999999;
  /**
   * Code the server confirmed, which onStart writes back into the shared map.
   */
  private String lastValidCode = null;
  /**
   * Single shared fragment handed out by newInstance.
   */
  public static ConfirmEmailFragment instance = null;
  public static String confirmCodeReturned;
  
  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.register_confirm_frag, container, false);

    mRegisterMessage = (TextView) v.findViewById(R.id.register_message);
    mConfirmationCode = (EditText) v.findViewById(R.id.edit_text_confirmation_code);
    resendCodeButton = (Button) v.findViewById(R.id.resend_button_confirm);
    nextButtonConfirm = (Button) v.findViewById(R.id.next_button_confirm);
    // The button starts disabled and dimmed, and only a confirmed code in validateActionCode
    // brings it back to full opacity.
    nextButtonConfirm.setEnabled(false);
    nextButtonConfirm.setAlpha(0.24f);

    return v;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mRegisterMessage.setText(R.string.enter_the_verification_code_via_email);

    resendCodeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        sendActionCode();
      }//end on click
    });

    mConfirmationCode.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        String key = "code_length_email";
        // The length is looked up only while the sentinel is in place, so a length from the map or
        // from sendActionCode is kept. If the key is absent, the lookup repeats on each keystroke.
        if(codeLen == 9999999) // default value
        {
          if(RegistrationActivity.storedValues.get(key) != null) {
            // The stored value must be numeric text, for example "6" gives codeLen 6, or parseInt
            // throws.
            codeLen = Integer.parseInt(RegistrationActivity.storedValues.get(key));
          }//endif
        }//endif
        Log.d(TAG, String.format("pjsip: validate code onTextChanged: (%s) %d ~ %d", s.toString(), count, codeLen));
        // The check is exact equality, so with codeLen 6 only the sixth character triggers a
        // request. Pasting seven characters does not, and deleting and retyping the sixth sends
        // another request.
        if(s.toString().length() == codeLen) {
            Log.d(TAG, String.format("pjsip: validate code onTextChanged: Match (%s) %d ~ %d : verifyActionCode"
                    , s.toString(), count, codeLen));
            validateActionCode(s.toString());
          }//endif
      }

      @Override public void afterTextChanged(Editable s) { }
    });

    nextButtonConfirm.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // codeIsValid turns true only after the server confirms a code. Otherwise the field is
        // cleared for a new try.
        if(codeIsValid)
          checkRegistrationFields();
        else {
          mConfirmationCode.setError(getString(R.string.invalid_code));
          mConfirmationCode.setText("");
          mConfirmationCode.requestFocus();
        }

      }//end on click
    });

  }

  @Override public void onStart() {
    super.onStart();

    // Registration reads "lastValidCode" from the map, so it holds the code already validated here,
    // or stays empty each time the fragment starts until a validation succeeds.
    RegistrationActivity.storedValues.put("lastValidCode", codeIsValid ? lastValidCode : "");
  }

  private void sendActionCode() {
    // The same value is the destination of the code and is shown in the message below.
    String phoneValue = RegistrationActivity.storedValues.get("phoneNumber");

    if (phoneValue != null) {
      // An empty value sends nothing and shows no message.
      if ((phoneValue != null) && !phoneValue.isEmpty()) {
        Call<JsonObject> SAC = RemoteAPI.sendActionCode(phoneValue);
        SAC.enqueue(new Callback<JsonObject>() { // asynchronously

          @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            JSONObject jsonObject = null;
            boolean actionCodeResult = false;
            try {
              // The body is turned into text and reparsed. A null body becomes "null", which fails
              // as an object, so actionCodeResult stays false and nothing changes.
              jsonObject =new JSONObject(String.valueOf(response.body()));
              actionCodeResult = jsonObject.getBoolean("result");
            } catch (JSONException e) {
              e.printStackTrace();
              Log.d(TAG, "pjsip: * send action response ex ?? -> " + e.getMessage() + " : " + e.getCause());
            }
            if((response.isSuccessful())  && (actionCodeResult == true)) { // response.isSuccessful() is true if the response code is 2xx
              try {
                // The id is saved as text under "codeIdEmail" for validateActionCode to read back.
                // code_len replaces the sentinel, so the watcher now waits for the server's
                // length.
                codeId  = jsonObject.getLong("code_id");
                RegistrationActivity.storedValues.put("codeIdEmail", String.valueOf(codeId));
                codeLen = jsonObject.getInt("code_len");
                mRegisterMessage.setVisibility(View.VISIBLE);
                //Check if tech is email or SMS
                if(jsonObject.getString("tech").equals("email")) {
                  mRegisterMessage.setText(String.format(	getString(R.string.register_text_verify_your_email), phoneValue));
                }
                else  {
                  mRegisterMessage.setText(String.format( getString(R.string.register_text_sms_sent), phoneValue));
                }
                mRegisterMessage.setAlpha(0.54f);
              } catch (JSONException e) {
                Log.d(TAG, "pjsip: send action code onResponse: exception -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
              }
            }
          }//end on response

          @Override public void onFailure(Call<JsonObject> call, Throwable t) {
            // A network failure hides the message rather than leaving outdated text.
            mRegisterMessage.setVisibility(View.GONE);
          }
        });
      }
    }//end if phone # not null
    else {
      // This branch needs the fragment attached, since getActivity() is used without a check.
      Toast.makeText(getActivity().getApplicationContext(), R.string.error_no_phone_found, Toast.LENGTH_SHORT).show();
      Log.d(TAG, "pjsip: ****** Error: No Phone Number Found *******");
    }

  }

  private void checkRegistrationFields() {
    for (Map.Entry<String, String> entry : RegistrationActivity.storedValues.entrySet()) {
      if(entry.getValue().isEmpty()) {
        // TODO: alert about empty fields here
      }//endif
    }//end for

    // The presence of the "facebookToken" key, even with an empty value, selects the Facebook
    // registration. Both calls send the same fields in the same order, with "android" and "USD"
    // fixed and the code taken from "lastValidCode".
    if(RegistrationActivity.storedValues.containsKey("facebookToken")) {
      String fbToken = RegistrationActivity.storedValues.get("facebookToken");
      RemoteAPI.registerUserWithFacebook(
              RegistrationActivity.storedValues.get("firstName"),
              RegistrationActivity.storedValues.get("lastName"),
              RegistrationActivity.storedValues.get("lastValidCode"),
              LocalPreferences.mDeviceId,
              "android",
              "USD",
              RegistrationActivity.storedValues.get("password"),
              RegistrationActivity.storedValues.get("username"),
              RegistrationActivity.storedValues.get("phoneNumber"),
              RegistrationActivity.storedValues.get("emailAddress"),
              fbToken
      ).enqueue(new Callback<JsonObject>() {
        @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
          if(response != null) {
            if(response.isSuccessful() && response.body() != null) {
              // The body must hold a numeric "out_account_id". If the fragment has left its
              // RegistrationActivity, the id is dropped silently.
              long accountId = response.body().get("out_account_id").getAsLong();
              if(getActivity() instanceof RegistrationActivity) {
                ((RegistrationActivity)getActivity()).afterRegisterSuccess(accountId);
              }
            }//end if
            else if(getActivity() != null) {
              Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
            }
          }//end if
        }

        @Override public void onFailure(Call<JsonObject> call, Throwable t) {
          Log.d(TAG, "pjsip: registerUser onFailure -> " + t.getMessage() + " : " + t.getCause());
          if(getActivity() != null)
            Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
        }//end on fail
      });
    }//end if
    else {
      // Plain registration: the same arguments as the Facebook call without the token.
      RemoteAPI.registerUser(
              RegistrationActivity.storedValues.get("firstName"),
              RegistrationActivity.storedValues.get("lastName"),
              RegistrationActivity.storedValues.get("lastValidCode"),
              LocalPreferences.mDeviceId,
              "android",
              "USD",
              RegistrationActivity.storedValues.get("password"),
              RegistrationActivity.storedValues.get("username"),
              RegistrationActivity.storedValues.get("phoneNumber"),
              RegistrationActivity.storedValues.get("emailAddress")
      ).enqueue(new Callback<JsonObject>() {
        @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
          if(response != null) {
            if(response.isSuccessful() && response.body() != null) {
              // Same handling as the Facebook branch: the account id goes to afterRegisterSuccess
              // only when hosted by RegistrationActivity.
              long accountId = response.body().get("out_account_id").getAsLong();
              if(getActivity() instanceof RegistrationActivity) {
                ((RegistrationActivity)getActivity()).afterRegisterSuccess(accountId);
              }
            }//end if
            else if(getActivity() != null) {
              Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
            }
          }//end if
        }

        @Override public void onFailure(Call<JsonObject> call, Throwable t) {
          Log.d(TAG, "pjsip: registerUser onFailure -> " + t.getMessage() + " : " + t.getCause());
          if(getActivity() != null)
            Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
        }//end on fail
      });
    }

  }

  /**
   * Later calls return the first fragment unchanged, so their msg argument is ignored.
   */
  public static ConfirmEmailFragment newInstance(String msg) {
    if(instance == null) {
      instance = new ConfirmEmailFragment();
      Bundle args = new Bundle();
      args.putString("msg", msg);
      instance.setArguments(args);
    }//end if

    return instance;
  }

  private void validateActionCode(String suppliedCode) {
    if(RegistrationActivity.storedValues.get("codeIdEmail") != null) {
      // The map value overrides the field, so the id from the latest sendActionCode is always the
      // one sent.
      codeId = Long.parseLong(RegistrationActivity.storedValues.get("codeIdEmail"));
      Call<JsonObject> VAC = RemoteAPI.validateActionCode(String.valueOf(codeId), suppliedCode);
      VAC.enqueue(new Callback<JsonObject>() {
        @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
          // error responses have no body and are treated as a failed validation
          boolean responseValid = response.body() != null && response.body().get("result").getAsBoolean();
          if (responseValid) {
            // "validated" is read only after "result" is true, and it alone decides whether the
            // code matched.
            boolean validated = response.body().get("validated").getAsBoolean();
            if (validated) {
              // The code is published to the map at once, so registration sees it without waiting
              // for onStart.
              lastValidCode = suppliedCode;
              RegistrationActivity.storedValues.put("lastValidCode", lastValidCode);
              codeIsValid = true;
              nextButtonConfirm.setEnabled(true);
              nextButtonConfirm.setAlpha(1.0f);
            }//endif
            else {
              // disable the next arrow and clear the field
              mConfirmationCode.setVisibility(View.VISIBLE);
              // A rejected code clears the field and disables the button again. codeIsValid is
              // left unchanged.
              mConfirmationCode.setError("Invalid code");
              mConfirmationCode.setText("");
              mConfirmationCode.requestFocus();
              nextButtonConfirm.setEnabled(false);
              nextButtonConfirm.setAlpha(0.24f);
            }//end else
          }//endif
          else if (getActivity() != null) {
            // Reached when the body is missing or "result" is false, and shown only while
            // attached.
            Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
            GLog.i(TAG, "pjsip: ******** error during code validation (JSON) ********");
          }
        }

        @Override public void onFailure(Call<JsonObject> call, Throwable t) {
          if (getActivity() != null) Toast.makeText(getActivity().getApplicationContext(), R.string.error_during_validation, Toast.LENGTH_SHORT).show();
          Log.d(TAG, "pjsip: ******** error during code validation (API) ******** t -> " + t.getMessage());
        }
      });
    }//endif
    else {//no code id yet
      // No code has been requested yet, so the error is shown on the activity's
      // register_coordinator view. This needs the fragment attached.
      Snackbar.make(getActivity().findViewById(R.id.register_coordinator), R.string.error_during_validation, Snackbar.LENGTH_LONG)
              .show();
    }
  }//end validate action code


}

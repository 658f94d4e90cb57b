/*
 * Runs a tap-through tutorial overlay on one of three hosts: the dialer fragment, the payment
 * amount fragment or the proscenium layout. The constructor that runs picks the host and records
 * the mode in mForWhichFragment. Each constructor hides the system bars, then shows either a
 * welcome screen or the overlay straight away. Every overlay tap goes through onClick, which shows
 * the highlight for the current mCurrStep in the active mode and then advances the counter. When a
 * mode runs out of steps, finishTutorial restores the bars and hands control back; skipping marks
 * every tutorial preference as shown and relaunches the main activity.
 */
package com.melvitra.voip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.melvitra.voip.callui.FragmentDialer;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.payment.ChooseAmountFragment;
import com.melvitra.voip.payment.Payment;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ThemeUtils;

/**
 * Receives clicks from the welcome backdrop, its continue and skip views, and the overlay itself;
 * onClick tells them apart by view id or by identity with mTutorialOverlay.
 */
public class TutorialController implements OnClickListener{
    private static final String TAG = "TutorialController";
    /**
     * Index of the step to show on the next overlay tap; because onClick runs the step before
     * incrementing, it already reads 1 once the automatic first click has run.
     */
    private int mCurrStep;
    /**
     * Set true by showTutorialOverlay and false by skipTutorial and finishTutorial, so it stays
     * false while only the welcome screen is up.
     */
    private boolean mIsInTutorial;
    private Activity mActivity;
    private FrameLayout mWelcomeLayout;
    private Button mContinueButton;
    private TextView mSkipView;
    private TextView mGetYouStartView;
    private TextView mReallyShortView;
    private TutorialOverlay mTutorialOverlay;
    /**
     * Holds one of the four FOR_ constants below and selects both the step sequence in onClick and
     * the hand-off in finishTutorial.
     */
    private int mForWhichFragment;
    /**
     * The first constructor compares its which argument against FOR_PROSCENIUM, so passing 1 there
     * selects the welcome-screen dialer tour rather than proscenium mode.
     */
    private static final int FOR_DIALER_FRAGMENT = 0;
    private static final int FOR_PROSCENIUM = 1;
    private static final int FOR_PAYMENT = 2;
    private static final int FOR_DIALER_TO_CONTACT = 3;
    /**
     * Only the host passed to the constructor that ran is set here; the other two stay null.
     */
    public FragmentDialer mDialerFragment;
    public ProsceniumLayout mProsceniumLayout;
    public ChooseAmountFragment mChooseAmountFragment;
    
    /**
     * A which equal to FOR_PROSCENIUM starts the five-step dialer tour behind the welcome screen;
     * any other value runs the single contact-tab hint at once.
     */
    public TutorialController(FragmentDialer dialerFragment, int which) {
        mDialerFragment = dialerFragment;
        mCurrStep = 0;
        // The activity comes from the fragment, so the fragment must already be attached;
        // hideNavigationBar and every view lookup that follows go through it.
        mActivity = mDialerFragment.getActivity();
        hideNavigationBar();
        if (which == FOR_PROSCENIUM) {
            mForWhichFragment = FOR_DIALER_FRAGMENT;
            showWelcomeLayout();
        } else {
            mForWhichFragment = FOR_DIALER_TO_CONTACT;
            showTutorialOverlay();
        }
    }
    
    /**
     * Payment mode has no welcome screen, so the overlay appears and its first step runs during
     * construction.
     */
    public TutorialController(ChooseAmountFragment chooseAmountFragment) {
        mChooseAmountFragment = chooseAmountFragment;
        mForWhichFragment = FOR_PAYMENT;
        mCurrStep = 0;
        mActivity = mChooseAmountFragment.getActivity();
        hideNavigationBar();
        showTutorialOverlay();
    }
    
    /**
     * Takes the activity directly instead of from a fragment, then shows the overlay immediately.
     */
    public TutorialController(Activity activity,ProsceniumLayout prosceniumLayout) {
        mProsceniumLayout = prosceniumLayout;
        mForWhichFragment = FOR_PROSCENIUM;
        mCurrStep = 0;
        mActivity = activity;
        hideNavigationBar();
        showTutorialOverlay();
    }
    
    private void showWelcomeLayout() {
        mWelcomeLayout = (FrameLayout)mActivity.findViewById(R.id.tutorial_welcome);
        // Inflates the welcome content into the tutorial_welcome container from the activity
        // layout, so the findViewById calls below search that container.
        mActivity.getLayoutInflater().inflate(R.layout.welcome_tutorial_content, mWelcomeLayout);
        mWelcomeLayout.setVisibility(View.VISIBLE);
        mContinueButton = (Button)mWelcomeLayout.findViewById(R.id.tap_to_continue);
        mSkipView = (TextView)mWelcomeLayout.findViewById(R.id.skip);
        mGetYouStartView = (TextView)mWelcomeLayout.findViewById(R.id.get_you_start_view);
        mReallyShortView = (TextView)mWelcomeLayout.findViewById(R.id.really_short_view);
        mWelcomeLayout.bringToFront();
        // Registering a listener makes the backdrop clickable, so taps on it stop there; its id
        // matches no branch in onClick, so they do nothing else.
        mWelcomeLayout.setOnClickListener(this);
        mContinueButton.setOnClickListener(this);
        mSkipView.setOnClickListener(this);
        customReallyShortView();
        customGetYouStartView();
    }
    
    /**
     * Fades the welcome screen out over 250 ms and sets it GONE only when the animation ends, so
     * it keeps its place during the fade.
     */
    private void hideWelcomeLayout() {
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(250);
        anim.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            
            @Override
            public void onAnimationEnd(Animation arg0) {
                mWelcomeLayout.setVisibility(View.GONE);
            }
        });
        if (mWelcomeLayout != null) {
            // The listener is removed before the fade starts, so taps during the animation no
            // longer reach onClick.
            mWelcomeLayout.setOnClickListener(null);
            mWelcomeLayout.startAnimation(anim);
        }
    }

    private void showTutorialOverlay() {
        mIsInTutorial = true;
        mTutorialOverlay = (TutorialOverlay)mActivity.findViewById(R.id.tutorial_overlay);
        mTutorialOverlay.setVisibility(View.VISIBLE);
        mTutorialOverlay.bringToFront();
        mTutorialOverlay.setOnClickListener(this);
        // performClick feeds a click on the overlay into onClick, so step 0 of the current mode
        // shows without a user tap and mCurrStep becomes 1.
        mTutorialOverlay.performClick();
        // The overlay's own skip text calls skipTutorial directly instead of being routed through
        // onClick.
        mTutorialOverlay.mSkipTextView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                skipTutorial();
            } 
        });
    }
    
    @Override
    public void onClick(View view) {
        // The overlay is shown first, which runs the first step through performClick, and only
        // then is the welcome screen faded out.
        if (view.getId() == R.id.tap_to_continue) {
            showTutorialOverlay();
            hideWelcomeLayout();
        } else if (view.getId() == R.id.skip) {
            skipTutorial();
        } else if (view == mTutorialOverlay) {
            // Dialer trace: taps at mCurrStep 0 to 4 show red light, green light, hide caller ID,
            // country code and balance; the tap at mCurrStep 5 finishes.
            if (mForWhichFragment == FOR_DIALER_FRAGMENT) {
                switch (mCurrStep) {
                case 0:
                    showForRedLight();
                    break;
                case 1:
                    showForGreenLight();
                    break;
                case 2:
                    showForHideCallID();
                    break;
                case 3:
                    showForCountryCode();
                    break;
                case 4:
                    showForBalance();
                    break;
                
                default:
                    finishTutorial();
                    break;
                }
            } else if (mForWhichFragment == FOR_PAYMENT) {
                GLog.i(TAG, "*** payment onclick switch FOR_PAYMENT *** ");
                switch (mCurrStep) {
                case 0:
                    GLog.i(TAG, "*** show payment return close!!!! *** ");
                    showForPaymentOptionsLayout();
                    break;
                case 1:
                    showForPaymentReturn();
                    break;
                
                default:
                    finishTutorial();
                    break;
                }
            } else if (mForWhichFragment == FOR_DIALER_TO_CONTACT) {
                GLog.i(TAG, "*** dialer to contact link onclick switch *** ");
                switch (mCurrStep) {
                case 0:
                    showForDialerToContact();
                    break;
                default:
                    finishTutorial();
                    break;
                }
            } else if (mForWhichFragment == FOR_PROSCENIUM) {
                switch (mCurrStep) {
                case 0:
                    showForProsceniumIcon();
                    break;
                case 1:
                    showForProscenium();
                    break;
                default:
                    finishTutorial();
                    break;
                }
            }
            // Runs after every overlay tap, including the finishing one, so a step whose view
            // lookup returns null still uses up its turn.
            mCurrStep++;
        }
    }

    private void showForRedLight() {
        // Forces the indicator into the disconnected state before highlighting it, whatever the
        // real connection state is.
        mDialerFragment.forceUpdateConnectStatus(false);
        final View view = mDialerFragment.getConnectedStatusView();
        if (view != null) {
            // Uses the two-string form: the second resource and the color literal go to the
            // overlay as infoStrRight and textColor1.
            showTutorialForView(view, 0, 1f, 1f, R.string.tutorial_connect_red_light, R.string.tutorial_connect_red_string, 0xFFF13A30  , true);
        }
    }
    
    private void showForGreenLight() {
        // Forces the connected state so the next highlight shows the other look of the same
        // indicator.
        mDialerFragment.forceUpdateConnectStatus(true);
        final View view = mDialerFragment.getConnectedStatusView();
        if (view != null) {
            showTutorialForView(view, 0, 1f, 1f, R.string.tutorial_connect_green_light, R.string.tutorial_connect_green_string, 0xFF4CD964  , true);
        }
    }
    
    private void showForHideCallID() {
        // Turns the hide-caller-ID toggle on before it is highlighted.
        mDialerFragment.forceToggleHideCallID(true);
        final View view = mDialerFragment.getHideCallerIDView();
        if (view != null) {
            showTutorialForView(view, 2, 1.2f, 1.2f, R.string.tutorial_hide_caller_id_string, true);
        }
    }
    
    private void showForPaymentOptionsLayout() {
        mTutorialOverlay.showTempBlackBackground();
        if (mChooseAmountFragment.getPaymentOptionsLayoutView() != null) {
            View view = mChooseAmountFragment.getPaymentOptionsLayoutView();
            // Calls the nine-argument form directly to pass an offset of -15; every other overload
            // fixes the offset at 0.
            showTutorialForView(view, 5,-15,  1.2f, 1.8f, R.string.tapping_this_bar, R.string.tutorial_proscenium_pronounced__string,
                    Color.WHITE, false);
        }
    }
    
    private void showForDialerToContact() {
        mTutorialOverlay.showTempBlackBackground();
        if (mDialerFragment.getContactTabView() != null) {
            View view = mDialerFragment.getContactTabView();
            // Highlights the contact tab; finishing this mode then switches MainActivity to
            // contacts.
            showTutorialForView(view, 6,0.8f, 0.8f, R.string.one_more_thing, true);
        }
    }
    
    private void showForPaymentReturn() {
        mTutorialOverlay.showTempBlackBackground();
        if (mChooseAmountFragment.getPaymentTopLeftView() != null) {
            View view = mChooseAmountFragment.getPaymentTopLeftView();
            // Highlights the payment screen's top-left view, the last payment step before finish.
            showTutorialForView(view, 4,0.8f, 0.8f, R.string.tap_payment_close, true);
        }
    }
    
    private void showForCountryCode() {
        final View view = mDialerFragment.getCountryCodeView();
        if (view != null) {
            showTutorialForView(view, 1, 0.8f, 0.8f, R.string.tutorial_selection_region_string, true);
        }
    }
    
    private void showForBalance() {
        final View view = mDialerFragment.getBalanceView();
        if (view != null) {
            // isCircle is false and the y scale of 1.5 exceeds the x scale of 1, so this highlight
            // is stretched vertically.
            showTutorialForView(view, 3, 1f,1.5f, R.string.tutorial_balance_string, false);
        }
    }
    
    private void showForProsceniumIcon() {
        final View view = mProsceniumLayout.getThreeLineIconView();
        if (view != null) {
            // Scales the highlight 2.7 times in both directions around the icon view.
            showTutorialForView(view, 3, 2.7f,2.7f, R.string.tutorial_proscenium_setting_icon_string, false);
        }
    }
    
    private void showForProscenium() {
        // The layout is opened first; the carousel highlight is posted for later.
        mProsceniumLayout.openLayout(false);
        mTutorialOverlay.showTempBlackBackground();
        // Give the layout time to open before highlighting the carousel
        Handler handler = new Handler(new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message arg0) {
                // The carousel view is looked up only when the message arrives, after the layout
                // has had time to open.
                View view = mProsceniumLayout.getKaruselViewForTutorial();
                if (view != null) {
                    // The offset is minus a fifth of the carousel's maximum circle size; for a 200
                    // px dimension that gives -40.
                    showTutorialForView(view, 1, -mActivity.getResources().getDimensionPixelSize(R.dimen.karusel_circle_view_max_size)/5 ,1.2f,1.4f, R.string.tutorial_proscenium__string, R.string.tutorial_proscenium_pronounced__string,Color.WHITE, false);
                }
                return true;
            }
        });
        // Handler(Callback) binds to the calling thread's looper, so the callback runs on the UI
        // thread that handled the click, 300 ms later.
        handler.sendEmptyMessageDelayed(0, 300);
    }

    private void skipTutorial() {
        // hideWelcomeLayout does nothing when no welcome screen was created, as in the payment,
        // contact and proscenium modes.
        hideWelcomeLayout();
        mIsInTutorial = false;
        showNavigationBar();
        // All three tutorial preferences are marked shown, so a skip from any mode covers every
        // tutorial.
        ApplicationSetting.setIsContactTutorialShowedPref(mActivity, true);
        ApplicationSetting.setIsPaymentTutorialShowedPreference(mActivity, true);
        ApplicationSetting.setIsTutorialShowedPreference(mActivity, true);
        Intent intent = new Intent(MelviTraApp.getInstance(), MainActivity.class);
        // The activity is started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MelviTraApp.getInstance().startActivity(intent);
    }
    
    /**
     * Unlike skipTutorial, writes no preferences; the dialer, payment and proscenium hosts get
     * their own finishTutorial call, while the contact hint switches tabs instead.
     */
    private void finishTutorial() {
        mIsInTutorial = false;
        showNavigationBar();
        mTutorialOverlay.setVisibility(View.GONE);
        if (mForWhichFragment == FOR_DIALER_FRAGMENT) {
            mDialerFragment.finishTutorial();
            // Ending the dialer tour opens the Payment activity as a new task.
            Intent intent = new Intent(MelviTraApp.getInstance(), Payment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MelviTraApp.getInstance().startActivity(intent);
        } else if (mForWhichFragment == FOR_PAYMENT) {
            mChooseAmountFragment.finishTutorial();
            mTutorialOverlay.showTempBlackBackground();
            Intent intent = new Intent(MelviTraApp.getInstance(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MelviTraApp.getInstance().startActivity(intent);
        } else if (mForWhichFragment == FOR_DIALER_TO_CONTACT) {
            // Relies on the static MainActivity.instance being set when the contact hint ends.
            MainActivity.instance.goToContacts();
        } else if (mForWhichFragment == FOR_PROSCENIUM) {
            mProsceniumLayout.finishTutorial();
        }
        else {
            // Reached only if mForWhichFragment held a value outside the four modes, which no
            // constructor assigns.
            GLog.i(TAG, "*** finishTutorial default case hit ***");
        }
    }
    
    /**
     * Returns mIsInTutorial, so it reports false while only the welcome screen is showing.
     */
    public boolean isInTutorialProcess() {
        return mIsInTutorial;
    }
    
    private void hideNavigationBar() {
        View decorView = mActivity.getWindow().getDecorView();
        // HIDE_NAVIGATION alone is cleared by the first touch; IMMERSIVE keeps the bars hidden
        // while the user taps through the steps.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
    }
    
    private void showNavigationBar() {
        View decorView = mActivity.getWindow().getDecorView();
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears all three flags set in hideNavigationBar.
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);
    }
    
    /**
     * Single-string form: delegates with offset 0 and -1 for both the second string and the color.
     */
    private void showTutorialForView(View view, int location, float x, float y, int infoStringRes, 
            boolean isCircle) {
        TutorialOverlay.activeLocationType = location;
        showTutorialForView(view, location, 0, x, y, infoStringRes, -1, -1, isCircle);
    }
    
    /**
     * Two-string form with a color; the offset is still fixed at 0.
     */
    private void showTutorialForView(View view, int location, float x, float y, int infoStringRes, int infoStrRight, int textColor1, 
            boolean isCircle) {
        TutorialOverlay.activeLocationType = location;
        showTutorialForView(view, location, 0, x, y, infoStringRes, infoStrRight, textColor1,isCircle);
    }
    
    /**
     * Records the location in the static TutorialOverlay.activeLocationType, then passes every
     * parameter to setHighlightView; both shorter overloads also set the field before calling this
     * one.
     */
    private void showTutorialForView(View view, int location, int offSet, float x, float y, int infoStringRes, int infoStrRight,
            int textColor1,boolean isCircle) {
        TutorialOverlay.activeLocationType = location;
        mTutorialOverlay.setHighlightView(view, location, offSet, x, y, infoStringRes, infoStrRight, textColor1, isCircle);
    }
    
    private void customReallyShortView() {
        if (mReallyShortView != null) {
            String originString = mActivity.getResources().getString(R.string.really_short_string);
            String highlightStr = mActivity.getResources().getString(R.string.highlight_in_really_short_string);
            SpannableStringBuilder resultBuilder = new SpannableStringBuilder();
            resultBuilder.append(originString);
            // If the original reads "It's really short" and the highlight is "really", indexOf
            // gives 5 and the spans cover characters 5 to 11; with no match the text stays plain.
            int highlightStart = originString.indexOf(highlightStr);
            if (highlightStart >= 0) {
                resultBuilder.setSpan(new ForegroundColorSpan(ThemeUtils.getCurrentAccentColor(mActivity)), highlightStart, 
                        highlightStart + highlightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Enlarges the matched text to 1.7 times the surrounding size, on top of the
                // accent color.
                resultBuilder.setSpan(new RelativeSizeSpan(1.7f), highlightStart, 
                        highlightStart + highlightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // BufferType.SPANNABLE keeps the color and size spans when the text is set.
            mReallyShortView.setText(resultBuilder, BufferType.SPANNABLE);
        }
    }
    
    private void customGetYouStartView() {
        if (mGetYouStartView != null) {
            String originString = mActivity.getResources().getString(R.string.get_you_start_string);
            String highlightStr = "^";
            SpannableStringBuilder resultBuilder = new SpannableStringBuilder();
            resultBuilder.append(originString);
            // indexOf returns the first caret only, and the span is one character long, so any
            // later caret keeps the default color.
            int highlightStart = originString.indexOf(highlightStr);
            if (highlightStart >= 0) {
                resultBuilder.setSpan(new ForegroundColorSpan(ThemeUtils.getCurrentAccentColor(mActivity)), highlightStart, 
                        highlightStart + highlightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mGetYouStartView.setText(resultBuilder, BufferType.SPANNABLE);
        }
    }
}

/*
 * Shows the amount-choice screen of the payment flow and hands the chosen amount to the host
 * activity. onCreateView inflates the layout and caches views from both the fragment and the host
 * activity (main_content, appbar_layout, the action bar). Clicking the add-balance button reads
 * the current option from ChooseAmountLayout, stores it in the static amountChoosen and passes it
 * to Payment.moveToPaymentPage. On onActivityCreated, if a stored preference says the payment
 * tutorial has not been shown, a TutorialController is created for this fragment after the next
 * global layout. finishTutorial drops that controller and sets the preference so later visits skip
 * it.
 */
package com.melvitra.voip.payment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melvitra.voip.R;
import com.melvitra.voip.TutorialController;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.utils.GLog;

import java.util.ArrayList;

public class ChooseAmountFragment extends Fragment{
    private static String TAG = "ChooseAmount";

    private Button mAddBalanceButton;

    /**
     * Static, so the value outlives this instance and is overwritten on each add-balance click; it
     * stays 0 until the first click.
     */
    public static float amountChoosen = 0;

    /**
     * Null until the deferred layout callback in showTutorialOverlayIfNeed runs, and null again
     * after finishTutorial; isInTutorialProcess reports false while it is null.
     */
    private TutorialController mTutorialController;

    /**
     * reference of main_content
     */
    public CoordinatorLayout paymentCoordinatorLayout;
    /**
     * reference of appbar_layout
     */
    public AppBarLayout paymentAppBarLayout;

    /**
     * action bar of the hosting activity
     */
    public ActionBar paymentActionBar;

    /**
     * Reused buffer for findViewsWithText; it is cleared at the start of every call to
     * getPaymentTopLeftView, so index 0 is the first match of the latest search.
     */
    final ArrayList<View> outViews = new ArrayList<View>();

    public LinearLayout paymentOptionsLayout;

    public ChooseAmountLayout mChooseAmountLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GLog.d(TAG, "onActivityCreated " + this);
        showTutorialOverlayIfNeed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GLog.i(TAG, "onResume hit! *** ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.payment_amount_choose_frag,
                container, false);
        // These two are looked up in the host activity, not in the inflated fragment view, so the
        // activity's own layout must already contain main_content and appbar_layout when this
        // runs.
        paymentCoordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.main_content);
        paymentAppBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar_layout);

        paymentOptionsLayout = (LinearLayout) view.findViewById(R.id.options_layout);
        mAddBalanceButton = (Button) view.findViewById(R.id.add_balance_button);

        mChooseAmountLayout= (ChooseAmountLayout)view.findViewById(R.id.choose_amount_layout);

        paymentActionBar = getActivity().getActionBar();
        Log.d(TAG, "onCreateView " + mChooseAmountLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAddBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks do nothing unless the host is a Payment activity.
                if (getActivity() instanceof Payment) {

                    // Reads the selection index the layout holds when the click happens; for
                    // example, index 1 gives 9.99.
                    amountChoosen = mChooseAmountLayout.getSelectionAmount();
                    GLog.i(TAG, "** add balance button hit -> amount >>: " + amountChoosen );

                    ((Payment) getActivity()).moveToPaymentPage(amountChoosen);
                }
            }
        });

    }

    public static ChooseAmountFragment newInstance() {
        ChooseAmountFragment fragment = new ChooseAmountFragment();

        return fragment;
    }


    public View getPaymentOptionsLayoutView() {
        return paymentOptionsLayout;
    }

    public  View getPaymentTopLeftView() {
        // Clearing first ensures index 0 is a match from this search, not a leftover from an
        // earlier call.
        outViews.clear();
        // Flag 2 is View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION, so toolbar children are matched on
        // their content description, not on displayed text.
        getActivity().findViewById(R.id.toolbar).findViewsWithText(outViews, "up", 2);
        // With no match the list is empty and get(0) throws IndexOutOfBoundsException.
        return outViews.get(0);
    }

    public void showTutorialOverlayIfNeed() {
        GLog.i(TAG, "** show tutorial top hit! * payment tutorial boolean -> "
                + ApplicationSetting.getIsPaymentTutorialShowedPreference(getContext()));

        // A false preference means the tutorial has not been completed yet.
        if (!ApplicationSetting.getIsPaymentTutorialShowedPreference(getContext())) {

            final ViewGroup layout = (ViewGroup) getActivity().findViewById(R.id.main_content);
            ViewTreeObserver vto = layout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first callback, so each call creates at
                    // most one controller, and only after main_content has been laid out.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mTutorialController = new TutorialController(ChooseAmountFragment.this);
                }
            });
        }
    }

    public boolean isInTutorialProcess() {
        return mTutorialController != null && mTutorialController.isInTutorialProcess();
    }

    public void finishTutorial() {
        mTutorialController = null;
        // Persisting true makes showTutorialOverlayIfNeed skip the overlay on later creations.
        ApplicationSetting.setIsPaymentTutorialShowedPreference(getContext(), true);
    }


}

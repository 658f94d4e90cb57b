/*
 * Shows the signed-in user's own account screen: name, phone number, email, and rows that open the
 * profile, account updates, settings, payment and logout. When the view is built it opens a Realm
 * instance, loads the user's own contact record and listens to it, so edits in the local database
 * refresh the screen. The record's listeners and the Realm are released together in onDestroyView.
 * When hosted by MainActivity it works with that activity's ProsceniumLayout: it registers as the
 * layout's change listener while shown, removes itself while hidden, and animates a top spacer's
 * height to follow the layout opening and closing. If the stored name is missing or still the
 * placeholder "My Name", a visible fragment offers a profile setup dialog unless the user opted
 * out.
 */
package com.melvitra.voip.settings;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.ProsceniumLayout;
import com.melvitra.voip.R;
import com.melvitra.voip.contact.ContactDetailActivity;
import com.melvitra.voip.contact.ContactInfo;
import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.contact.SelectionPopupWindow;
import com.melvitra.voip.db.contact.ContactData;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.payment.Payment;
import com.melvitra.voip.registration.UpdateAccountActivity;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PhoneNumberUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;

public class MyAccountFragment extends Fragment implements View.OnClickListener,
        MainActivity.MenuItemListener, ProsceniumLayout.onProsceniumLayoutChangedListener, MainActivity.OnFragmentSwapListener {
    private static final String TAG = "MyAccountFragment";
    /**
     * Values stored in mScrollDirection by updateTabBarWhenScroll once a scroll delta passes its
     * threshold.
     */
    private static final int SCROLL_DOWN = 0;
    private static final int SCROLL_UP = 1;

    /**
     * -1 means no direction recorded yet, so the first qualifying scroll always counts as a
     * change; onFragmentShowing resets it to -1.
     */
    private int mScrollDirection = -1;

    private NestedScrollView mScrollView;
    private TextView mTopView;
    private TextView mMyAccountName;
    private TextView mLogoutView;
    private MyAccountItemLayout mMyContactItem;
    private MyAccountItemLayout mPhoneNumberItem;
    private MyAccountItemLayout mEmailItem;
    private MyAccountItemLayout mSecurityItem;
    private MyAccountItemLayout mSettingItem;
    private MyAccountItemLayout mBalanceItem;

    /**
     * Opened in onCreateView and closed in onDestroyView; mContactDataObj is read through this
     * instance and stays usable only while it is open.
     */
    protected Realm mRealm;
    protected ProsceniumLayout mProsceniumLayout;
    /**
     * The user's own contact record as returned by LocalContactManager; it may be null, and every
     * user checks for that.
     */
    ContactData mContactDataObj;
    /**
     * Rebuilt from mContactDataObj on each refresh, with the previous value passed back in; also
     * supplies the photo shown in the proscenium layout.
     */
    ContactInfo mMeContact;

    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu is set up here only if this fragment is the visible page at creation; otherwise
        // onMenuItemSetup does it later.
        if (getUserVisibleHint()) {
            updateMenuItem();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);

        mScrollView = (NestedScrollView) view;
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling the list collapses an open proscenium layout, except while the layout
                // is in its own scroll, so a drag on it is not cut short.
                if (mProsceniumLayout != null && mProsceniumLayout.isLayoutOpen() && !mProsceniumLayout.isInScroll()) {

                    mProsceniumLayout.closeLayout();
                }
                // Passes the change since the last event, e.g. scrollY 140 and oldScrollY 120 give
                // +20.
                updateTabBarWhenScroll(scrollY - oldScrollY);
            }
        });

        mTopView = (TextView) view.findViewById(R.id.top_view);

        mMyAccountName = (TextView) view.findViewById(R.id.my_account_name);

        mMyContactItem = (MyAccountItemLayout) view.findViewById(R.id.item_my_contact);
        mMyContactItem.setOnClickListener(this);

        mPhoneNumberItem = (MyAccountItemLayout) view.findViewById(R.id.item_phone_number);
        mPhoneNumberItem.setOnClickListener(this);

        mEmailItem = (MyAccountItemLayout) view.findViewById(R.id.item_email);
        mEmailItem.setOnClickListener(this);

        mSettingItem = (MyAccountItemLayout) view.findViewById(R.id.item_setting);
        // The settings row shows the update icon only while the LocalPreferences.UPDATE_APP flag
        // is set when the view is built.
        if (LocalPreferences.UPDATE_APP) {
            mSettingItem.setUpdateIconImage();
        }
        mSettingItem.setOnClickListener(this);

        mBalanceItem = (MyAccountItemLayout) view.findViewById(R.id.item_balance);
        mBalanceItem.setOnClickListener(this);

        mLogoutView = (TextView) view.findViewById(R.id.logout);
        mLogoutView.setOnClickListener(this);

        // The Realm must be opened before retrieveDataFromLocalDataBase, which queries it for the
        // user's contact.
        mRealm = io.realm.Realm.getDefaultInstance();
        retrieveDataFromLocalDataBase();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GLog.d(TAG, "onActivityCreated " + this);
        // mProsceniumLayout is only set when the host is MainActivity; otherwise it stays null and
        // all proscenium-related calls are skipped.
        if (getActivity() instanceof MainActivity) {
            mProsceniumLayout = ((MainActivity) getActivity()).getProsceniumLayout();
            if (getUserVisibleHint() && mProsceniumLayout != null) {
                setListeners();
                mTopView.setHeight(0);
            }
        }
        // During onCreateView mProsceniumLayout was still null, so the first refresh could not
        // push the photo; this pushes it now that the layout is known.
        updatePhoto();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed and the record dropped before the Realm closes, because the record
        // belongs to that Realm.
        if (mContactDataObj != null) {
            mContactDataObj.removeAllChangeListeners();
            mContactDataObj = null;
        }
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    /**
     * Builds a profile setup dialog from a custom view with the message and a "do not show again"
     * checkbox, sized to 70% of the screen width (a 1080-pixel-wide screen gives 756).
     */
    public void showProfileAlertDialog(String message, Activity activity) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.profile_alert_field_layout,
                null,
                false);

        CheckBox doNotShowAgainChkbox = (CheckBox) view.findViewById(R.id.myCheckBox);
        doNotShowAgainChkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only checking the box writes the preference; unchecking it again does not turn
                // the alert back on.
                if (isChecked) {
                    GLog.i(TAG, "pjsip: isChecked ??? -> " + isChecked);
                    LocalPreferences.setShowProfileSettingAlertBoolean(activity.getApplicationContext(), false);
                }
            }
        });

        TextView lblMessage = (TextView) view.findViewById(R.id.profile_text);
        lblMessage.setText(message);

        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.70);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Setup Your Profile")
                .setView(view)
                .setPositiveButton("Setup", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        dialogInterface.dismiss();
                        // "Setup" opens the user's own contact details through
                        // startMyProfileActivity, which needs mContactDataObj to be set.
                        startMyProfileActivity(activity);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog alert = builder.create();


        // The window is given the computed width with height wrapping its content.
        alert.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        alert.show();
    }


    /**
     * Looks up the user's own contact in the open Realm; if none is found, nothing is filled in
     * and no listener is added. The listener refreshes with 0, so a database change only shows the
     * profile dialog while the user-visible hint is true.
     */
    protected void retrieveDataFromLocalDataBase() {

        mContactDataObj = LocalContactManager.getInstance().getMyContactForCurrAccount(mRealm);
        if (mContactDataObj != null) {
            mContactDataObj.addChangeListener(new RealmChangeListener<RealmModel>() {
                @Override
                public void onChange(RealmModel element) {
                    Log.d(TAG, "Data changes in local database");
                    updateMyContactInfo(0);
                }
            });
            updateMyContactInfo(0);
        }
    }

    /**
     * Records a direction only when the delta passes 16 pixels either way: +20 sets SCROLL_DOWN,
     * -20 sets SCROLL_UP, and +5 keeps the previous value. It returns early when the direction is
     * unchanged.
     */
    private void updateTabBarWhenScroll(int scrollY) {

        if (getActivity() instanceof MainActivity) {
            int lastDirection = mScrollDirection;

            if (scrollY > 16) {

                mScrollDirection = SCROLL_DOWN;
            } else if (scrollY < -16) {

                mScrollDirection = SCROLL_UP;
            }

            if (lastDirection == mScrollDirection) {
                return;
            }


        }

    }

    /**
     * onFragmentShowing is 1 when called from onFragmentShowing, which lets the profile dialog
     * appear even when the user-visible hint is false; other callers pass 0. The record must still
     * be valid, since a deleted or detached record skips the whole refresh.
     */
    private void updateMyContactInfo(int onFragmentShowing) {
        if (mContactDataObj != null && mContactDataObj.isValid()) {
            mMeContact = LocalContactManager.getInstance().setMyProfileContactInfo(mContactDataObj, mMeContact);

            if (mMeContact != null) {

                ContactInfo.NameInfo nameInfo = mMeContact.getNameInfo();

                // Stays empty when nameInfo is null, so neither of the first two branches matches
                // and the third one handles a missing name.
                String nameInfoTrim = "";

                if (nameInfo != null) {

                    nameInfoTrim = nameInfo.getFullName().trim();
                }

                // The placeholder name "My Name" is never written into the name view; instead the
                // user may be asked to set up the profile.
                if (mMyAccountName != null && nameInfoTrim.equals("My Name")) {

                    GLog.i(TAG, "pjsip: name info value and length? -> " + nameInfo.getFullName() + " : length is -> " + nameInfo.getFullName().trim().length());
                    GLog.i(TAG, "pjsip: name info equal to My Name!!! Woah!!! -> " + nameInfo.getFullName());

                    if (getUserVisibleHint() || onFragmentShowing == 1) {
                        // Uses getActivity(), so this path needs the fragment attached to an
                        // activity.
                        if (LocalPreferences.getShowProfileSettingAlertBoolean(getActivity().getApplicationContext())) {

                            GLog.i(TAG, "pjsip: profile alert enabled!");
                            showProfileAlertDialog(getString(R.string.setup_your_profile), getActivity());
                        } else {

                            GLog.i(TAG, "pjsip: profile alert disabled!");
                        }
                    }


                } else if (nameInfo != null && mMyAccountName != null && !nameInfo.getFullName().trim().equals("My Name")) {

                    GLog.i(TAG, "pjsip: name info not null!!!! -> " + nameInfo.getFullName());

                    mMyAccountName.setText(nameInfo.getFullName());
                } else if (nameInfo == null && mMyAccountName != null) {

                    if (getUserVisibleHint() || onFragmentShowing == 1) {
                        if (LocalPreferences.getShowProfileSettingAlertBoolean(getActivity().getApplicationContext())) {

                            showProfileAlertDialog(getString(R.string.setup_your_profile), getActivity());
                        }
                    }


                }

                // The static ApiUserData.PHONE counts as missing when it is empty or holds the
                // literal text "null".
                if (!TextUtils.isEmpty(ApiUserData.PHONE) && !ApiUserData.PHONE.equals("null")) {

                    String phoneNumberFormatted = PhoneNumberUtils.formatPhoneNumber(ApiUserData.PHONE);

                    if (!TextUtils.isEmpty(phoneNumberFormatted)) {
                        // A formatted number without a leading plus sign gets one; an empty result
                        // is shown as it is.
                        if (!phoneNumberFormatted.startsWith("+")) {

                            phoneNumberFormatted = "+" + phoneNumberFormatted;
                        }
                    }

                    mPhoneNumberItem.setContentText(phoneNumberFormatted);
                } else {

                    mPhoneNumberItem.setContentText(getString(R.string.no_phone_number));
                }
                // The email uses the same rules as the phone: empty or the literal "null" shows
                // the no-email text.
                if (!TextUtils.isEmpty(ApiUserData.EMAIL) && !ApiUserData.EMAIL.equals("null")) {

                    mEmailItem.setContentText(ApiUserData.EMAIL);
                } else {

                    mEmailItem.setContentText(getString(R.string.no_email_address));
                }

                // The photo is refreshed after every successful data refresh, so a changed picture
                // in the database reaches the proscenium layout.
                updatePhoto();
            }
        }
    }

    private void updatePhoto() {

        if (mProsceniumLayout != null) {

            mProsceniumLayout.setPhoto(mMeContact);
        }
    }

    @Override
    public void onClick(View view) {
        // The phone and email rows both open UpdateAccountActivity, differing only in the
        // update_type extra.
        switch (view.getId()) {
            case R.id.item_my_contact:
                startMyProfileActivity(getActivity());
                break;
            case R.id.item_phone_number:
                Intent updatePhoneIntent = new Intent(getContext(), UpdateAccountActivity.class);
                updatePhoneIntent.putExtra("update_type", "new_phone_number");
                startActivity(updatePhoneIntent);
                break;
            case R.id.item_email:
                Intent updateEmailIntent = new Intent(getContext(), UpdateAccountActivity.class);
                updateEmailIntent.putExtra("update_type", "change_email");
                startActivity(updateEmailIntent);
                break;
            case R.id.item_setting:
                startSettingActivity();
                break;
            case R.id.item_balance:
                startBalanceActivity();
                break;
            case R.id.logout:
                logoutClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the value held in search to the host's updateMenuItems; nothing happens when the host
     * is not MainActivity.
     */
    private void updateMenuItem() {
        int search = 16;

        if (getActivity() instanceof MainActivity) {

            int menuItem = search;
            ((MainActivity)getActivity()).updateMenuItems(menuItem);
        }
    }

    private void startBalanceActivity() {
        Intent intent = new Intent(getContext(), Payment.class);
        startActivity(intent);
    }

    /**
     * Shows a selection popup at the bottom of the fragment's root view with offsets -1 and 2; the
     * listener ignores the position, so any selection logs the user out.
     */
    private void logoutClicked() {
        int offsetX = -1;
        int offsetY = 2;
        SelectionPopupWindow popupWindow = new SelectionPopupWindow(getContext(), new SelectionPopupWindow.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int position) {
                MelviTraApp.getInstance().logoutApplication();
            }
        }, offsetX, offsetY);
        popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens SettingsActivity with ARG_INTENT 100, as a new task.
     */
    private void startSettingActivity() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ARG_INTENT", 100);
        startActivity(intent);
    }

    @Override
    public void onMenuItemSetup(Menu menu) {
        updateMenuItem();
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {

    }

    @Override
    public boolean onSearchViewQueryTextChange(String text) {
        return false;
    }

    /**
     * The "Height" property drives TextView.setHeight, growing the top spacer from its current
     * height to the layout's maximum scroll distance over 250 ms, so the list content moves down
     * below the opened layout.
     */
    @Override
    public void notifyProsceniumLayoutOpen() {
        if (mProsceniumLayout != null && mScrollView != null) {
            ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(mTopView, "Height", mTopView.getHeight(), mProsceniumLayout.getMaxScrollDistance());
            scrollAnimator.setDuration(250);
            scrollAnimator.start();
        }
    }

    @Override
    public void notifyProsceniumLayoutClose() {
        if (mProsceniumLayout != null && mScrollView != null) {
            // Shrinks the spacer back to zero over the same 250 ms.
            ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(mTopView, "Height", mTopView.getHeight(), 0);
            scrollAnimator.setDuration(250);
            scrollAnimator.start();
        }
    }

    @Override
    public void onFragmentShowing() {

        GLog.i(TAG, "pjsip: onFragmentShowing hit!!!");
        updateMyContactInfo(1);
        setListeners();
        if (mTopView != null) {
            mTopView.setHeight(0);
        }
        mScrollDirection = -1;
    }

    @Override
    public void onFragmentHiding() {
        removeListeners();
    }

    /**
     * Besides registering this fragment as the change listener, it asks the layout to show the
     * my-profile content.
     */
    protected void setListeners() {
        GLog.d(TAG, "setListeners " + mProsceniumLayout + " " + this);
        if (mProsceniumLayout != null) {
            mProsceniumLayout.setLayoutChangeListener(this);
            mProsceniumLayout.showContentForMyProfile();
        }
    }

    protected void removeListeners() {
        if (mProsceniumLayout != null) {
            mProsceniumLayout.removeLayoutChangeListener(this);
        }
    }

    /**
     * Starts ContactDetailActivity in my-profile mode, reading the record from the local database
     * by its contact id; only logs an error when no record was loaded.
     */
    protected void startMyProfileActivity(Activity activity) {
        if (mContactDataObj == null) {
            Log.e(TAG, "My profile is not found on local database.");
        } else {
            Intent intent = new Intent(activity, ContactDetailActivity.class);
            intent.putExtra("contact_id", mContactDataObj.getContactId());
            intent.putExtra("is_from_local_db", true);
            intent.putExtra("is_my_profile", true);
            getContext().startActivity(intent);
        }
    }

    private void startSecuritySettingActivity() {
        // Opens SettingsActivity with ARG_INTENT 1000, as a new task.
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ARG_INTENT", 1000);
        startActivity(intent);
    }
}

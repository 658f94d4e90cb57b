/*
 * Shows a full-width popup for a phone number, offering to create a new contact with it or add it
 * to an existing one. The constructor stores the context and number, then inflates the themed
 * layout and wires both options. showAtLocation places the popup and then dims the window behind
 * it. A click on either option launches the matching contact screen with the number as the
 * "phone_number" extra, then dismisses the popup.
 */
package com.melvitra.voip.contact;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvitra.voip.CircleImageView;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PhoneNumberUtils;
import com.melvitra.voip.utils.ThemeUtils;

public class AddContactPopupWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "AddContactPopupWindow";

    private Context mContext;
    /**
     * Kept raw: it is formatted only for the number label, while both launched screens receive it
     * unchanged.
     */
    private String mPhoneNumber;

    private CircleImageView mPhotoView;
    private TextView mPhoneNumberView;
    private TextView mCreateContactView;
    private TextView mAddToContactView;

    public AddContactPopupWindow(Context context, String phoneNumber) {
        super(context);
        mContext = context;
        mPhoneNumber = phoneNumber;
        init();
    }

    private void init() {
        View contentView = ThemeUtils.getInflaterWithTheme(mContext).inflate(R.layout.add_contact_popup,
                null);
        setContentView(contentView);
        setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.Animation_DropDownWindowAnimation);
        // Clears any background first. On Lollipop and later the popup stays without one, while
        // older releases get a transparent drawable plus outside-touchable so touches outside the
        // window are handled by the popup.
        setBackgroundDrawable(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setOutsideTouchable(true);
        }
        // init views
        mPhotoView = (CircleImageView) contentView.findViewById(R.id.photo);
        mPhotoView.setStyle(4);
        mPhotoView.setBackgroundColor(mContext.getResources().getColor(R.color.dark_theme_white_fragment_color_accent));
        mPhoneNumberView = (TextView) contentView.findViewById(R.id.phone_number);
        mPhoneNumberView.setText(PhoneNumberUtils.formatPhoneNumber(mPhoneNumber));
        mCreateContactView = (TextView) contentView.findViewById(R.id.create_new_contact);
        mAddToContactView = (TextView) contentView.findViewById(R.id.add_to_exist_contact);
        mCreateContactView.setOnClickListener(this);
        mAddToContactView.setOnClickListener(this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The caller's y is replaced by the navigation bar height, while gravity and x pass
        // through unchanged. Dimming must follow super.showAtLocation, because the popup's window
        // and its chain of view parents only exist once it is shown.
        super.showAtLocation(parent, gravity, x, mContext.getResources().getDimensionPixelSize(R.dimen
                .navigation_bar_height));
        dimBackground();
    }

    /**
     * 背景变暗效果
     */
    private void dimBackground() {
        // Walks up from the content view to the top view of the popup's own window, the one whose
        // parent is the window root, since that view holds the WindowManager.LayoutParams that
        // updateViewLayout accepts. Any failure in the walk or the update is only logged, and the
        // popup then shows without dimming.
        try {
            View container = getContentView();
            while (container != null) {
                final ViewParent parent = container.getParent();
                if (parent.getClass().getName().contains("ViewRoot") || parent.getClass().getName().contains("ViewRootImpl")) {
                    break;
                }
                container = (View) container.getParent();
            }

            if (container != null) {
                GLog.d(TAG, "dimBackground " + container);
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                // Adds the dim flag and keeps the popup focusable, so it stays modal.
                p.flags = (p.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // The dim amount runs from 0, no darkening, to 1, fully black. At 0.6 the content
                // behind is darkened well past halfway.
                p.dimAmount = 0.6f;
                wm.updateViewLayout(container, p);
            }
        } catch (Exception ex) {
            Log.d(TAG, "dimBackground exception: -> ex : " + ex.getMessage() + " : " + ex.getCause());
        }
    }

    @Override
    public void onClick(View v) {
        GLog.d(TAG, "onClick " + v);
        switch (v.getId()) {
            case R.id.create_new_contact:
                startAddContactActivity();
                break;
            case R.id.add_to_exist_contact:
                startSelectContactActivity();
                break;
            default:
                break;
        }
        // Runs after every click that reaches this listener, so the popup closes whether or not a
        // screen was started.
        dismiss();
    }

    private void startAddContactActivity() {
        Intent intent = new Intent(mContext, AddAndEditContactActivity.class);
        intent.putExtra("phone_number", mPhoneNumber);
        mContext.startActivity(intent);
    }

    private void startSelectContactActivity() {
        Intent intent = new Intent(mContext, SelectContactActivity.class);
        intent.putExtra("is_select_favorite", false);
        intent.putExtra("phone_number", mPhoneNumber);
        // Only an Activity can start a screen for a result, so with any other context nothing is
        // launched (the popup still dismisses). The result returns to that Activity's
        // onActivityResult under this request code.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, 12345);
        }
    }
}

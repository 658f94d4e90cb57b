/*
 * Shows a popup listing a contact's phone entries with checkboxes so the user can mark which of
 * them become favorites, or which stop being favorites. init builds the list from the contact,
 * binds it to a RecyclerView adapter and routes every click (row, checkbox, check-all, cancel,
 * confirm) to onClick. Each checkbox toggle is written straight into the shared entry objects'
 * mIsFavorite flag, and the favorite count is recomputed from those flags. Confirm marks the
 * contact starred or unstarred and saves it on a background thread. showAtLocation also dims the
 * screen behind the popup.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ThemeUtils;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * show favorite list for each contact
 */
public class FavoritePopupWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "FavoritePopupWindow";
    /**
     * Upper limit on favorite entries per contact in add mode; checking one more box at this count
     * is undone.
     */
    private static final int MAX_SELECTION_AMOUNT = 30;

    /**
     * The mode decides which entries are listed, the header texts, and whether a checked box means
     * favorite (add) or not favorite (remove).
     */
    public static final int MODE_ADD_FAVORITE = 0;
    public static final int MODE_REMOVE_FAVORITE = 1;
    private RecyclerView mFavoriteRecyclerView;
    private RecyclerViewAdapter mFavoriteViewAdapter;
    private TextView mCancelView;
    private TextView mConfirmView;
    private CheckBox mCheckAllBox;
    private TextView mTitleView;
    private TextView mSubTitleView;
    /**
     * Read by init, the adapter and every click handler, so it sets the popup's behaviour from
     * construction onward.
     */
    private int mMode = MODE_ADD_FAVORITE;
    private Context mContext;
    /**
     * Holds the phone entries listed in the popup. Emails are not offered: both callers open it
     * by phone count and a favorite card binds only a phone.
     */
    private ArrayList<ContactInfo.BaseInfo> mPhoneEmailList;
    /**
     * Number of phone and email entries of the whole contact whose mIsFavorite is 1, not only of
     * the listed ones; it is recomputed by updateCurrFavoriteItemCount rather than adjusted by
     * increments.
     */
    private int mCurrentFavoriteCount;

    private ContactInfo mContactInfo;

    public FavoritePopupWindow(Context context, @NonNull ContactInfo contactInfo) {
        super(context);
        mContext = context;
        mContactInfo = contactInfo;
        init();
    }

    /**
     * The entry list must be built before the adapter is created, and the adapter must exist
     * before setRecyclerViewMaxHeight, which is skipped while the adapter is null. The count is
     * taken last so the confirm and limit checks start from the contact's stored flags.
     */
    private void init() {
        getPhoneEmailList();

        View view = ThemeUtils.getDarkThemeInflater(mContext).inflate(R.layout.content_favorite_popup, null);
        mFavoriteRecyclerView = (RecyclerView) view.findViewById(R.id.favorite_selections);
        mFavoriteViewAdapter = new RecyclerViewAdapter(mPhoneEmailList, this);

        mFavoriteRecyclerView.setAdapter(mFavoriteViewAdapter);

        // Below Lollipop the null background is replaced by a transparent one and outside touches
        // are enabled, since older popup windows handle outside touches only when a background is
        // set.
        setBackgroundDrawable(null);
        setRecyclerViewMaxHeight();
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.Animation_DropDownWindowAnimation);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundDrawable(new ColorDrawable(0));
            setOutsideTouchable(true);
        }

        mCancelView = (TextView) view.findViewById(R.id.cancel);
        mConfirmView = (TextView) view.findViewById(R.id.confirm);
        mTitleView = (TextView) view.findViewById(R.id.favorite_popup_title);
        mSubTitleView = (TextView) view.findViewById(R.id.favorite_popup_sub_title);
        mCheckAllBox = (CheckBox) view.findViewById(R.id.check_all);

        // Remove mode also shows the check-all box and sends its clicks to onClick.
        if (mMode == MODE_ADD_FAVORITE) {
            mTitleView.setText(R.string.select);
            mSubTitleView.setText(R.string.add_to_favorite);
        } else {
            mTitleView.setText(R.string.select_number);
            mSubTitleView.setText(R.string.un_favorite);
            mCheckAllBox.setVisibility(View.VISIBLE);
            mCheckAllBox.setOnClickListener(this);
        }

        mCancelView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);

        updateCurrFavoriteItemCount();
    }

    /**
     * In add mode every phone is listed; in remove mode only phones already flagged favorite. A
     * contact without a phone list gives an empty list, not null, so the adapter shows no rows.
     */
    private void getPhoneEmailList() {
        mPhoneEmailList = new ArrayList<>();
        if (mContactInfo.getPhoneList() != null) {
            for (ContactInfo.PhoneInfo phoneInfo : mContactInfo.getPhoneList()) {
                if ((mMode == MODE_ADD_FAVORITE) || (mMode == MODE_REMOVE_FAVORITE && phoneInfo.mIsFavorite == 1)) {
                    mPhoneEmailList.add(phoneInfo);
                } else {
                    continue;
                }
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dimming runs after the popup is shown because its window and root view exist only from
        // then on.
        super.showAtLocation(parent, gravity, x, y);
        dimBackground();
    }

    private void dimBackground() {
        // Walks up from the content view to the view whose parent is the window root; that view's
        // layout params are the popup window's own WindowManager params. Any exception, including
        // a view with no parent on the way, is logged, and the popup then stays undimmed.
        try {
            View container = getContentView();
            while (container != null &&
                    !container.getParent().getClass().getName().contains("ViewRoot") &&
                    !container.getParent().getClass().getName().contains("ViewRootImpl")) {
                container = (View) container.getParent();
            }

            if (container != null) {
                GLog.d(TAG, "dimBackground " + container);

                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();

                // Adds the dim flag to the existing window flags and makes the popup focusable, so
                // it stays modal: outside taps reach it (and dismiss it) instead of the screen below.
                layoutParams.flags = (layoutParams.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.dimAmount = 0.6f;
                wm.updateViewLayout(container, layoutParams);
            }
        } catch (Exception ex) {
            Log.d(TAG, "dimBackground exception: -> ex : " + ex.getMessage() + " : " + ex.getCause());
        }
    }

    @Override
    public void onClick(View view) {
        GLog.d(TAG, "onClick " + view);
        switch (view.getId()) {
            case R.id.check_box:
                // The tag is the row's ViewHolder, set in its constructor; the check skips clicks
                // that have no holder to update.
                if (view instanceof CheckBox && view.getTag() != null) {
                    checkBoxClicked(view);
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                // The popup closes only when the mode's confirm handler returns true.
                if (confirmClicked(view)) {
                    dismiss();
                }
                break;
            case R.id.check_all:
                checkAll();
                break;
            default:
                break;
        }
    }

    private void checkBoxClicked(View view) {
        if (mMode == MODE_ADD_FAVORITE) {
            checkBoxClickedInAddMode(view);
        } else {
            checkBoxClickedInRemoveMode(view);
        }
    }

    /**
     * The checkbox state is written into the entry's own mIsFavorite flag, so the entry objects
     * serve as the selection. With 30 entries already favorite, checking a 31st box unchecks it
     * again and turns the subtitle yellow as a warning; any accepted toggle clears that colour.
     */
    private void checkBoxClickedInAddMode(View view) {
        RecyclerViewAdapter.ViewHolder viewHolder = (RecyclerViewAdapter.ViewHolder) view.getTag();
        CheckBox checkBox = (CheckBox) view;
        GLog.d(TAG, "onClick checkBoxClickedInAddMode checkbox " + checkBox.isChecked());
        if (checkBox.isChecked() && mCurrentFavoriteCount == MAX_SELECTION_AMOUNT) {
            checkBox.setChecked(!checkBox.isChecked());
            mSubTitleView.setBackgroundColor(Color.YELLOW);
            return;
        } else {
            mSubTitleView.setBackgroundColor(Color.TRANSPARENT);
            if (viewHolder.baseInfo instanceof ContactInfo.PhoneInfo) {
                ContactInfo.PhoneInfo phoneInfo = (ContactInfo.PhoneInfo) viewHolder.baseInfo;
                if (checkBox.isChecked()) {
                    phoneInfo.mIsFavorite = 1; // TODO: need defined a new field mIsChecked
                } else {
                    phoneInfo.mIsFavorite = 0;
                }
            } else if (viewHolder.baseInfo instanceof ContactInfo.EmailInfo) {
                ContactInfo.EmailInfo emailInfo = (ContactInfo.EmailInfo) viewHolder.baseInfo;
                if (checkBox.isChecked()) {
                    emailInfo.mIsFavorite = 1; // TODO: need defined a new field mIsChecked
                } else {
                    emailInfo.mIsFavorite = 0;
                }
            }
            // Recounting after each accepted toggle keeps the limit check correct: unchecking one
            // of 30 gives 29, so the next check is allowed.
            updateCurrFavoriteItemCount();
        }
    }

    /**
     * The flags are inverted here: a checked box means the entry stops being a favorite. No limit
     * is enforced and the count is recomputed only at confirm.
     */
    private void checkBoxClickedInRemoveMode(View view) {
        RecyclerViewAdapter.ViewHolder viewHolder = (RecyclerViewAdapter.ViewHolder) view.getTag();
        CheckBox checkBox = (CheckBox) view;
        GLog.d(TAG, "onClick checkBoxClickedInRemoveMode checkbox " + checkBox.isChecked());
        if (viewHolder.baseInfo instanceof ContactInfo.PhoneInfo) {
            ContactInfo.PhoneInfo phoneInfo = (ContactInfo.PhoneInfo) viewHolder.baseInfo;
            if (checkBox.isChecked()) {
                phoneInfo.mIsFavorite = 0; // TODO: need defined a new field mIsChecked
            } else {
                phoneInfo.mIsFavorite = 1;
            }
        } else if (viewHolder.baseInfo instanceof ContactInfo.EmailInfo) {
            ContactInfo.EmailInfo emailInfo = (ContactInfo.EmailInfo) viewHolder.baseInfo;
            if (checkBox.isChecked()) {
                emailInfo.mIsFavorite = 0; // TODO: need defined a new field mIsChecked
            } else {
                emailInfo.mIsFavorite = 1;
            }
        }
    }

    private void checkAll() {
        // A checked check-all box sets every phone and email of the contact to 0 (not favorite),
        // an unchecked one sets every entry to 1; the list is then redrawn from the new flags.
        int checkAllIsFavorite = mCheckAllBox.isChecked() ? 0 : 1;
        if (mContactInfo.getPhoneList() != null) {
            for (ContactInfo.PhoneInfo phoneInfo : mContactInfo.getPhoneList()) {
                phoneInfo.mIsFavorite = checkAllIsFavorite;
            }
        }
        if (mContactInfo.getEmailList() != null) {
            for (ContactInfo.EmailInfo emailInfo : mContactInfo.getEmailList()) {
                emailInfo.mIsFavorite = checkAllIsFavorite;
            }
        }
        if (mFavoriteViewAdapter != null) {
            mFavoriteViewAdapter.notifyDataSetChanged();
        }
    }

    private boolean confirmClicked(View view) {
        return mMode == MODE_ADD_FAVORITE ? confirmClickedInAddMode(view) : confirmClickedInRemoveMode(view);
    }

    /**
     * With no favorite entry the subtitle turns yellow and the popup stays open; otherwise the
     * contact is starred, saved, and the popup closes.
     */
    private boolean confirmClickedInAddMode(View view) { // return whether need dismiss
        if (mCurrentFavoriteCount == 0) {
            mSubTitleView.setBackgroundColor(Color.YELLOW);
            return false;
        } else {
            mContactInfo.mStarred = GlobalContactManager.STARRED;
            updateContactStarStatus();
            return true;
        }
    }

    private boolean confirmClickedInRemoveMode(View view) { // return whether need dismiss
        // The contact becomes unstarred only when no entry remains favorite, e.g. unchecking both
        // of two favorites gives a count of 0. The save runs in every case so entry flag changes
        // are stored too.
        updateCurrFavoriteItemCount();
        if (mCurrentFavoriteCount == 0) {
            mContactInfo.mStarred = GlobalContactManager.NO_STARRED;
        }
        updateContactStarStatus();
        return true;
    }

    /**
     * The save runs off the UI thread on a Realm instance opened and closed inside that thread,
     * because a Realm instance may be used only on the thread that opened it.
     */
    private void updateContactStarStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                LocalContactManager.getInstance().updateFavoriteItems(realm, mContactInfo);
                realm.close();
            }
        }).start();
    }

    /**
     * Counts phones and emails together; a null contact or null list adds nothing, so the count is
     * 0.
     */
    private void updateCurrFavoriteItemCount() {
        mCurrentFavoriteCount = 0;
        if (mContactInfo != null) {
            if (mContactInfo.getPhoneList() != null) {
                for (ContactInfo.PhoneInfo phoneInfo : mContactInfo.getPhoneList()) {
                    if (phoneInfo.mIsFavorite == 1) mCurrentFavoriteCount++;
                }
            }
            if (mContactInfo.getEmailList() != null) {
                for (ContactInfo.EmailInfo emailInfo : mContactInfo.getEmailList()) {
                    if (emailInfo.mIsFavorite == 1) mCurrentFavoriteCount++;
                }
            }
            GLog.d(TAG, "updateCurrFavoriteItemCount " + mCurrentFavoriteCount);
        }
    }

    /**
     * Rebuilds the entry list for the new contact and hands it to the adapter before redrawing,
     * then recounts and reapplies the height cap for the new number of rows.
     */
    public void updateContactInfo(ContactInfo contactInfo) {
        mContactInfo = contactInfo;
        getPhoneEmailList();
        if (mFavoriteViewAdapter != null) {
            mFavoriteViewAdapter.mPhoneEmailList = mPhoneEmailList;
            mFavoriteViewAdapter.updateData();
        }
        updateCurrFavoriteItemCount();
        setRecyclerViewMaxHeight();
    }

    /**
     * With 4 or more rows the list gets the fixed maximum height from resources, so the popup does
     * not grow past it and the list scrolls; with fewer rows the height is left as it was.
     */
    private void setRecyclerViewMaxHeight() {
        if (mContactInfo != null && mFavoriteViewAdapter != null && mFavoriteViewAdapter.getItemCount() >= 4) {
            int maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.favorite_popup_window_recycler_view_max_height);
            ViewGroup.LayoutParams layoutParams = mFavoriteRecyclerView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = maxHeight;
                mFavoriteRecyclerView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Rows show a checkbox, type icon, type label and either a formatted phone number or an email
     * address; the popup itself is the click listener for every checkbox.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        private ArrayList<ContactInfo.BaseInfo> mPhoneEmailList;
        private View.OnClickListener mClickListener;
        private int mIconColor;

        public RecyclerViewAdapter(ArrayList<ContactInfo.BaseInfo> phoneEmailList, View.OnClickListener clickListener) {
            mPhoneEmailList = phoneEmailList;
            mClickListener = clickListener;
            // Multiplied onto each type icon to tint it.
            mIconColor = mContext.getResources().getColor(R.color.transparent_black_color_middle);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GLog.d(TAG, "onCreateViewHolder");
            View view = ThemeUtils.getInflaterWithTheme(mContext).inflate(R.layout.favorite_popup_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GLog.d(TAG, "onBindViewHolder");
            // Phones use their type's icon and a number formatted by PhoneNumberUtils; emails use
            // a fixed email icon and the raw address.
            ContactInfo.BaseInfo baseInfo = mPhoneEmailList.get(position);
            if (baseInfo instanceof ContactInfo.PhoneInfo) {
                ContactInfo.PhoneInfo phoneInfo = (ContactInfo.PhoneInfo) baseInfo;
                boolean isChecked = (phoneInfo.mIsFavorite == 1);
                if (mMode == MODE_REMOVE_FAVORITE) { // in remove mode a checked box marks an item to unfavorite
                    isChecked = !isChecked;
                }
                holder.mCheckBox.setChecked(isChecked);
                holder.mTypeImageView.setImageResource(phoneInfo.getImageByType());
                holder.mTypeImageView.setColorFilter(mIconColor, PorterDuff.Mode.MULTIPLY);
                holder.mTypeLabelView.setText(phoneInfo.mTypeLabel);
                holder.mContentView.setText(PhoneNumberUtils.formatNumber(phoneInfo.mNumber));
                // Storing the bound entry on the holder lets the click handler reach it through
                // the checkbox tag, and rebinding a recycled holder replaces it.
                holder.baseInfo = phoneInfo;
            } else if (baseInfo instanceof ContactInfo.EmailInfo) {
                ContactInfo.EmailInfo emailInfo = (ContactInfo.EmailInfo) baseInfo;
                boolean isChecked = (emailInfo.mIsFavorite == 1);
                if (mMode == MODE_REMOVE_FAVORITE) { // in remove mode a checked box marks an item to unfavorite
                    isChecked = !isChecked;
                }
                holder.mCheckBox.setChecked(isChecked);
                holder.mTypeImageView.setImageResource(R.drawable.ic_email);
                holder.mTypeImageView.setColorFilter(mIconColor, PorterDuff.Mode.MULTIPLY);
                holder.mTypeLabelView.setText(emailInfo.mTypeLabel);
                holder.mContentView.setText(emailInfo.mAddress);
                holder.baseInfo = emailInfo;
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return mPhoneEmailList == null ? 0 : mPhoneEmailList.size();
        }

        public void updateData() {
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final CheckBox mCheckBox;
            public final ImageView mTypeImageView;
            public final TextView mTypeLabelView;
            public final TextView mContentView;
            /**
             * The entry currently shown in this row; click handlers change its flags.
             */
            public ContactInfo.BaseInfo baseInfo;

            public ViewHolder(View view) {
                super(view);
                mCheckBox = (CheckBox) view.findViewById(R.id.check_box);
                mTypeImageView = (ImageView) view.findViewById(R.id.type_image);
                mTypeLabelView = (TextView) view.findViewById(R.id.type_label);
                mContentView = (TextView) view.findViewById(R.id.number_or_email);
                // The checkbox carries its holder as a tag so the shared onClick can find the
                // row's entry from the clicked view alone.
                mCheckBox.setTag(this);
                mCheckBox.setOnClickListener(mClickListener);

                // clicking on the content view will check/uncheck the checkbox
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCheckBox != null) {
                            mCheckBox.performClick();
                        }
                    }
                });
            }
        }
    }
}

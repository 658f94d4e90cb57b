/*
 * Shows one contact's detail card and lets the user call, text, email, open links, maps and
 * calendar entries, share the contact as a vCard, star it, block it or delete it. Data comes from
 * one of two sources. When contacts permission is granted and the intent does not ask for local
 * data, two cursor loaders read the device contacts provider. Otherwise a Realm ContactData record
 * is read, and its change listener redraws the card. Both paths clear the row containers, refill
 * the shared mContactInfo and call setupLayoutForContact, which inflates one row per item and
 * hides empty sections. Rows and buttons carry their info object as a view tag, so one onClick
 * dispatches by view id and tag; the Realm opened in onCreate is closed in onDestroy.
 */
package com.melvitra.voip.contact;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.MainActivity;
import com.melvitra.voip.ProsceniumLayout;
import com.melvitra.voip.R;
import com.melvitra.voip.db.contact.ContactData;
import com.melvitra.voip.db.contact.RealmContactObjectSwitcher;
import com.melvitra.voip.utils.CalendarUtils;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ImageUtils;
import com.melvitra.voip.utils.PermissionManager;
import com.melvitra.voip.utils.PhoneNumberUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Serves as its own loader callback, the click listener for every row and button, and the listener
 * for contact-data changes, so all UI events for the card pass through this one instance.
 */
public class ContactDetailActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, GlobalContactManager.ContactDataChangeListener {

    private static final String TAG = "ContactDetailActivity";

    /**
     * Message codes sent to mHandler after a delete attempt; showToast maps each one to a toast,
     * and the handler then finishes the activity.
     */
    private static final int DELETE_SUCCESS = 0;
    private static final int DELETE_FAILED = 1;

    /**
     * Loader ids. DATA_DETAIL_LOADER yields the contact's data rows, while CONTACT_LOADER is read
     * only for the lookup key that shareContact needs.
     */
    private static final int DATA_DETAIL_LOADER = 0;
    private static final int CONTACT_LOADER = 1;

    /**
     * Shared model refilled by every load path and read by the favorite popup, share, delete and
     * block actions; it is cleared in place and then refilled or replaced.
     */
    private ContactInfo mContactInfo;
    protected String mContactId;

    protected boolean mIsFromLocalDB;

    protected Realm mRealm;

    /**
     * Realm record for mContactId on the local path; it is null when no record matches, and then
     * the card is never filled.
     */
    ContactData mContactDataObj;

    Handler mHandler;

    /**
     * Sentinel passed to inflateInfoItem meaning no button; any other value is used as the
     * drawable resource for that button.
     */
    private static final int INVALID_SOURCE = Integer.MIN_VALUE;

    /**
     * Values stored under the R.string.action_tag key of row action buttons and switched on in
     * onClick; only SMS and EMAIL start anything.
     */
    public static final int TAG_VIDEO = 1;
    public static final int TAG_CHAT = 2;
    public static final int TAG_SMS = 3;
    public static final int TAG_EMAIL = 4;

    private boolean mIsMyProfile;

    protected TextView mDeleteContactButton;
    private FloatingActionButton mFavoriteButton;
    private FloatingActionButton mShareButton;

    private ProsceniumLayout mProsceniumLayout;
    private NestedScrollView mNestedScrollView;
    protected TextView mNameTextView;
    protected LinearLayout mPhonesLayout;
    private LinearLayout mEmailsLayout;
    private LinearLayout mWebsiteLayout;
    private LinearLayout mAddressesLayout;
    private TextView mCompanyTextView;
    private TextView mDepartmentTextView;
    private TextView mTitleTextView;
    private LinearLayout mNoteLayout;
    private LinearLayout mImLayout;
    private LinearLayout mGroupLayout;
    private LinearLayout mRelationLayout;
    private LinearLayout mBirthdayLayout;
    private LinearLayout mCalendarLayout;

    private FavoritePopupWindow mFavoritePopupWindow;
    /**
     * Phone number kept while the calling-permission request is pending, so
     * onRequestPermissionsResult can place the call afterwards.
     */
    private ContactInfo.PhoneInfo mTargetPhoneInfo;

    /**
     * Looked up lazily by hideFloatingButtons; a non-null value also marks the hiding as done, so
     * it runs only once.
     */
    protected ViewGroup mFloatingButtonLayout;

    /**
     * Looked up lazily by disableFavorteButtons; a non-null value marks the group as already
     * greyed out, so that loop runs once.
     */
    protected ViewGroup mFavoriteButtonLayout;

    protected Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataBindingUtil.setContentView(this, R.layout.activity_contact_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // These extras choose the data path. A missing contact_id gives a null id, and both flags
        // default to false, which selects the cursor loaders when permission allows.
        mContactId = getIntent().getStringExtra("contact_id");
        mIsFromLocalDB = getIntent().getBooleanExtra("is_from_local_db", false);
        mIsMyProfile = getIntent().getBooleanExtra("is_my_profile", false);

        Log.d(TAG, "onCreate contact id:" + mContactId
                + " isMyProfile:" + mIsMyProfile + " isFromLocal:" + mIsFromLocalDB);

        // Created before any loader runs, so onLoadFinished can carry its lookup key across
        // reloads.
        mContactInfo = new ContactInfo(mContactId);

        // Opened before initDataLoader because the local path queries it at once; it is closed in
        // onDestroy.
        mRealm = Realm.getDefaultInstance();

        // setupUI must run before initDataLoader, because the local path draws into the views it
        // looks up straight away, without waiting.
        setupUI();
        setupHandler();
        initDataLoader();

        // Below Lollipop the app bar loses its padding, and the scroll view is pushed down by the
        // status bar height instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appbar_layout).setPadding(0, 0, 0, 0);
            findViewById(R.id.scrollView).setPadding(0, getResources()
                    .getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
        }

    }

    protected void setupUI() {

        mProsceniumLayout = (ProsceniumLayout) findViewById(R.id.proscenium_layout);
        mProsceniumLayout.showContentForContactCard();

        mNestedScrollView = (NestedScrollView) findViewById(R.id.scrollView);
        // Forwards the vertical scroll offset to the header layout so it can follow the card as it
        // scrolls.
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mProsceniumLayout != null) mProsceniumLayout.setScrollY(scrollY);
            }
        });

        mNameTextView = (TextView) findViewById(R.id.contact_name);
        mCompanyTextView = (TextView) findViewById(R.id.company_name);
        mDepartmentTextView = (TextView) findViewById(R.id.department_name);
        mTitleTextView = (TextView) findViewById(R.id.title_name);

        mPhonesLayout = (LinearLayout) findViewById(R.id.contact_phones);
        mEmailsLayout = (LinearLayout) findViewById(R.id.contact_emails);
        mWebsiteLayout = (LinearLayout) findViewById(R.id.contact_website);
        mAddressesLayout = (LinearLayout) findViewById(R.id.contact_addresses);
        mGroupLayout = (LinearLayout) findViewById(R.id.contact_group);
        mBirthdayLayout = (LinearLayout) findViewById(R.id.contact_birthday);
        mCalendarLayout = (LinearLayout) findViewById(R.id.contact_calendar);
        mRelationLayout = (LinearLayout) findViewById(R.id.contact_relation);
        mNoteLayout = (LinearLayout) findViewById(R.id.contact_note);
        mImLayout = (LinearLayout) findViewById(R.id.contact_im);

        mFavoriteButton = (FloatingActionButton) findViewById(R.id.action_favorite);
        mFavoriteButton.setOnClickListener(this);

        mShareButton = (FloatingActionButton) findViewById(R.id.action_share);
        mShareButton.setOnClickListener(this);

        mDeleteContactButton = (TextView)findViewById(R.id.action_delete);
        mDeleteContactButton.setOnClickListener(this);

        // The user's own profile cannot be starred or deleted, so those controls are greyed out or
        // hidden.
        if (mIsMyProfile) {
            disableFavorteButtons();
            hideDeleteButton();
        }
    }


    private void setupHandler() {
        // A Handler built without a Looper argument binds to the calling thread, here the main
        // thread from onCreate. Every message it gets, DELETE_SUCCESS or DELETE_FAILED, shows the
        // matching toast and then closes the activity.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showToast(msg.what);
                finish();
            }
        };
    }

    protected void initDataLoader() {

        // The local path draws immediately; otherwise loaders are started and drawing waits for
        // onLoadFinished.
        if (shouldGetDataFromLocal()) {
            retrieveDataFromLocalDataBase();
        } else {
            getSupportLoaderManager().initLoader(DATA_DETAIL_LOADER, null, this);
            // For the profile only the data rows are loaded; no CONTACT_LOADER runs, so mLookUpKey
            // keeps whatever the model was built with.
            if (!mIsMyProfile) {
                getSupportLoaderManager().initLoader(CONTACT_LOADER, null, this);
            }
        }
    }

    private boolean shouldGetDataFromLocal() {
        // Any one condition selects Realm. For example, a normal contact opened without
        // read-contacts permission is still shown from the local copy.
        return !PermissionManager.checkReadContactPermission() ||
                mIsFromLocalDB || mIsMyProfile;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // An unknown id returns null; initDataLoader only ever passes the two ids above.
        CursorLoader loader = null;
        switch (id) {
            case DATA_DETAIL_LOADER:
                loader = mIsMyProfile ? CursorLoaderManager.getMyProfileLoader(this) :
                        CursorLoaderManager.getContactDataLoaderById(this, mContactId);
                break;

            case CONTACT_LOADER:
                loader = CursorLoaderManager.getContactStarredLoaderById(this, mContactId);
                break;

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished " + loader.getId() + " " + (cursor != null ? cursor.getCount() : 0) + " " + cursor);
        // A missing or empty cursor leaves the card as it was, so a reload that finds no rows does
        // not blank it.
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        switch (loader.getId()) {
            case DATA_DETAIL_LOADER:
                resetLayout();

                // The two loaders can finish in either order. Saving the lookup key around the
                // clear keeps a key already set by CONTACT_LOADER. Example: CONTACT_LOADER
                // finishes first and sets the key; DATA_DETAIL_LOADER then clears the model,
                // restores the key and refills everything else.
                String lookUpKey = mContactInfo.mLookUpKey;
                resetContactInfo();
                mContactInfo.mLookUpKey = lookUpKey;
                mContactInfo = GlobalContactManager.getInstance().getContactDetailInfo(this, mRealm, cursor, mContactInfo);
                // Marks repeated entries so setupLayoutForContact can skip them.
                mContactInfo.checkDuplicates();

                setupLayoutForContact();
                updateFavoriteButton();
                break;

            case CONTACT_LOADER:
                // Only the first row is read; its lookup key is what shareContact later encodes
                // into the vCard URI.
                cursor.moveToFirst();
                mContactInfo.mLookUpKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                break;

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mRealm.close();
    }

    protected void retrieveDataFromLocalDataBase() {
        // Takes the first ContactData whose contactId matches; findFirst returns null when there
        // is none.
        mContactDataObj = mRealm.where(ContactData.class).equalTo("contactId", mContactId).findFirst();

        if (mContactDataObj != null) {
            // Any change to the stored record redraws the whole card from it, so later edits to
            // the local database show on screen.
            mContactDataObj.addChangeListener(new RealmChangeListener<RealmModel>() {
                @Override
                public void onChange(RealmModel element) {
                    Log.d(TAG, "Data changes in local database");
                    updateUIForLocalContact();
                }
            });
            updateUIForLocalContact();
        }
    }

    private void updateUIForLocalContact() {
        // Same clear, fill and draw order as the loader path, but without the duplicate check.
        resetLayout();
        resetContactInfo();
        mContactInfo = RealmContactObjectSwitcher.getContactInfoFromContactData(mContactDataObj, mContactInfo, false);
        setupLayoutForContact();
    }

    /**
     * Empties every container that setupLayoutForContact fills, so a redraw never doubles rows.
     * The company, department and title text views are not rows; setCompanyView or the
     * no-organization branch rewrites them.
     */
    private void resetLayout() {
        mPhonesLayout.removeAllViews();
        mEmailsLayout.removeAllViews();
        mAddressesLayout.removeAllViews();
        mGroupLayout.removeAllViews();
        mBirthdayLayout.removeAllViews();
        mCalendarLayout.removeAllViews();
        mRelationLayout.removeAllViews();
        mNoteLayout.removeAllViews();
        mImLayout.removeAllViews();
        mWebsiteLayout.removeAllViews();

    }

    private void updateFavoriteButton() {
        // Any nonzero mStarred counts as starred.
        if (mContactInfo.mStarred == 0) {
            mFavoriteButton.setImageResource(R.drawable.ic_star_off_s);
        } else {
            mFavoriteButton.setImageResource(R.drawable.ic_star_on_s);
        }
    }

    /**
     * Codes other than the two delete results show nothing.
     */
    private void showToast(int msgType) {

        switch (msgType) {
            case DELETE_SUCCESS:
                Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                break;
            case DELETE_FAILED:
                Toast.makeText(getApplicationContext(), R.string.failed, Toast.LENGTH_SHORT).show();
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_detail_menu, menu);

        mMenu = menu;
        // The add item from the shared menu layout is hidden on this screen.
        mMenu.findItem(R.id.action_add).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_edit:
                startEditActivity();
                break;
        }
        // Returns true for every item, so unhandled items are also reported as consumed.
        return true;
    }

    private void startEditActivity() {
        // The editor gets the same id and profile flag, so it opens the same record; edits to a
        // Realm record come back through the listener set in retrieveDataFromLocalDataBase.
        Intent intent = new Intent(this, AddAndEditContactActivity.class);
        intent.putExtra("contact_id", mContactId);
        intent.putExtra("is_my_profile", mIsMyProfile);
        startActivity(intent);
    }

    private void resetContactInfo() {
        // Null check only; the model is emptied in place and later refilled or replaced by the
        // loader or the Realm conversion.
        if (mContactInfo != null) {
            mContactInfo.clear();
        }
    }

    protected void setupLayoutForContact() {

        // Each list is skipped when null, and each item flagged mIsDuplicate is left out; for
        // example, two identical phone numbers produce one row.
        ContactInfo contactInfo = mContactInfo;


        if (contactInfo.getNameInfo() != null) {
            ContactInfo.NameInfo nameInfo = contactInfo.getNameInfo();
            setDisplayName(nameInfo.getFullName());
        }

        setPhoto(contactInfo);

        // addPhoneView and addEmailView also set mStarred to 1 when any item is a favorite, and
        // updateFavoriteButton reads that at the end.
        if (contactInfo.getPhoneList() != null) {
            for (ContactInfo.PhoneInfo phoneInfo : contactInfo.getPhoneList()) {
                if (phoneInfo.mIsDuplicate) continue;
                addPhoneView(phoneInfo);
            }
        }

        if (contactInfo.getEmailList() != null) {
            for (ContactInfo.EmailInfo emailInfo : contactInfo.getEmailList()) {
                if (emailInfo.mIsDuplicate) continue;
                addEmailView(emailInfo);
            }
        }

        if (contactInfo.getAddressList() != null) {
            for (ContactInfo.AddressInfo addressInfo : contactInfo.getAddressList()) {
                if (addressInfo.mIsDuplicate) continue;
                addAddressView(addressInfo);
            }
        }

        // Without organization data all three lines are hidden, so text from an earlier draw does
        // not stay on screen.
        if (contactInfo.getOrganizationInfo() != null) {
            ContactInfo.OrganizationInfo organizationInfo = contactInfo.getOrganizationInfo();
            setCompanyView(organizationInfo);
        } else {
            mCompanyTextView.setVisibility(View.GONE);
            mDepartmentTextView.setVisibility(View.GONE);
            mTitleTextView.setVisibility(View.GONE);
        }

        if (contactInfo.getNoteInfo() != null) {
            ContactInfo.NoteInfo noteInfo = contactInfo.getNoteInfo();
            // An empty note adds no row, so the note section is hidden later.
            if (!TextUtils.isEmpty(noteInfo.mNote)) {
                addNoteView(noteInfo);
            }
        }

        if (contactInfo.getImList() != null) {
            for (ContactInfo.ImInfo imInfo : contactInfo.getImList()) {
                if (imInfo.mIsDuplicate) continue;
                addImView(imInfo);
            }
        }

        if (contactInfo.getSipAddressInfo() != null) {
            ContactInfo.SipAddressInfo sipAddressInfo = contactInfo.getSipAddressInfo();
            addSipView(sipAddressInfo);
        }

        if (contactInfo.getWebsiteList() != null) {
            for (ContactInfo.WebsiteInfo websiteInfo : contactInfo.getWebsiteList()) {
                if (websiteInfo.mIsDuplicate) continue;
                addWebsiteView(websiteInfo);
            }
        }

        if (contactInfo.getEventList() != null) {
            for (ContactInfo.EventInfo eventInfo : contactInfo.getEventList()) {
                if (eventInfo.mIsDuplicate) continue;
                addEventView(eventInfo);
            }
        }

        if (contactInfo.getRelationList() != null) {
            for (ContactInfo.RelationInfo relationInfo : contactInfo.getRelationList()) {
                if (relationInfo.mIsDuplicate) continue;
                addRelationView(relationInfo);
            }
        }

        // Runs after all rows are added, because each section's visibility depends on its final
        // row count.
        setupHeaderAndBgColor();

        updateFavoriteButton();
    }

    protected void setupHeaderAndBgColor() {

        // Passing false hides every section whose container ended up with no rows.
        setLayoutBgColorAndVis(mPhonesLayout, false);
        setLayoutBgColorAndVis(mEmailsLayout, false);
        setLayoutBgColorAndVis(mWebsiteLayout, false);
        setLayoutBgColorAndVis(mAddressesLayout, false);
        setLayoutBgColorAndVis(mGroupLayout, false);
        setLayoutBgColorAndVis(mBirthdayLayout, false);
        setLayoutBgColorAndVis(mCalendarLayout, false);
        setLayoutBgColorAndVis(mRelationLayout, false);
        setLayoutBgColorAndVis(mNoteLayout, false);
        setLayoutBgColorAndVis(mImLayout, false);

    }

    /**
     * Toggles the container's parent, which holds the whole section; with isMyProfile true, an
     * empty section stays visible.
     */
    protected void setLayoutBgColorAndVis(LinearLayout layout, boolean isMyProfile) {

        View parent = ((View) layout.getParent());
        if (layout.getChildCount() == 0 && !isMyProfile) {
            parent.setVisibility(View.GONE);
            return;
        }
        parent.setVisibility(View.VISIBLE);
    }

    protected void setDefaultPhoto() {
        if (mProsceniumLayout != null) {
            mProsceniumLayout.setDefaultPhoto();
        }
    }

    private void setPhoto(ContactInfo contactInfo) {
        if (contactInfo != null && mProsceniumLayout != null) {
            mProsceniumLayout.setPhoto(contactInfo);
        }
    }

    private void setDisplayName(String displayName) {
        mNameTextView.setText(displayName);
    }

    private void addPhoneView(ContactInfo.PhoneInfo phoneInfo) {
        // mIsFavorite equal to exactly 1 puts a star on the row and marks the whole contact as
        // starred.
        boolean isFavoriteItem = phoneInfo.mIsFavorite == 1;
        if (isFavoriteItem) {
            mContactInfo.mStarred = 1;
        }
        // The row gets an SMS button and no second button; the number is formatted for display
        // only, while the actions use the raw mNumber.
        View layout =  inflateInfoItem(null, phoneInfo.mTypeLabel,
                PhoneNumberUtils.formatPhoneNumber(phoneInfo.mNumber), isFavoriteItem,R.drawable.sms_icon, INVALID_SOURCE);

        ImageButton button = (ImageButton)layout.findViewById(R.id.action_button_1);
        // Two tags are set. The keyed action tag selects the SMS branch in onClick, and the plain
        // tag carries the PhoneInfo that branch texts. The row itself also carries the PhoneInfo,
        // so tapping the row places a call instead.
        button.setTag(R.string.action_tag,TAG_SMS);
        button.setTag(phoneInfo);
        button.setOnClickListener(this);
        layout.setTag(phoneInfo);

        mPhonesLayout.addView(layout);
    }

    private void addEmailView(ContactInfo.EmailInfo emailInfo) {
        boolean isFavoriteItem = emailInfo.mIsFavorite == 1;

        View layout = inflateInfoItem(null, emailInfo.mTypeLabel, emailInfo.mAddress,
                isFavoriteItem, R.drawable.ic_email, INVALID_SOURCE);

        if (isFavoriteItem) {
            mContactInfo.mStarred = 1;
        }

        ImageButton button = (ImageButton) layout.findViewById(R.id.action_button_1);
        button.setTag(R.string.action_tag,TAG_EMAIL);
        button.setTag(emailInfo);
        button.setOnClickListener(this);
        layout.setTag(emailInfo);
        mEmailsLayout.addView(layout);
    }

    private void addAddressView(ContactInfo.AddressInfo addressInfo) {
        // Address rows have no action buttons; tapping the row opens a map through its tag.
        View layout = inflateInfoItem(null, addressInfo.mTypeLabel, addressInfo.getFormatAddress(),
                false, INVALID_SOURCE, INVALID_SOURCE);
        layout.setTag(addressInfo);
        mAddressesLayout.addView(layout);

        ImageView addressImage = (ImageView)layout.findViewById(R.id.address_image);
        // The map thumbnail is fetched only when the row layout has an address image view.
        if (addressImage != null) {
            addressImage.setVisibility(View.VISIBLE);
            // Runs of whitespace become '+' for the query string and other reserved characters are
            // encoded; for example, "Main  Street #5" becomes "Main+Street+%235".
            String mapAddress = Uri.encode(addressInfo.getFormatAddress().replaceAll( "\\s+", "+"), "+");
            // Asks for 1.2 times the dimension size; for example, 100 px becomes 120, and the URL
            // asks for a 120x120 image.
            int imageSize = (int) (getResources().getDimensionPixelSize(R.dimen.contact_card_address_image_size) * 1.2);
            String key = getString(R.string.google_static_maps_key);
            // The download runs on an AsyncTask thread and sets the image when done; a failed
            // download leaves the view unchanged.
            new DownloadImageTask(addressImage)
                    .execute("https://maps.googleapis.com/maps/api/staticmap?center="+mapAddress+"&zoom=16&size="
                            + imageSize + "x" + imageSize + "&markers=color:red%7Clabel:S%7C"+mapAddress+"&maptype=terrain&key=" + key);
        }



    }

    private void setCompanyView(ContactInfo.OrganizationInfo organizationInfo) {
        // Company, department and title are each shown only when non-empty and hidden otherwise.
        if (!TextUtils.isEmpty(organizationInfo.mCompany)) {
            mCompanyTextView.setVisibility(View.VISIBLE);
            mCompanyTextView.setText(organizationInfo.mCompany);
        } else {
            mCompanyTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(organizationInfo.mDepartment)) {
            mDepartmentTextView.setVisibility(View.VISIBLE);
            mDepartmentTextView.setText(organizationInfo.mDepartment);
        } else {
            mDepartmentTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(organizationInfo.mTitle)) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(organizationInfo.mTitle);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }
    }

    private void addNoteView(ContactInfo.NoteInfo noteInfo) {
        View layout = inflateInfoItem(null, getString(R.string.note), noteInfo.mNote,
                false, INVALID_SOURCE, INVALID_SOURCE);
        layout.setTag(noteInfo);
        mNoteLayout.addView(layout);
    }

    private void addImView(ContactInfo.ImInfo imInfo) {
        // The row icon comes from ImageUtils for this IM entry, and the protocol label becomes the
        // first line.
        Drawable icon = ImageUtils.getApplicationIcon(this, imInfo);
        View layout = inflateInfoItem(icon, imInfo.mProtocolLabel, imInfo.mData, false, INVALID_SOURCE, INVALID_SOURCE);
        layout.setTag(imInfo);
        mImLayout.addView(layout);
    }

    private void addSipView(ContactInfo.SipAddressInfo sipAddressInfo) {
        // Builds a row labelled "Sip" with the address and tags it with its info object.
        View layout = inflateInfoItem(null, "Sip", sipAddressInfo.mSipAddress, false, INVALID_SOURCE, INVALID_SOURCE);
        layout.setTag(sipAddressInfo);
    }

    private void addWebsiteView(ContactInfo.WebsiteInfo websiteInfo) {
        View layout = inflateInfoItem(null, getString(R.string.website), websiteInfo.mUrl, false, INVALID_SOURCE, INVALID_SOURCE);
        layout.setTag(websiteInfo);
        mWebsiteLayout.addView(layout);
    }

    private void addEventView(ContactInfo.EventInfo eventInfo) {
        GLog.d(TAG, "addEventView " + eventInfo.mDate);
        // The date is formatted by CalendarUtils for display; the raw mDate stays in the tagged
        // EventInfo for the calendar action.
        View layout = inflateInfoItem(null, eventInfo.mLabel, CalendarUtils.getFormatForContactCard(eventInfo.mDate),
                false, INVALID_SOURCE, INVALID_SOURCE);
        layout.setTag(eventInfo);
        // Birthdays go to their own section, and all other event types go to the calendar section.
        if (eventInfo.mType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
            mBirthdayLayout.addView(layout);
        } else {
            mCalendarLayout.addView(layout);
        }
    }

    private void addRelationView(ContactInfo.RelationInfo relationInfo) {
        View layout = inflateInfoItem(null, relationInfo.mLabel, relationInfo.mName, false, INVALID_SOURCE, INVALID_SOURCE);
        layout.setTag(relationInfo);
        mRelationLayout.addView(layout);
    }

    /**
     * Every row inflates a fresh item layout. An empty text line or a null icon keeps the layout's
     * default, and each button is shown only when given a value other than INVALID_SOURCE. The
     * row's click listener is this activity, so taps reach onClick's default branch with the row's
     * tag.
     */
    private View inflateInfoItem(Drawable icon, String firstLine, String secondLine, boolean isFavoriteItem, int firstButtonSrc, int secondButtonSrc) {

        // Inflated without a parent; the caller adds it to a section container.
        ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.contact_card_information_item, null, false);

        if (icon != null) {
            ImageView iconView = (ImageView) layout.findViewById(R.id.icon);
            iconView.setImageDrawable(icon);
        }

        if (!TextUtils.isEmpty(firstLine)) {
            TextView textView = (TextView)layout.findViewById(R.id.first_line);
            textView.setText(firstLine);
        }

        if (!TextUtils.isEmpty(secondLine)) {
            TextView textView = (TextView)layout.findViewById(R.id.second_line);
            textView.setText(secondLine);
        }

        if (isFavoriteItem) {
            ImageView startIcon = (ImageView) layout.findViewById(R.id.favorite_icon);
            startIcon.setVisibility(View.VISIBLE);
        }

        if(firstButtonSrc != INVALID_SOURCE) {
            ImageButton firstButton = (ImageButton)layout.findViewById(R.id.action_button_1);
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setImageResource(firstButtonSrc);
        }


        if(secondButtonSrc!= INVALID_SOURCE) {
            ImageButton secondButton = (ImageButton)layout.findViewById(R.id.action_button_2);
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setImageResource(secondButtonSrc);
        }

        layout.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View view) {
        // Dispatches first by view id, then by the tags on rows and action buttons.
        switch (view.getId()) {

            case R.id.action_share:
                shareContact();
                break;

            case R.id.action_favorite:
                // Starring needs a phone number to choose. An unstarred contact with phones opens
                // the picker popup, one without phones gets a toast, and a starred contact is
                // unstarred directly.
                if (mContactInfo.mStarred == 0) {
                    if (mContactInfo.getPhoneItemCount() > 0) {
                        showFavoritePopupWindow();
                    } else {
                        Toast.makeText(this, R.string.contact_has_no_data_as_favorite, Toast.LENGTH_LONG).show();
                    }
                } else {
                    updateStarredStatus();
                }
                break;

            case R.id.action_block:
                showBlockContactPopupWindow(view);
                break;

            case R.id.action_delete:
                showDeleteContactPopupWindow(view);
                break;

            case R.id.action_button_1:
            case R.id.action_button_2:
                int tag = 0;
                // Action buttons carry the keyed action tag set in addPhoneView or addEmailView;
                // the video and chat values do nothing.
                tag = ((Integer)(view.getTag(R.string.action_tag))).intValue();
                switch(tag) {
                    case TAG_VIDEO:
                        break;
                    case TAG_CHAT:
                        break;
                    case TAG_SMS:
                        startMessageActivity((ContactInfo.PhoneInfo)view.getTag());
                        break;
                    case TAG_EMAIL:
                        startEmailActivity((ContactInfo.EmailInfo)view.getTag());
                        break;
                }
                break;

            default:
                // A view whose keyed action tag is BaseCardView.ActionTags.TAG_DELETE deletes this
                // contact from where the popup's option says; the delete popup is built with this
                // activity as its second argument.
                if (view.getTag(R.string.action_tag)!= null && view.getTag(R.string.action_tag) == BaseCardView.ActionTags.TAG_DELETE) {
                    deleteContact(mContactId, (int) view.getTag(R.string.tag_contact_delete_from));
                    break;
                }
                // Otherwise the plain tag from the add*View methods picks the action: a phone
                // places a call, a website opens a browser, an email opens a composer, an address
                // opens a map and an event opens the calendar. Other info types do nothing.
                if (view.getTag() != null) {
                    ContactInfo.BaseInfo info = (ContactInfo.BaseInfo)view.getTag();
                    if (info != null) {
                        if (info instanceof ContactInfo.PhoneInfo) {
                            startCallActivity((ContactInfo.PhoneInfo)info);
                        }
                        if (info instanceof ContactInfo.WebsiteInfo) {
                            startWebsiteActivity((ContactInfo.WebsiteInfo)info);
                        }
                        if (info instanceof ContactInfo.EmailInfo) {
                            startEmailActivity((ContactInfo.EmailInfo)info);
                        }
                        if (info instanceof ContactInfo.AddressInfo) {
                            startAddressActivity((ContactInfo.AddressInfo)info);
                        }
                        if (info instanceof ContactInfo.EventInfo) {
                            startCalendarActivity((ContactInfo.EventInfo)info);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open favorite popup, and only a second press leaves the screen.
        if (mFavoritePopupWindow != null && mFavoritePopupWindow.isShowing()) {
            dismissPopupWindow();
            return;
        }

        super.onBackPressed();
    }


    protected void disableFavorteButtons() {

        // Runs once: greys the text labels, and greys, disables and untints the floating buttons
        // in the favorite button group.
        if (mFavoriteButtonLayout == null) {
            mFavoriteButtonLayout = (ViewGroup) findViewById(R.id.favorite_button_layout);

            for (int i = 0; i < mFavoriteButtonLayout.getChildCount(); i++) {
                View childView = mFavoriteButtonLayout.getChildAt(i);
                if (childView != null &&
                        childView instanceof TextView) {
                    ((TextView) childView).setTextColor(getResources().getColor(R.color.gray_color));
                } else if (childView != null &&
                        childView instanceof FloatingActionButton) {
                    ((FloatingActionButton) childView).setColorFilter(getResources().getColor(R.color.gray_color), PorterDuff.Mode.SRC_IN);
                    ((FloatingActionButton) childView).setEnabled(false);
                    ((FloatingActionButton) childView).setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                }
            }
        }
    }

    protected void hideFloatingButtons() {
        // Hides the floating button group once; a missing view is tolerated.
        if (mFloatingButtonLayout == null) {
            mFloatingButtonLayout = (ViewGroup)findViewById(R.id.floating_button_layout);
            if (mFloatingButtonLayout != null)
            mFloatingButtonLayout.setVisibility(View.GONE);
        }
    }

    protected void hideDeleteButton() {
        mDeleteContactButton.setVisibility(View.GONE);

        // Below Lollipop the button's parent is hidden too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((View)mDeleteContactButton.getParent()).setVisibility(View.GONE);
        }
    }

    private void showFavoritePopupWindow() {
        GLog.d(TAG, "showFavoritePopupWindow");

        // The popup is created on first use and refreshed with the current model afterwards, since
        // mContactInfo may have been reloaded in between.
        if (mFavoritePopupWindow == null) {
            setupPopupWindow();
        } else {
            mFavoritePopupWindow.updateContactInfo(mContactInfo);
        }

        mFavoritePopupWindow.showAtLocation(mNestedScrollView, Gravity.BOTTOM, 0, 0);
    }

    private void setupPopupWindow() {
        if (mContactInfo != null ) {
            mFavoritePopupWindow = new FavoritePopupWindow(this, mContactInfo);
        }
    }

    private void dismissPopupWindow() {
        if (mFavoritePopupWindow != null) {
            mFavoritePopupWindow.dismiss();
        }
    }

    /**
     * Flips mStarred and updates the icon at once, then posts the stored update to mHandler using
     * its own Realm instance, which is opened and closed around the call.
     */
    private void updateStarredStatus() {
        if (mContactInfo.mStarred == 0) {
            mContactInfo.mStarred = 1;
        } else {
            mContactInfo.mStarred = 0;
        }

        updateFavoriteButton();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Realm realmForBackgroundThread = Realm.getDefaultInstance();
                GlobalContactManager.getInstance().updateContactFavorite(ContactDetailActivity.this, realmForBackgroundThread, mContactInfo, -1);
                realmForBackgroundThread.close();
            }
        });
    }

    private void shareContact() {
        // Appends the encoded lookup key to the provider's vCard URI; only CONTACT_LOADER fills
        // that key.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                Uri.encode(mContactInfo.mLookUpKey));

        GLog.d(TAG, "shareContact " + mContactInfo.mLookUpKey + " " + uri);

        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/x-vcard");
        i.putExtra(Intent.EXTRA_STREAM, uri);

        final CharSequence dialogText = getText(R.string.share_via);
        // A chooser lets the user pick the target app; if no handler exists, a share-error toast
        // is shown instead of crashing.
        Intent chooseIntent = Intent.createChooser(i, dialogText);

        try {
            startActivity(chooseIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeleteContactPopupWindow(View parentView) {
        // The delete and block popups differ only in the listener argument and the final int, 0
        // here and 2 for block.
        DeleteOrBlockContactPopupWindow popupWindow = new DeleteOrBlockContactPopupWindow(
                this, this, mContactInfo, null, 0);
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    private void showBlockContactPopupWindow(View parentView) {
        DeleteOrBlockContactPopupWindow popupWindow = new DeleteOrBlockContactPopupWindow(
                this, null, mContactInfo, null, 2);
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    private void deleteContact(final String contactId, final int deleteFrom) {
        // Posted to mHandler, so the delete runs after the current click returns. The result comes
        // back as a message whose handler shows a toast and finishes the activity. The Realm
        // instance used is separate from mRealm and is closed afterwards.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Realm realmForBackgroundThread = Realm.getDefaultInstance();
                boolean isSuccess = GlobalContactManager.getInstance().deleteContact(ContactDetailActivity.this,
                        realmForBackgroundThread, contactId, deleteFrom);

                if (isSuccess) {
                    mHandler.sendEmptyMessage(DELETE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(DELETE_FAILED);
                }

                realmForBackgroundThread.close();
            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request 9992 is handled. When permission is granted, the saved number is called and
        // cleared; otherwise a snackbar reports the denial.
        if (requestCode == 9992) {
            if (PermissionManager.checkWithCompatCallingPerms() && mTargetPhoneInfo != null) {
                startCallActivity(mTargetPhoneInfo);
                mTargetPhoneInfo = null;
            } else {
                Snackbar.make(mNameTextView, R.string.permission_denied_calling, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Start contact to make a call
     */
    private void startCallActivity(ContactInfo.PhoneInfo phoneInfo) {

        // A null info or an empty number does nothing.
        String number = phoneInfo == null ? null : phoneInfo.mNumber;

        if (!TextUtils.isEmpty(number)) {

            // Without calling permission, a copy of the info is saved in mTargetPhoneInfo and
            // permission is requested; the call resumes in onRequestPermissionsResult.
            if (!PermissionManager.checkWithCompatCallingPerms()) {
                mTargetPhoneInfo = new ContactInfo.PhoneInfo(phoneInfo);
                PermissionManager.requestCompatCallingPermissions(this);
            } else {
                mTargetPhoneInfo = null;
                // The call goes through MainActivity.instance with a country code added when
                // needed; if that instance is null, nothing happens.
                if (MainActivity.instance != null) {
                    MainActivity.instance.makeCall(PhoneNumberUtils.addCountryCodeIfNeed(number));
                }
            }

        }
    }

    private void startWebsiteActivity(ContactInfo.WebsiteInfo websiteInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(websiteInfo.mUrl.startsWith("http://") || websiteInfo.mUrl.startsWith("https://")) {
            intent.setData(Uri.parse(websiteInfo.mUrl));
        } else {
            intent.setData(Uri.parse("http://" + websiteInfo.mUrl));
        }
        startOutsideActivity(intent);
    }

    private void startAddressActivity(ContactInfo.AddressInfo addressInfo) {
        // Street, city, state and country are joined with '+' into a geo query centred at 0,0,
        // which a map app resolves as a search.
        String geoLoc = "geo:0,0?q="+encodeGeoPart(addressInfo.mStreet)+"+"+encodeGeoPart(addressInfo.mCity)+"+"
                +encodeGeoPart(addressInfo.mState)+"+"+encodeGeoPart(addressInfo.mCountry);
        Uri geoUri = Uri.parse(geoLoc);
        Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
        startOutsideActivity(intent);
    }

    private static String encodeGeoPart(String part) {
        return part == null ? "" : Uri.encode(part);
    }

    private void startEmailActivity(ContactInfo.EmailInfo emailInfo) {

        // SENDTO with a bare mailto: data URI targets email apps, and the recipient goes in
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailInfo.mAddress});

        startOutsideActivity(intent);

    }

    private void startMessageActivity(ContactInfo.PhoneInfo phoneInfo) {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android-dir/mms-sms");
        // The raw, unformatted number is appended to the sms: scheme.
        intent.setData(Uri.parse("sms:" + phoneInfo.mNumber));

        startOutsideActivity(intent);
    }

    private void startCalendarActivity(ContactInfo.EventInfo eventInfo) {
        // The event date is turned into milliseconds and appended after "time" to the calendar
        // provider URI, so the calendar opens at that moment.
        long startMillis = CalendarUtils.getTimeInMillisForDate(eventInfo.mDate);
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, startMillis);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(builder.build());
        startOutsideActivity(intent);
    }

    /**
     * Every external intent goes through here, so a missing handler is logged instead of crashing
     * the screen.
     */
    private void startOutsideActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Ignore any activity not found exception
            Log.e(TAG, "ActivityNotFoundException " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while resumed so that favorite changes made elsewhere refresh this card.
        LocalContactManager.getInstance().addFavoriteDataChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalContactManager.getInstance().removeFavoriteDataChangeListener(this);
    }

    @Override
    public void notifyContactDataChange() {
        Log.d(TAG, "Favorite date changes");
        // Favorite flags are re-read from mRealm into the existing model, and the card is redrawn;
        // the model is not cleared first.
        if (mContactInfo != null) {
            LocalContactManager.getInstance().getFavoriteItemsForContact(mRealm ,mContactInfo);
            resetLayout();
            setupLayoutForContact();
        }
    }

    /**
     * Downloads one image from the first URL argument and sets it on the view given at
     * construction.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView mImageView;

        public DownloadImageTask(ImageView imageView) {
            this.mImageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            // Any failure, network or decode, returns null, which onPostExecute ignores.
            Bitmap mIcon11 = null;
            InputStream in = null;
            try {
                in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close failed " + e);
                    }
                }
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                mImageView.setImageBitmap(result);
            }
        }
    }
}

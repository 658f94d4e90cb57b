/*
 * Runs a screen that creates a contact, edits an existing contact, or edits the user's own
 * profile, chosen from the "contact_id" and "is_my_profile" intent extras. When editing, the rows
 * come from a cursor loader over the system contacts. When contact read permission is missing, or
 * the profile is being edited, they come from the local Realm copy instead, which is also watched
 * for changes. Each field kind has its own container layout, and resetUI and fillInDataForContact
 * rebuild that container's child rows. Saving checks the name and emails, gathers the rows into a
 * ContactInfo and passes it to GlobalContactManager; mHandler then gets a result code and closes
 * the screen unless the save failed. A new photo goes from the gallery or camera into a temporary
 * file, then through a square crop, and the crop result is stored on the photo info.
 */
package com.melvitra.voip.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitra.voip.CircleImageView;
import com.melvitra.voip.ForegroundCallbacks;
import com.melvitra.voip.ProsceniumLayout;
import com.melvitra.voip.R;
import com.melvitra.voip.db.contact.ContactData;
import com.melvitra.voip.db.contact.ContactRealmControl;
import com.melvitra.voip.db.contact.RealmContactObjectSwitcher;
import com.melvitra.voip.http.ApiUserData;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.utils.ContactPhotoUtils;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PermissionManager;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the save, cancel and photo views and for every add header. It
 * is also the loader callback for the system contact cursor.
 */
public class AddAndEditContactActivity extends AppCompatActivity implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Message codes sent to mHandler when a save or a discard ends. Only ADD_FAILED and
     * EDIT_FAILED keep the screen open; showToast maps each code to a string.
     */
    private static final int ADD_SUCCESS = 0;
    private static final int ADD_CANCEL = 1;
    private static final int ADD_FAILED = 2;
    private static final int EDIT_SUCCESS = 3;
    private static final int EDIT_FAILED = 4;

    /**
     * Screen modes set in onCreate. A missing contact id means add mode; otherwise the
     * is_my_profile extra decides between editing a contact and editing the user's own profile.
     */
    private static final int ADD_CONTACT_MODE = 0;
    private static final int EDIT_CONTACT_MODE = 1;
    private static final int EDIT_MY_PROFILE_MODE = 2;

    private static final String TAG = "AddContactActivity";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. A gallery or camera
     * result leads to a crop request, and only the crop result changes the stored photo.
     */
    private static final int GALLERY_TAKE_PHOTO_REQUEST = 0;
    private static final int CAMERA_TAKE_PHOTO_REQUEST = 1;
    private static final int CROP_PHOTO_REQUEST = 2;

    /**
     * Tag values stored on the add headers and dispatched by the default branch of onClick. Each
     * must differ from the others and from DELETE_ITEM_ID, because the inner switch matches on the
     * value alone.
     */
    public static final int PHONE_ADD_ID = 100;
    public static final int EMAIL_ADD_ID = 101;
    public static final int ADDRESS_ADD_ID = 102;
    public static final int IM_ADD_ID = 103;
    public static final int WEBSITE_ADD_ID = 104;
    public static final int GROUP_ADD_ID = 105;
    public static final int EVENT_ADD_ID = 106;
    public static final int RELATION_ADD_ID = 107;
    public static final int NOTE_ADD_ID = 109;
    public static final int ADD_MORE_FIELD_ID = 108;

    /**
     * onClick sends any clicked view tagged with this value to deleteOrRefreshDataItem, which acts
     * on the row two levels above that view.
     */
    public static final int DELETE_ITEM_ID = 209;

    /**
     * One of the three *_MODE constants, fixed in onCreate before setupUI reads it.
     */
    private int mMode;
    /**
     * Id from the "contact_id" extra; null means a new contact is being added.
     */
    private String mContactId;
    /**
     * Optional number from the "phone_number" extra. In add mode it fills the first phone row; in
     * the edit modes fillInDataForContact appends it to the loaded phone list.
     */
    private String mPhoneNumber;
    private boolean mIsMyProfile;

    /**
     * Working model of the contact. In the edit modes the loader or Realm fills it, and
     * updateContact changes it in place because the rows hold references to its info objects. In
     * add mode only its photo info is carried into the saved contact.
     */
    private ContactInfo mContactInfo;
    /**
     * File that the gallery or camera writes into and that the crop reads from. It is deleted once
     * a crop result comes back.
     */
    private Uri mTempPhotoUri;
    /**
     * Target file for the cropped photo. It is deleted on discard, and its uri is stored in the
     * photo info when the crop returns no uri of its own.
     */
    private Uri mCroppedPhotoUri;

    private ImageButton mSaveButton;
    private ImageButton mCancelButton;
    private ImageView mPhotoView;
    private TextView mAddPhotoView;

    /**
     * Header views the user taps to add a row; each one carries an *_ADD_ID tag that onClick
     * reads.
     */
    private ViewGroup mAddAddressHeader;
    private ViewGroup mAddEmailHeader;
    private ViewGroup mAddPhoneHeader;
    private ViewGroup mAddImHeader;
    private ViewGroup mAddWebsiteHeader;
    private ViewGroup mAddGroupHeader;
    private ViewGroup mAddEventHeader;
    private ViewGroup mAddNoteHeader;
    private ViewGroup mAddRelationHeader;
    private ViewGroup mAddMoreFieldHeader;

    /**
     * Containers whose children are the editable rows of each field kind. For name, company, note
     * and birthday only the first child is read when saving; the other containers may hold many
     * rows.
     */
    private ViewGroup mNameInfoLayout;
    private ViewGroup mPhoneInfoLayout;
    private ViewGroup mEmailInfoLayout;
    private ViewGroup mAddressInfoLayout;
    private ViewGroup mCompanyInfoLayout;
    private ViewGroup mNoteInfoLayout;
    private ViewGroup mImInfoLayout;
    private ViewGroup mBirthdayInfoLayout;
    private ViewGroup mEventInfoLayout;
    private ViewGroup mWebsiteInfoLayout;
    private ViewGroup mGroupInfoLayout;
    private ViewGroup mRelationInfoLayout;

    private NestedScrollView mNestedScrollView;
    private ProsceniumLayout mProsceniumLayout;

    /**
     * Fallback crop size in pixels, used when no maximum display dimension has been read from the
     * provider.
     */
    private static final int mDefaultPhotoDim = 720;
    /**
     * Static, so a dimension read by one instance of this screen stays in effect for later
     * instances; 0 means no value has been read yet.
     */
    private static int mPhotoDim;
    /**
     * Width and height requested from the crop activity, taken once in setupPhotoParameters.
     */
    private int mPhotoPickSize;

    /**
     * Created in setupHandler on the thread running onCreate. Posted save work and result messages
     * therefore run on that thread's queue after the current click handler returns.
     */
    Handler mHandler;
    /**
     * Realm object for the contact when data comes from the local database. It is null on the
     * loader path, or when no stored contact matches the id.
     */
    ContactData mContactDataObj;
    /**
     * Opened in onCreate and closed in onDestroy; the save runnables open and close their own
     * instances instead of using this one.
     */
    protected Realm mRealm;

    /**
     * Mode and mContactInfo must be settled before setupUI, which adds the starting rows and the
     * default photo only in add mode. mRealm and the layouts must exist before initDataLoader,
     * because the local path reads Realm and resetUI clears those layouts at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_add_and_edit_contact);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mContactId = getIntent().getStringExtra("contact_id");
        mIsMyProfile = getIntent().getBooleanExtra("is_my_profile", false);

        Log.d(TAG, "onCreate ID: " + mContactId + " " + mIsMyProfile);
        // For example, an intent carrying only "phone_number" gives add mode with an empty
        // ContactInfo and that number waiting for the first phone row.
        if (mContactId == null) {
            mMode = ADD_CONTACT_MODE;
            mContactInfo = new ContactInfo();
            mPhoneNumber = getIntent().getStringExtra("phone_number");
        } else {
            mContactInfo = new ContactInfo(mContactId);
            if (mIsMyProfile) {
                mMode = EDIT_MY_PROFILE_MODE;
            } else {
                mMode = EDIT_CONTACT_MODE;
            }
            mPhoneNumber = getIntent().getStringExtra("phone_number");
        }

        mRealm = Realm.getDefaultInstance();

        setupUI();
        setupHandler();
        setupPhotoParameters();
        // Add mode loads nothing; its empty rows come from setupBasicDataItemLayout.
        if (mMode == EDIT_MY_PROFILE_MODE || mMode == EDIT_CONTACT_MODE) {
            initDataLoader();
        }

        // Before Lollipop the app bar padding is removed, and the scroll view is pushed down by
        // the status bar height dimension instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.appbar_layout).setPadding(0, 0, 0, 0);
            findViewById(R.id.scrollView).setPadding(0,
                    getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
        }
    }

    /**
     * Binds the fixed views and click targets. In add mode it also sets the default photo and the
     * starting rows; the edit modes leave the containers empty for fillInDataForContact to fill.
     */
    private void setupUI() {
        mProsceniumLayout = (ProsceniumLayout) findViewById(R.id.proscenium_layout);
        mProsceniumLayout.showContentForEditContactCard();

        mNestedScrollView = (NestedScrollView) findViewById(R.id.scrollView);
        // Keeps the proscenium header in step with the form by passing each new vertical scroll
        // offset to it.
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mProsceniumLayout != null) {
                    mProsceniumLayout.setScrollY(scrollY);
                }
            }
        });

        mSaveButton = (ImageButton) findViewById(R.id.save_button);
        mCancelButton = (ImageButton) findViewById(R.id.cancel_button);
        mPhotoView = (ImageView) findViewById(R.id.contact_photo);
        mAddPhotoView = (TextView) findViewById(R.id.add_photo_view);

        mSaveButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mPhotoView.setOnClickListener(this);
        mAddPhotoView.setOnClickListener(this);

        if (mMode == ADD_CONTACT_MODE) {
            // In add mode the header shows the default photo until one is picked.
            setDefaultPhoto();
        }

        mNameInfoLayout = (ViewGroup) findViewById(R.id.name_info_layout);
        mPhoneInfoLayout = (ViewGroup) findViewById(R.id.phone_info_layout);
        mEmailInfoLayout = (ViewGroup) findViewById(R.id.email_info_layout);
        mAddressInfoLayout = (ViewGroup) findViewById(R.id.address_info_layout);
        mImInfoLayout = (ViewGroup) findViewById(R.id.im_info_layout);
        mCompanyInfoLayout = (ViewGroup) findViewById(R.id.company_info_layout);
        mNoteInfoLayout = (ViewGroup) findViewById(R.id.note_info_layout);
        mWebsiteInfoLayout = (ViewGroup) findViewById(R.id.website_info_layout);
        mGroupInfoLayout = (ViewGroup) findViewById(R.id.group_info_layout);
        mBirthdayInfoLayout = (ViewGroup) findViewById(R.id.birthday_info_layout);
        mEventInfoLayout = (ViewGroup) findViewById(R.id.calendar_info_layout);
        mRelationInfoLayout = (ViewGroup) findViewById(R.id.relation_info_layout);

        setupHeaders();

        if (mMode == ADD_CONTACT_MODE) {
            setupBasicDataItemLayout();
        }

        // Gives initial focus to the name container.
        mNameInfoLayout.requestFocus();
    }

    /**
     * Wires every add header to onClick through its tag. The headers' view ids are not among the
     * ids matched in onClick's outer switch, so their clicks reach the tag dispatch.
     */
    private void setupHeaders() {
        setupPhoneHeader();
        setupEmailHeader();
        setupAddressHeader();
        setupImHeader();
        setupWebsiteHeader();
        setupGroupHeader();
        setupEventHeader();
        setupRelationHeader();
        setupAddNoteHeader();
        setupAddFieldHeader();
    }

    private void setupPhoneHeader() {
        mAddPhoneHeader = (ViewGroup) findViewById(R.id.add_phone_header);
        mAddPhoneHeader.setOnClickListener(this);
        mAddPhoneHeader.setTag(PHONE_ADD_ID);
    }

    private void setupEmailHeader() {
        mAddEmailHeader = (ViewGroup) findViewById(R.id.add_email_header);
        mAddEmailHeader.setOnClickListener(this);
        mAddEmailHeader.setTag(EMAIL_ADD_ID);
    }

    private void setupAddressHeader() {
        mAddAddressHeader = (ViewGroup) findViewById(R.id.add_address_header);
        mAddAddressHeader.setOnClickListener(this);
        mAddAddressHeader.setTag(ADDRESS_ADD_ID);
    }

    private void setupImHeader() {
        mAddImHeader = (ViewGroup) findViewById(R.id.add_im_header);
        mAddImHeader.setOnClickListener(this);
        mAddImHeader.setTag(IM_ADD_ID);
    }

    private void setupWebsiteHeader() {
        mAddWebsiteHeader = (ViewGroup) findViewById(R.id.add_website_header);
        mAddWebsiteHeader.setOnClickListener(this);
        mAddWebsiteHeader.setTag(WEBSITE_ADD_ID);
    }

    private void setupGroupHeader() {
        mAddGroupHeader = (ViewGroup) findViewById(R.id.add_group_header);
        mAddGroupHeader.setOnClickListener(this);
        mAddGroupHeader.setTag(GROUP_ADD_ID);
    }

    private void setupEventHeader() {
        mAddEventHeader = (ViewGroup) findViewById(R.id.add_calendar_header);
        mAddEventHeader.setOnClickListener(this);
        mAddEventHeader.setTag(EVENT_ADD_ID);
    }

    private void setupAddNoteHeader() {
        mAddNoteHeader = (ViewGroup) findViewById(R.id.add_note_header);
        mAddNoteHeader.setOnClickListener(this);
        mAddNoteHeader.setTag(NOTE_ADD_ID);
    }

    private void setupRelationHeader() {
        mAddRelationHeader = (ViewGroup) findViewById(R.id.add_relation_header);
        mAddRelationHeader.setOnClickListener(this);
        mAddRelationHeader.setTag(RELATION_ADD_ID);
    }

    private void setupAddFieldHeader() {
        mAddMoreFieldHeader = (ViewGroup) findViewById(R.id.add_more_field_header);
        mAddMoreFieldHeader.setOnClickListener(this);
        mAddMoreFieldHeader.setTag(ADD_MORE_FIELD_ID);
    }

    /**
     * Starting rows for a new contact: one each for name, company and note. A non-empty
     * phone_number extra adds one phone row and writes the number into it. That row is child 0
     * because the phone container is still empty at this point.
     */
    private void setupBasicDataItemLayout() {
        addNameDataItemLayout();
        addCompanyDataItemLayout();
        addNoteDataItemLayout();
        if (mMode == ADD_CONTACT_MODE && !TextUtils.isEmpty(mPhoneNumber)) {
            addPhoneDataItemLayout();
            SpinnerDataItemLayout phoneDataItem = (SpinnerDataItemLayout) mPhoneInfoLayout.getChildAt(0);
            if (phoneDataItem != null) {
                phoneDataItem.setContentText(mPhoneNumber);
            }
        }
    }

    /**
     * Receives the result codes from saves and from the discard dialog. EDIT_SUCCESS, ADD_SUCCESS
     * and ADD_CANCEL close the screen without passing through showToast, so their strings are
     * never shown from here.
     */
    private void setupHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A failed add or edit shows its toast and keeps the screen open with the entered
                // data; every other message ends the activity.
                if (msg.what == ADD_FAILED || msg.what == EDIT_FAILED) {
                    showToast(msg.what);
                    return;
                }
                finish();
            }
        };
    }

    private void initDataLoader() {
        //If editing my profile or do not have permission to read contacts, get info from database
        if (!shouldGetDataFromLocal()) {
            // Loader id 0 with this activity as its callback; results arrive in onLoadFinished.
            getSupportLoaderManager().initLoader(0, null, this);
        } else {
            retrieveDataFromLocalDataBase();
        }
    }

    /**
     * The local database is used when contact read permission is missing, and always for the
     * user's own profile whatever the permission.
     */
    private boolean shouldGetDataFromLocal() {
        return !PermissionManager.checkReadContactPermission() || mIsMyProfile;
    }

    /**
     * Builds the cursor loader started in initDataLoader: the profile loader or the loader for
     * mContactId.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mIsMyProfile ?
                CursorLoaderManager.getMyProfileLoader(this) :
                CursorLoaderManager.getContactDataLoaderById(this, mContactId);
    }

    /**
     * Each delivered cursor rebuilds the form from scratch. All rows are removed, the model is
     * cleared, SystemContactManager fills it from the cursor (its returned object replaces the
     * field), and new rows are built from the result.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        resetUI();
        mContactInfo.clear();
        mContactInfo = SystemContactManager.getInstance().getContactDetailInfo(this, data, mContactInfo);
        fillInDataForContact();
    }

    /**
     * Nothing happens on reset; the rows built from the last cursor stay on screen.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Reads the stored contact by id. When one is found, it fills the form and registers a
     * listener that repeats the reset and fill whenever that object changes. When none matches,
     * the form stays empty after resetUI and no name row exists, so a save stops at validFields
     * with the missing-name dialog.
     */
    protected void retrieveDataFromLocalDataBase() {
        resetUI();
        mContactDataObj = ContactRealmControl.getContactByContactId(mRealm, mContactId);

        if (mContactDataObj != null) {
            // This listener stays attached until updateContact removes all listeners just before
            // saving.
            mContactDataObj.addChangeListener(new RealmChangeListener<RealmModel>() {
                @Override
                public void onChange(RealmModel element) {
                    Log.d(TAG, "Data changes in local database");
                    if (mContactDataObj != null) {
                        resetUI();
                        RealmContactObjectSwitcher.getContactInfoFromContactData(mContactDataObj, mContactInfo, false);
                        // fill in data
                        fillInDataForContact();
                    }
                }
            });

            RealmContactObjectSwitcher.getContactInfoFromContactData(mContactDataObj, mContactInfo, false);
            // fill in data
            fillInDataForContact();
        }
        Log.d(TAG, "retrieveDataFromLocalDataBase contact info: " + mContactInfo);
    }

    /**
     * Routes clicks by view id first and dispatches anything else by its tag. Save calls
     * validFields first, so createContact or updateContact only run with a name row that is not
     * empty and with emails that pass their pattern check.
     */
    @Override
    public void onClick(View view) {
        GLog.d(TAG, "onClick " + view);
        switch (view.getId()) {
            case R.id.cancel_button:
                showDiscardMsgDialog();
                break;
            case R.id.save_button:
                if (validFields()) {
                    if (mMode == ADD_CONTACT_MODE) {
                        createContact();
                    } else {
                        updateContact();
                    }
                }
                break;
            case R.id.contact_photo:
            case R.id.add_photo_view:
                showSelectDialogForPhoto();
                break;
            default:
                // Views without a tag are ignored. A tag that is present must be an Integer,
                // because it is cast to int for the switch.
                Object tag = view.getTag();
                if (tag == null) {
                    return;
                }

                switch ((int) tag) {
                    case PHONE_ADD_ID:
                        addPhoneDataItemLayout();
                        break;
                    case EMAIL_ADD_ID:
                        addEmailDataItemLayout();
                        break;
                    case ADDRESS_ADD_ID:
                        addAddressDataItemLayout();
                        break;
                    case IM_ADD_ID:
                        addImDataItemLayout();
                        break;
                    case WEBSITE_ADD_ID:
                        addWebsiteDataItemLayout();
                        break;
                    case GROUP_ADD_ID:
                        addGroupDataItemLayout();
                        break;
                    case EVENT_ADD_ID:
                        addEventDataItemLayout();
                        break;
                    case RELATION_ADD_ID:
                        addRelationDataItemLayout();
                        break;
                    case ADD_MORE_FIELD_ID:
                        addMoreFields();
                        break;
                    // The note header does not add a row. The note section is read as a single
                    // row, so the header only moves focus to it.
                    case NOTE_ADD_ID:
                        getFocusForNoteLayout();
                        break;
                    case DELETE_ITEM_ID: {
                        deleteOrRefreshDataItem(view);
                        break;
                    }
                    default:
                        break;
                }
                break;
        }
    }

    private void addNameDataItemLayout() {
        TextViewDataItemLayout item = new TextViewDataItemLayout(this, 0);
        if (item != null) {
            mNameInfoLayout.addView(item);
        }
    }

    /**
     * In this class SpinnerDataItemLayout kind 0 is used for phones, 1 for emails, 2 for IM and 3
     * for relations. fillInDataForContact must use the same numbers when it rebuilds rows.
     */
    private void addPhoneDataItemLayout() {
        SpinnerDataItemLayout phoneDataItem = new SpinnerDataItemLayout(
                AddAndEditContactActivity.this, 0);
        if (phoneDataItem != null) {
            mPhoneInfoLayout.addView(phoneDataItem);
            phoneDataItem.requestContentFocus();
        }
    }

    private void addEmailDataItemLayout() {
        SpinnerDataItemLayout emailDataItem = new SpinnerDataItemLayout(
                AddAndEditContactActivity.this, 1);
        if (emailDataItem != null) {
            mEmailInfoLayout.addView(emailDataItem);
            emailDataItem.requestContentFocus();
        }
    }

    private void addAddressDataItemLayout() {
        AddressDataItemLayout addressDataItem = new AddressDataItemLayout(
                AddAndEditContactActivity.this);
        if (addressDataItem != null) {
            mAddressInfoLayout.addView(addressDataItem);
            addressDataItem.requestContentFocus();
        }
    }

    /**
     * In this class TextViewDataItemLayout kind 0 is used for name, 1 for company, 2 for website
     * and 3 for note, the same mapping fillInDataForContact uses.
     */
    private void addCompanyDataItemLayout() {
        TextViewDataItemLayout item = new TextViewDataItemLayout(this, 1);
        if (item != null) {
            mCompanyInfoLayout.addView(item);
        }
    }

    private void addNoteDataItemLayout() {
        TextViewDataItemLayout item = new TextViewDataItemLayout(this, 3);
        if (item != null) {
            mNoteInfoLayout.addView(item);
        }
    }

    /**
     * Focuses the first note row if one exists; with no note row, tapping the note header does
     * nothing.
     */
    private void getFocusForNoteLayout() {
        if (mNoteInfoLayout.getChildCount() > 0) {
            TextViewDataItemLayout dataItemLayout = (TextViewDataItemLayout) mNoteInfoLayout.getChildAt(0);
            if (dataItemLayout != null) {
                dataItemLayout.requestContentFocus();
            }
        }
    }

    private void addWebsiteDataItemLayout() {
        TextViewDataItemLayout item = new TextViewDataItemLayout(this, 2);
        if (item != null) {
            mWebsiteInfoLayout.addView(item);
            item.requestContentFocus();
        }
    }

    private void addImDataItemLayout() {
        SpinnerDataItemLayout imDataItem = new SpinnerDataItemLayout(
                AddAndEditContactActivity.this, 2);
        if (imDataItem != null) {
            mImInfoLayout.addView(imDataItem);
        }
    }

    private void addGroupDataItemLayout() {
        // Group items are not supported
    }

    /**
     * SpinnerDateDataItemLayout kind 0 is used for birthday rows and kind 1 for other events. This
     * matches the split on Event.TYPE_BIRTHDAY in fillInDataForContact.
     */
    private void addBirthdayDataItemLayout() {
        SpinnerDateDataItemLayout eventDataItem = new SpinnerDateDataItemLayout(
                AddAndEditContactActivity.this, 0);
        if (eventDataItem != null) {
            mBirthdayInfoLayout.addView(eventDataItem);
        }
    }

    private void addEventDataItemLayout() {
        SpinnerDateDataItemLayout eventDataItem = new SpinnerDateDataItemLayout(
                AddAndEditContactActivity.this, 1);
        if (eventDataItem != null) {
            mEventInfoLayout.addView(eventDataItem);
            eventDataItem.requestFocus();
        }
    }

    private void addRelationDataItemLayout() {
        SpinnerDataItemLayout emailDataItem = new SpinnerDataItemLayout(
                AddAndEditContactActivity.this, 3);
        if (emailDataItem != null) {
            mRelationInfoLayout.addView(emailDataItem);
            emailDataItem.requestFocus();
        }
    }

    /**
     * The delete control sits two levels below its row, so its grandparent is the DataItemLayout
     * that handles the click. If that nesting changes, the instanceof test fails and the click has
     * no effect.
     */
    private void deleteOrRefreshDataItem(View view) {
        if (view.getParent().getParent() instanceof DataItemLayout) {
            DataItemLayout dataItem = (DataItemLayout) view.getParent().getParent();
            if (dataItem != null) {
                dataItem.deleteOrRefreshDataItem();
            }
        }
    }

    /**
     * Shows the optional sections and hides the header that opened them. Nothing here makes that
     * header visible again, so it works once per screen. Only a birthday row is created; the other
     * sections start empty until their own headers are tapped.
     */
    private void addMoreFields() {
        setLayoutVisibility(mWebsiteInfoLayout, View.VISIBLE);
        setLayoutVisibility(mBirthdayInfoLayout, View.VISIBLE);
        setLayoutVisibility(mEventInfoLayout, View.VISIBLE);
        setLayoutVisibility(mRelationInfoLayout, View.VISIBLE);
        setLayoutVisibility(mImInfoLayout, View.VISIBLE);
        setLayoutVisibility(mAddMoreFieldHeader, View.GONE);
        if (mBirthdayInfoLayout.getChildCount() == 0) {
            addBirthdayDataItemLayout();
        }
    }

    /**
     * Visibility is applied to the container's parent rather than to the container itself. It is
     * also applied to the grandparent when that is a CardView, so a section and its card are shown
     * or hidden together.
     */
    private void setLayoutVisibility(ViewGroup layout, int visibility) {
        View parent = (View) layout.getParent();
        if (parent != null) {
            parent.setVisibility(visibility);
        }
        if (parent.getParent() instanceof CardView) {
            ((View) parent.getParent()).setVisibility(visibility);
        }
    }

    /**
     * Only rows that are not empty or deleted become new info objects. They go into a new
     * ContactInfo that keeps only the chosen photo, so a save again after a failed add does not
     * add every row twice.
     */
    private void createContact() {
        final ContactInfo contactInfo = new ContactInfo();
        contactInfo.setPhotoInfo(mContactInfo.getPhotoInfo());
        setNameInfo(contactInfo);
        setCompanyInfo(contactInfo);
        setNoteInfo(contactInfo);
        addWebsiteInfo(contactInfo);
        addPhoneInfo(contactInfo);
        addEmailInfo(contactInfo);
        addAddressInfo(contactInfo);
        addImInfo(contactInfo);
        addEventInfo(contactInfo);
        addRelationInfo(contactInfo);

        // The save runs on mHandler's thread after this click returns, using its own Realm
        // instance, which is closed after the result code is queued. The result then reaches
        // handleMessage.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                boolean success = GlobalContactManager.getInstance().addContact(
                        AddAndEditContactActivity.this, realm, contactInfo, mIsMyProfile);
                if (success) {
                    mHandler.sendEmptyMessage(ADD_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(ADD_FAILED);
                }
                realm.close();
            }
        });
    }

    /**
     * Sends the profile's given and family names to the server asynchronously. The outcome is only
     * logged, so a failed call neither stops nor undoes the local save.
     */
    public void updateAccountFullNameAPICall(String firstName, String lastName) {
        RemoteAPI.updateAccountFullName(firstName, lastName)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The body is logged only when JsonDataHandle reports a successful result
                        // for it.
                        if (response != null) {
                            if (JsonDataHandle.getResultForJason(response.body())) {
                                GLog.d(TAG, "updateAccount onResponse  " + String.valueOf(response.body()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        GLog.d(TAG, "updateAccountFullNameAPICall onFailure " + t.getMessage() + " : " + t.getCause());
                    }
                });
    }

    /**
     * Each row keeps the info object it already edits. A row added during this edit has none, so a
     * new info object is attached to it and added to mContactInfo before updateBaseInfo runs on
     * the row. For example, a contact loaded with two phones plus one new phone row ends with two
     * reused PhoneInfo objects and one new one. Unlike createContact, empty rows are not skipped
     * here.
     */
    private void updateContact() {
        if (mContactInfo != null) {
            // Set & update name info
            TextViewDataItemLayout nameDataItem = (TextViewDataItemLayout) mNameInfoLayout.getChildAt(0);
            // No NameInfo is created here, because fillInDataForContact always gives the name row
            // one, creating it if the model had none.
            if (nameDataItem != null) {
                nameDataItem.updateBaseInfo();
            }

            // Set & update phone info
            for (int i = 0; i < mPhoneInfoLayout.getChildCount(); i++) {
                SpinnerDataItemLayout dataItem = (SpinnerDataItemLayout) mPhoneInfoLayout.getChildAt(i);
                if (dataItem != null) {
                    if (dataItem.getBaseInfo() == null) {
                        ContactInfo.PhoneInfo info = new ContactInfo.PhoneInfo();
                        dataItem.setBaseInfo(info);
                        mContactInfo.addPhone(info);
                    }
                    dataItem.updateBaseInfo();
                }
            }

            // Set & update email info
            for (int i = 0; i < mEmailInfoLayout.getChildCount(); i++) {
                SpinnerDataItemLayout dataItem = (SpinnerDataItemLayout) mEmailInfoLayout.getChildAt(i);
                if (dataItem != null) {
                    if (dataItem.getBaseInfo() == null) {
                        ContactInfo.EmailInfo info = new ContactInfo.EmailInfo();
                        dataItem.setBaseInfo(info);
                        mContactInfo.addEmail(info);
                    }
                    dataItem.updateBaseInfo();
                }
            }

            // Set & update address info
            for (int i = 0; i < mAddressInfoLayout.getChildCount(); i++) {
                AddressDataItemLayout dataItem = (AddressDataItemLayout) mAddressInfoLayout.getChildAt(i);
                if (dataItem != null) {
                    if (dataItem.getBaseInfo() == null) {
                        ContactInfo.AddressInfo info = new ContactInfo.AddressInfo();
                        dataItem.setBaseInfo(info);
                        mContactInfo.addAddress(info);
                    }
                    dataItem.updateBaseInfo();
                }
            }

            // Set & update company info
            TextViewDataItemLayout companyDataItem = (TextViewDataItemLayout) mCompanyInfoLayout.getChildAt(0);
            if (companyDataItem != null) {
                if (companyDataItem.getBaseInfo() == null) {
                    ContactInfo.OrganizationInfo organizationInfo = new ContactInfo.OrganizationInfo();
                    companyDataItem.setBaseInfo(organizationInfo);
                    mContactInfo.setOrganizationInfo(organizationInfo);
                }
                companyDataItem.updateBaseInfo();
            }

            // Set & update note info
            TextViewDataItemLayout noteDataItem = (TextViewDataItemLayout) mNoteInfoLayout.getChildAt(0);
            if (noteDataItem != null) {
                if (noteDataItem.getBaseInfo() == null) {
                    ContactInfo.NoteInfo noteInfo = new ContactInfo.NoteInfo();
                    noteDataItem.setBaseInfo(noteInfo);
                    mContactInfo.setNoteInfo(noteInfo);
                }
                noteDataItem.updateBaseInfo();
            }

            // Set & update website info
            for (int i = 0; i < mWebsiteInfoLayout.getChildCount(); i++) {
                TextViewDataItemLayout websiteDataItem = (TextViewDataItemLayout) mWebsiteInfoLayout.getChildAt(i);
                if (websiteDataItem != null) {
                    if (websiteDataItem.getBaseInfo() == null) {
                        ContactInfo.WebsiteInfo info = new ContactInfo.WebsiteInfo();
                        websiteDataItem.setBaseInfo(info);
                        mContactInfo.addWebsite(info);
                    }
                    websiteDataItem.updateBaseInfo();
                }
            }

            // Set & update IM info
            for (int i = 0; i < mImInfoLayout.getChildCount(); i++) {
                SpinnerDataItemLayout dataItem = (SpinnerDataItemLayout) mImInfoLayout.getChildAt(i);
                if (dataItem != null) {
                    if (dataItem.getBaseInfo() == null) {
                        ContactInfo.ImInfo info = new ContactInfo.ImInfo();
                        dataItem.setBaseInfo(info);
                        mContactInfo.addIm(info);
                    }
                    dataItem.updateBaseInfo();
                }
            }

            // Set & update birthday info
            if (mBirthdayInfoLayout.getChildCount() > 0) {
                SpinnerDateDataItemLayout dataItem = (SpinnerDateDataItemLayout) mBirthdayInfoLayout.getChildAt(0);
                if (dataItem != null) {
                    if (dataItem.getBaseInfo() == null) {
                        ContactInfo.EventInfo info = new ContactInfo.EventInfo();
                        dataItem.setBaseInfo(info);
                        mContactInfo.addEvent(info);
                    }
                    dataItem.updateBaseInfo();
                }
            }

            // Set & update events info
            for (int i = 0; i < mEventInfoLayout.getChildCount(); i++) {
                SpinnerDateDataItemLayout dataItem = (SpinnerDateDataItemLayout) mEventInfoLayout.getChildAt(i);
                if (dataItem != null) {
                    if (dataItem.getBaseInfo() == null) {
                        ContactInfo.EventInfo info = new ContactInfo.EventInfo();
                        dataItem.setBaseInfo(info);
                        mContactInfo.addEvent(info);
                    }
                    dataItem.updateBaseInfo();
                }
            }

            // Set & update relation info
            for (int i = 0; i < mRelationInfoLayout.getChildCount(); i++) {
                SpinnerDataItemLayout dataItem = (SpinnerDataItemLayout) mRelationInfoLayout.getChildAt(i);
                if (dataItem != null) {
                    if (dataItem.getBaseInfo() == null) {
                        ContactInfo.RelationInfo info = new ContactInfo.RelationInfo();
                        dataItem.setBaseInfo(info);
                        mContactInfo.addRelation(info);
                    }
                    dataItem.updateBaseInfo();
                }
            }

            // Listeners are removed before the save, so from here on Realm changes to this contact
            // no longer rebuild the rows.
            if (mContactDataObj != null) {
                mContactDataObj.removeAllChangeListeners();
            }

            //update to server
            if (mIsMyProfile) {
                // The name is sent only when both given and family names are non-null. It is sent
                // before the local edit runs, regardless of that edit's outcome.
                if (mContactInfo.getNameInfo().mGivenName != null && mContactInfo.getNameInfo().mFamilyName != null) {
                    GLog.i(TAG, "*** save profile name to server -> " + mContactInfo.getNameInfo().mGivenName + " : " + mContactInfo.getNameInfo().mFamilyName);
                    updateAccountFullNameAPICall(mContactInfo.getNameInfo().mGivenName, mContactInfo.getNameInfo().mFamilyName);
                }
            }

            // As in createContact, the edit runs later on mHandler's thread with a short-lived
            // Realm and reports EDIT_SUCCESS or EDIT_FAILED.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Realm realm = Realm.getDefaultInstance();
                    boolean success = GlobalContactManager.getInstance().editContact(
                            AddAndEditContactActivity.this, realm, mContactInfo, mIsMyProfile, true);
                    if (success) {
                        mHandler.sendEmptyMessage(EDIT_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(EDIT_FAILED);
                    }
                    realm.close();
                }
            });
        }
    }

    /**
     * Offers gallery (positive button), camera (negative) and photo removal (neutral). Each choice
     * calls the matching method; the camera path may first ask for permission.
     */
    private void showSelectDialogForPhoto() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this,
                R.style.CustomDialogTheme);

        myAlertDialog.setTitle(getResources().getString(R.string.upload_photo_option_title));
        myAlertDialog.setMessage(getResources().getString(R.string.upload_photo_option_content));

        myAlertDialog.setPositiveButton(getResources().getString(R.string.upload_photo_option_gallery),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        startGalleryActivity();
                    }
                });

        myAlertDialog.setNegativeButton(getResources().getString(R.string.upload_photo_option_camera),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        startCameraActivity();
                    }
                });

        myAlertDialog.setNeutralButton(getResources().getString(R.string.remove_photo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        removePhoto();
                    }
                });
        myAlertDialog.show();
    }

    /**
     * The temp and crop uris are created once per screen, so every pick and crop reuses the same
     * two files.
     */
    private void setupPhotoParameters() {
        mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(this);
        mCroppedPhotoUri = ContactPhotoUtils.generateTempCroppedImageUri(this);
        mPhotoPickSize = getPhotoPickSize();
    }

    /**
     * Asks the contacts provider for its maximum display photo dimension when contact read
     * permission is granted. For example, a reported 1080 makes the crop 1080 by 1080, while no
     * permission and no earlier reading give 720. The cursor is closed in the finally block even
     * if reading fails.
     */
    private int getPhotoPickSize() {
        if (PermissionManager.checkReadContactPermission()) {
            Cursor c = getContentResolver().query(ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI,
                    new String[]{ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM}, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        mPhotoDim = c.getInt(0);
                        Log.d(TAG, "getPhotoPickSize " + mPhotoDim);
                    }
                } finally {
                    c.close();
                }
            }
        }

        return (mPhotoDim != 0 ? mPhotoDim : mDefaultPhotoDim);
    }

    /**
     * Asks a picker for any image. EXTRA_OUTPUT and the clip data pass the temp uri with read and
     * write grants, so a picker may write into it; a picker that returns a uri instead is handled
     * in onActivityResult.
     */
    private void startGalleryActivity() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mTempPhotoUri));
        startActivityForResult(intent, GALLERY_TAKE_PHOTO_REQUEST);
    }

    /**
     * Without camera permission this only requests it; onRequestPermissionsResult calls back here
     * once permission is granted.
     */
    private void startCameraActivity() {
        if (!PermissionManager.checkCameraPermission()) {
            PermissionManager.requestCameraPermission(this);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mTempPhotoUri));
            startActivityForResult(intent, CAMERA_TAKE_PHOTO_REQUEST);
        }
    }

    private void setDefaultPhoto() {
        if (mProsceniumLayout != null) {
            mProsceniumLayout.setDefaultPhoto();
        }
    }

    private void setPhoto(ContactInfo contactInfo) {
        if (contactInfo != null && mProsceniumLayout != null) {
            mProsceniumLayout.setPhoto(contactInfo);
        }
    }

    /**
     * Marks the existing photo info as deleted with empty uris instead of dropping it, so the
     * removal is carried into the save. With no photo info nothing changes. Afterwards add mode
     * shows the default photo and the edit modes redraw from mContactInfo.
     */
    private void removePhoto() {
        ContactInfo.PhotoInfo photoInfo = mContactInfo.getPhotoInfo();
        if (photoInfo != null) {
            photoInfo.mPhotoUri = "";
            photoInfo.mLocalPhotoUri = "";
            photoInfo.mIsDeleted = true;
            ((CircleImageView) mPhotoView).reset();

            if (mMode == ADD_CONTACT_MODE) {
                setDefaultPhoto();
            } else {
                setPhoto(mContactInfo);
            }
        }
    }

    /**
     * Only RESULT_OK results are handled; a cancelled pick or crop leaves the photo and the temp
     * file as they were.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + requestCode + mTempPhotoUri + " " + mCroppedPhotoUri);

        // Called before the result check, so it runs for every returned result, cancelled ones
        // included.
        ForegroundCallbacks.getInstance().skipSecurity(this);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_TAKE_PHOTO_REQUEST:
                    // fall-through
                case GALLERY_TAKE_PHOTO_REQUEST:
                    Log.d(TAG, "  onActivityResult " + requestCode + mTempPhotoUri);
                    Uri saveToUri;
                    boolean isWritable = false;

                    // For example, a gallery pick that returns a content uri is copied into the
                    // temp uri and the crop reads that copy. A camera shot that returns no data
                    // has already been written to the temp uri and is cropped from there.
                    if (data != null && data.getData() != null) {
                        saveToUri = data.getData();
                    } else {
                        // The photo was written to the temp uri
                        saveToUri = mTempPhotoUri;
                        isWritable = true;
                    }

                    Uri sourceUri;
                    if (isWritable) {
                        sourceUri = saveToUri;
                    } else {
                        // Copy the returned photo into the temp uri before cropping
                        sourceUri = mTempPhotoUri;
                        ContactPhotoUtils.savePhotoFromUriToUri(this, saveToUri, sourceUri, false);
                    }

                    doCropPhoto(sourceUri, mCroppedPhotoUri);
                    break;
                case CROP_PHOTO_REQUEST:
                    // Use the uri returned by the crop activity if any,
                    // otherwise the cropped photo uri we provided.

                    if (data != null && data.getData() != null) {
                        saveToUri = data.getData();
                    } else {
                        saveToUri = mCroppedPhotoUri;
                    }

                    // The photo info is created when missing so the crop result always has a place
                    // to go. mIsDeleted is cleared so that a photo removed earlier is replaced
                    // instead of being deleted on save.
                    if (saveToUri != null) {
                        ContactInfo.PhotoInfo photoInfo = mContactInfo.getPhotoInfo();
                        if (photoInfo == null) {
                            photoInfo = new ContactInfo.PhotoInfo();
                            mContactInfo.setPhotoInfo(photoInfo);
                        }
                        photoInfo.mIsDeleted = false;
                        photoInfo.mPhotoUri = saveToUri.toString();
                        photoInfo.mLocalPhotoUri = saveToUri.toString();
                        mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ((CircleImageView) mPhotoView).setStyle(9);

                        ContactPhotoManager.getInstance(this).loadPhoto(mPhotoView, saveToUri, 240);
                    }

                    // The temp file is removed once the crop has returned, whether or not a uri
                    // was found.
                    getContentResolver().delete(mTempPhotoUri, null, null);
                    break;
            }
        }
    }

    /**
     * Starts a crop activity by its action string on the source image. The output goes to
     * outputUri with read and write grants, cropped square at mPhotoPickSize pixels per side.
     */
    private void doCropPhoto(Uri sourceUri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        addPhotoPickerExtras(intent, outputUri);
        addCropExtras(intent, mPhotoPickSize);
        startActivityForResult(intent, CROP_PHOTO_REQUEST);
    }

    /**
     * Equal aspect values give a 1:1 crop, and outputX/outputY ask for a square of photoSize
     * pixels, scaled up if the source is smaller.
     */
    private void addCropExtras(Intent intent, int photoSize) {
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", photoSize);
        intent.putExtra("outputY", photoSize);
    }

    /**
     * EXTRA_OUTPUT names the file, and putting the same uri in the clip data lets the grant flags
     * cover it for the receiving app.
     */
    private void addPhotoPickerExtras(Intent intent, Uri photoUri) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, photoUri));
    }

    /**
     * Maps a message code to its string; unknown codes fall back to the cancel string.
     */
    private void showToast(int type) {
        int stringRes;
        switch (type) {
            case ADD_SUCCESS:
                stringRes = R.string.add_success;
                break;
            case ADD_CANCEL:
                stringRes = R.string.cancel;
                break;
            case ADD_FAILED:
                stringRes = R.string.add_failed;
                break;
            case EDIT_SUCCESS:
                stringRes = R.string.edit_success;
                break;
            case EDIT_FAILED:
                stringRes = R.string.edit_failed;
                break;
            default:
                stringRes = R.string.cancel;
                break;
        }
        Toast.makeText(getApplicationContext(), stringRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives the first name row a new NameInfo and fills it, but only when the row exists and
     * isFieldsEmptyOrDeleted is false; otherwise the new contact has no name info.
     */
    private void setNameInfo(ContactInfo contactInfo) {
        TextViewDataItemLayout dataItem = (TextViewDataItemLayout) mNameInfoLayout.getChildAt(0);
        if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
            ContactInfo.NameInfo info = new ContactInfo.NameInfo();
            dataItem.setBaseInfo(info);
            dataItem.updateBaseInfo();
            contactInfo.setNameInfo(info);
        }
    }

    private void setCompanyInfo(ContactInfo contactInfo) {
        TextViewDataItemLayout dataItem = (TextViewDataItemLayout) mCompanyInfoLayout.getChildAt(0);
        if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
            ContactInfo.OrganizationInfo info = new ContactInfo.OrganizationInfo();
            dataItem.setBaseInfo(info);
            dataItem.updateBaseInfo();
            contactInfo.setOrganizationInfo(info);
        }
    }

    private void setNoteInfo(ContactInfo contactInfo) {
        TextViewDataItemLayout dataItem = (TextViewDataItemLayout) mNoteInfoLayout.getChildAt(0);
        if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
            ContactInfo.NoteInfo info = new ContactInfo.NoteInfo();
            dataItem.setBaseInfo(info);
            dataItem.updateBaseInfo();
            contactInfo.setNoteInfo(info);
        }
    }

    /**
     * Checks every website row. Each kept row gets a new WebsiteInfo, so the new contact shares no
     * info objects with mContactInfo.
     */
    private void addWebsiteInfo(ContactInfo contactInfo) {
        for (int i = 0; i < mWebsiteInfoLayout.getChildCount(); i++) {
            TextViewDataItemLayout dataItem = (TextViewDataItemLayout) mWebsiteInfoLayout.getChildAt(i);
            if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
                ContactInfo.WebsiteInfo info = new ContactInfo.WebsiteInfo();
                dataItem.setBaseInfo(info);
                dataItem.updateBaseInfo();
                contactInfo.addWebsite(info);
            }
        }
    }

    /**
     * Builds each PhoneInfo from the row's selected type and text instead of going through
     * setBaseInfo. The label comes from the platform's Phone.getTypeLabel with an empty custom
     * label; for example, a row set to Phone.TYPE_MOBILE gets the localized mobile label.
     */
    private void addPhoneInfo(ContactInfo contactInfo) {
        Log.d(TAG, "addPhoneInfo PHONE COUNT:" + mPhoneInfoLayout.getChildCount());
        for (int i = 0; i < mPhoneInfoLayout.getChildCount(); i++) {
            SpinnerDataItemLayout dataItem = (SpinnerDataItemLayout) mPhoneInfoLayout.getChildAt(i);
            if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
                ContactInfo.PhoneInfo phone = new ContactInfo.PhoneInfo();
                phone.mType = dataItem.getSelectedType();
                phone.mNumber = dataItem.getContentText();
                phone.mTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), phone.mType, "").toString();
                contactInfo.addPhone(phone);
            }
        }
    }

    /**
     * Same as for phones, using the Email type label.
     */
    private void addEmailInfo(ContactInfo contactInfo) {
        for (int i = 0; i < mEmailInfoLayout.getChildCount(); i++) {
            SpinnerDataItemLayout dataItem = (SpinnerDataItemLayout) mEmailInfoLayout.getChildAt(i);
            if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
                ContactInfo.EmailInfo emailInfo = new ContactInfo.EmailInfo();
                emailInfo.mType = dataItem.getSelectedType();
                emailInfo.mAddress = dataItem.getContentText();
                emailInfo.mTypeLabel = ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(), emailInfo.mType, "").toString();
                contactInfo.addEmail(emailInfo);
            }
        }
    }

    /**
     * Address rows copy their fields straight into the new AddressInfo through
     * fillInInfoFromLayout.
     */
    private void addAddressInfo(ContactInfo contactInfo) {
        for (int i = 0; i < mAddressInfoLayout.getChildCount(); i++) {
            AddressDataItemLayout dataItem = (AddressDataItemLayout) mAddressInfoLayout.getChildAt(i);
            if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
                ContactInfo.AddressInfo address = new ContactInfo.AddressInfo();
                dataItem.fillInInfoFromLayout(address);
                contactInfo.addAddress(address);
            }
        }
    }

    /**
     * For IM rows the selected type is stored as the protocol and labelled with
     * Im.getProtocolLabel.
     */
    private void addImInfo(ContactInfo contactInfo) {
        for (int i = 0; i < mImInfoLayout.getChildCount(); i++) {
            SpinnerDataItemLayout dataItem = (SpinnerDataItemLayout) mImInfoLayout.getChildAt(i);
            if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
                ContactInfo.ImInfo info = new ContactInfo.ImInfo();
                info.mProtocol = dataItem.getSelectedType();
                info.mData = dataItem.getContentText();
                info.mProtocolLabel = ContactsContract.CommonDataKinds.Im.getProtocolLabel(getResources(), info.mProtocol, "").toString();
                contactInfo.addIm(info);
            }
        }
    }

    /**
     * The birthday is added first, so it comes before the other events in the event list.
     */
    private void addEventInfo(ContactInfo contactInfo) {
        addBirthdayInfo(contactInfo);
        for (int i = 0; i < mEventInfoLayout.getChildCount(); i++) {
            SpinnerDateDataItemLayout dataItem = (SpinnerDateDataItemLayout) mEventInfoLayout.getChildAt(i);
            if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
                ContactInfo.EventInfo info = new ContactInfo.EventInfo();
                dataItem.setBaseInfo(info);
                dataItem.updateBaseInfo();
                contactInfo.addEvent(info);
            }
        }
    }

    /**
     * Only the first row of the birthday section is read.
     */
    private void addBirthdayInfo(ContactInfo contactInfo) {
        if (mBirthdayInfoLayout.getChildCount() > 0) {
            SpinnerDateDataItemLayout dataItem = (SpinnerDateDataItemLayout) mBirthdayInfoLayout.getChildAt(0);
            if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
                ContactInfo.EventInfo info = new ContactInfo.EventInfo();
                dataItem.setBaseInfo(info);
                dataItem.updateBaseInfo();
                contactInfo.addEvent(info);
            }
        }
    }

    private void addRelationInfo(ContactInfo contactInfo) {
        for (int i = 0; i < mRelationInfoLayout.getChildCount(); i++) {
            SpinnerDataItemLayout dataItem = (SpinnerDataItemLayout) mRelationInfoLayout.getChildAt(i);
            if (dataItem != null && !dataItem.isFieldsEmptyOrDeleted()) {
                ContactInfo.RelationInfo info = new ContactInfo.RelationInfo();
                dataItem.setBaseInfo(info);
                dataItem.updateBaseInfo();
                contactInfo.addRelation(info);
            }
        }
    }

    /**
     * Saving needs a name row for which isFieldsEmptyOrDeleted is false. Otherwise the error
     * dialog opens and focus moves to the row's first child; for example, a new contact with only
     * a phone number fails here. When a name is present, the result is whatever validEmailAddress
     * returns.
     */
    private boolean validFields() {
        boolean valid = false;
        if (mNameInfoLayout.getChildAt(0) == null) {
            showSaveErrorDialog();
        } else {
            TextViewDataItemLayout itemLayout = (TextViewDataItemLayout) mNameInfoLayout.getChildAt(0);
            if (itemLayout != null && !itemLayout.isFieldsEmptyOrDeleted()) {
                valid = validEmailAddress();
            } else {
                showSaveErrorDialog();
                if (itemLayout != null && itemLayout.getChildAt(0) != null) {
                    itemLayout.getChildAt(0).requestFocus();
                }
            }
        }

        return valid;
    }

    /**
     * Checks email rows in order and stops at the first one whose pattern check fails; with no
     * email rows the result is valid.
     */
    private boolean validEmailAddress() {
        boolean isValid = true;

        for (int i = 0; i < mEmailInfoLayout.getChildCount(); i++) {
            SpinnerDataItemLayout itemLayout = (SpinnerDataItemLayout) mEmailInfoLayout.getChildAt(i);
            if (itemLayout != null) {
                isValid = itemLayout.validatePattern();
                if (isValid == false) {
                    return isValid;
                }
            }
        }
        return isValid;
    }

    /**
     * Single-button dialog asking for a name. The shared layout's cancel button is hidden, and OK
     * only dismisses the dialog.
     */
    private void showSaveErrorDialog() {
        final Dialog dialog = new Dialog(this);

        // Before Lollipop the window title is removed, so only the layout's own title text shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.setting_custom_dialog_layout);
        ((TextView) dialog.findViewById(android.R.id.title)).setText(R.string.save_failed);
        ((TextView) dialog.findViewById(android.R.id.message)).setText(R.string.enter_name_before_save);

        TextView cancelView = (TextView) dialog.findViewById(android.R.id.button2);
        cancelView.setVisibility(View.GONE); // Cancel view not needed
        TextView confirmView = (TextView) dialog.findViewById(android.R.id.button1);
        confirmView.setText(getString(android.R.string.ok));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the rows from mContactInfo after resetUI has emptied the containers. Every info
     * object becomes the base info of its row, so updateContact later edits these same objects in
     * place. Name, company and note each get exactly one row, even when the model has no such
     * info.
     */
    private void fillInDataForContact() {
        if (mContactInfo != null) {
            // Add the phone number passed in the intent, if any
            if (!TextUtils.isEmpty(mPhoneNumber)) {
                ContactInfo.PhoneInfo info = new ContactInfo.PhoneInfo();
                info.mNumber = mPhoneNumber;
                mContactInfo.addPhone(info);
            }

            // fill in name info for contact
            ContactInfo.NameInfo nameInfo = mContactInfo.getNameInfo();
            // Creating a NameInfo when the model has none means the name row always carries base
            // info for updateContact to fill.
            if (nameInfo == null) {
                nameInfo = new ContactInfo.NameInfo();
                mContactInfo.setNameInfo(nameInfo);
            }

            if (nameInfo != null) {
                TextViewDataItemLayout itemLayout = new TextViewDataItemLayout(this, 0);
                itemLayout.setBaseInfo(nameInfo);
                itemLayout.updateUI();
                mNameInfoLayout.addView(itemLayout);
            }

            setPhoto(mContactInfo);

            // fill in info for contact
            if (mContactInfo.getPhoneList() != null) {
                for (ContactInfo.PhoneInfo info : mContactInfo.getPhoneList()) {
                    SpinnerDataItemLayout dataItemLayout = new SpinnerDataItemLayout(this, 0);
                    dataItemLayout.setBaseInfo(info);
                    dataItemLayout.updateUI();
                    mPhoneInfoLayout.addView(dataItemLayout);
                    // When editing the user's own profile, a phone equal to the account phone in
                    // ApiUserData is shown disabled. The email loop below does the same with the
                    // account email.
                    if (mIsMyProfile && !TextUtils.isEmpty(ApiUserData.PHONE)) {
                        if (ApiUserData.PHONE.equals(info.mNumber)) {
                            dataItemLayout.setEnabled(false);
                        }
                    }
                }
            }

            if (mContactInfo.getEmailList() != null) {
                for (ContactInfo.EmailInfo info : mContactInfo.getEmailList()) {
                    SpinnerDataItemLayout dataItemLayout = new SpinnerDataItemLayout(this, 1);
                    dataItemLayout.setBaseInfo(info);
                    dataItemLayout.updateUI();
                    mEmailInfoLayout.addView(dataItemLayout);
                    if (mIsMyProfile && !TextUtils.isEmpty(ApiUserData.EMAIL)) {
                        if (ApiUserData.EMAIL.equals(info.mAddress)) {
                            dataItemLayout.setEnabled(false);
                        }
                    }
                }
            }

            if (mContactInfo.getAddressList() != null) {
                for (ContactInfo.AddressInfo info : mContactInfo.getAddressList()) {
                    AddressDataItemLayout dataItemLayout = new AddressDataItemLayout(this);
                    dataItemLayout.setBaseInfo(info);
                    dataItemLayout.updateUI(info);
                    mAddressInfoLayout.addView(dataItemLayout);
                }
            }

            ContactInfo.OrganizationInfo companyInfo = mContactInfo.getOrganizationInfo();
            TextViewDataItemLayout companyItemLayout = new TextViewDataItemLayout(this, 1);
            mCompanyInfoLayout.addView(companyItemLayout);
            // The company row is added even without company info. That blank row gets an
            // OrganizationInfo only when updateContact runs.
            if (companyInfo != null) {
                companyItemLayout.setBaseInfo(companyInfo);
                companyItemLayout.updateUI();
            }

            ContactInfo.NoteInfo noteInfo = mContactInfo.getNoteInfo();
            TextViewDataItemLayout noteItemLayout = new TextViewDataItemLayout(this, 3);
            mNoteInfoLayout.addView(noteItemLayout);
            if (noteInfo != null) {
                noteItemLayout.setBaseInfo(noteInfo);
                noteItemLayout.updateUI();
            }

            if (mContactInfo.getWebsiteList() != null) {
                for (ContactInfo.WebsiteInfo info : mContactInfo.getWebsiteList()) {
                    TextViewDataItemLayout itemLayout = new TextViewDataItemLayout(this, 2);
                    itemLayout.setBaseInfo(info);
                    itemLayout.updateUI();
                    mWebsiteInfoLayout.addView(itemLayout);
                    // A section that receives at least one row is made visible; resetUI hides a
                    // section only when it was already empty.
                    setLayoutVisibility(mWebsiteInfoLayout, View.VISIBLE);
                }
            }

            if (mContactInfo.getImList() != null) {
                for (ContactInfo.ImInfo info : mContactInfo.getImList()) {
                    SpinnerDataItemLayout dataItemLayout = new SpinnerDataItemLayout(this, 2);
                    dataItemLayout.setBaseInfo(info);
                    dataItemLayout.updateUI();
                    mImInfoLayout.addView(dataItemLayout);
                    setLayoutVisibility(mImInfoLayout, View.VISIBLE);
                }
            }

            if (mContactInfo.getEventList() != null) {
                for (ContactInfo.EventInfo info : mContactInfo.getEventList()) {
                    // For example, an event of type Event.TYPE_BIRTHDAY goes to the birthday
                    // section as a kind 0 row, and any other type goes to the events section as a
                    // kind 1 row.
                    boolean isBirthdayInfo = info.mType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY ? true : false;
                    int mode = isBirthdayInfo ? 0 : 1;
                    SpinnerDateDataItemLayout dataItemLayout = new SpinnerDateDataItemLayout(this, mode);
                    dataItemLayout.setBaseInfo(info);
                    dataItemLayout.updateUI();
                    if (isBirthdayInfo) {
                        mBirthdayInfoLayout.addView(dataItemLayout);
                        setLayoutVisibility(mBirthdayInfoLayout, View.VISIBLE);
                    } else {
                        mEventInfoLayout.addView(dataItemLayout);
                        setLayoutVisibility(mEventInfoLayout, View.VISIBLE);
                    }
                }
            }

            if (mContactInfo.getRelationList() != null) {
                for (ContactInfo.RelationInfo info : mContactInfo.getRelationList()) {
                    SpinnerDataItemLayout dataItemLayout = new SpinnerDataItemLayout(this, 3);
                    dataItemLayout.setBaseInfo(info);
                    dataItemLayout.updateUI();
                    mRelationInfoLayout.addView(dataItemLayout);
                    setLayoutVisibility(mRelationInfoLayout, View.VISIBLE);
                }
            }
        }
    }

    /**
     * Removes every row from every container. The optional sections (IM, website, birthday, events
     * and relations) are hidden only when they were already empty. A section that had rows is
     * emptied but stays visible, and fillInDataForContact shows again any section that gets rows.
     */
    private void resetUI() {
        if (mPhoneInfoLayout.getChildCount() > 0) {
            mPhoneInfoLayout.removeAllViews();
        }

        if (mEmailInfoLayout.getChildCount() > 0) {
            mEmailInfoLayout.removeAllViews();
        }

        if (mAddressInfoLayout.getChildCount() > 0) {
            mAddressInfoLayout.removeAllViews();
        }

        if (mNameInfoLayout.getChildCount() > 0) {
            mNameInfoLayout.removeAllViews();
        }

        if (mCompanyInfoLayout.getChildCount() > 0) {
            mCompanyInfoLayout.removeAllViews();
        }

        if (mNoteInfoLayout.getChildCount() > 0) {
            mNoteInfoLayout.removeAllViews();
        }

        if (mImInfoLayout.getChildCount() > 0) {
            mImInfoLayout.removeAllViews();
        } else {
            setLayoutVisibility(mImInfoLayout, View.GONE);
        }

        if (mWebsiteInfoLayout.getChildCount() > 0) {
            mWebsiteInfoLayout.removeAllViews();
        } else {
            setLayoutVisibility(mWebsiteInfoLayout, View.GONE);
        }

        if (mBirthdayInfoLayout.getChildCount() > 0) {
            mBirthdayInfoLayout.removeAllViews();
        } else {
            setLayoutVisibility(mBirthdayInfoLayout, View.GONE);
        }

        if (mEventInfoLayout.getChildCount() > 0) {
            mEventInfoLayout.removeAllViews();
        } else {
            setLayoutVisibility(mEventInfoLayout, View.GONE);
        }

        if (mRelationInfoLayout.getChildCount() > 0) {
            mRelationInfoLayout.removeAllViews();
        } else {
            setLayoutVisibility(mRelationInfoLayout, View.GONE);
        }
    }

    /**
     * Request code 6 with camera permission now granted relaunches the camera. Every other
     * outcome, including results for any other request code, shows the camera denial snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 6) {
            if (PermissionManager.checkCameraPermission()) {
                startCameraActivity();
                return;
            }
        }

        Snackbar.make(mPhotoView, R.string.camera_permission_deny_message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Back goes through the same discard confirmation as the cancel button instead of leaving
     * directly.
     */
    @Override
    public void onBackPressed() {
        showDiscardMsgDialog();
    }

    /**
     * Confirming the discard deletes the cropped temp file, logging and ignoring any error, then
     * sends ADD_CANCEL and finishes; the handler's finish for that message follows later. The
     * cancel button only closes the dialog.
     */
    private void showDiscardMsgDialog() {
        final Dialog dialog = new Dialog(this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView(R.layout.setting_custom_dialog_layout);
        ((TextView) dialog.findViewById(android.R.id.title)).setText(R.string.contact_edit_discard_title);
        ((TextView) dialog.findViewById(android.R.id.message)).setText(R.string.contact_edit_discard_message);

        TextView cancelView = (TextView) dialog.findViewById(android.R.id.button2);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView confirmView = (TextView) dialog.findViewById(android.R.id.button1);
        confirmView.setText(getString(R.string.discard_string));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCroppedPhotoUri != null) {
                    try {
                        GLog.d(TAG, "Delete temp cropped photo " + " " + mCroppedPhotoUri);
                        getContentResolver().delete(mCroppedPhotoUri, null, null);
                    } catch (Exception e) {
                        Log.e(TAG, "Delete temp cropped photo exception " + mCroppedPhotoUri + " " + e.toString());
                    }
                }
                mHandler.sendEmptyMessage(ADD_CANCEL);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Closes the Realm opened in onCreate; the instances opened in the save runnables are closed
     * inside those runnables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }
}

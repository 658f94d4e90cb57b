/*
 * Holds one contact as plain data: top-level fields for the aggregated contact, plus a list of
 * RawContact entries. Each RawContact owns optional single items (name, photo, organization, note,
 * SIP address) and lists of phones, emails, addresses, IMs, websites, events and relations, each
 * list created on its first add. The per-kind classes share BaseInfo's ids and deleted/duplicate
 * flags, and their copy constructors let deepCopyFrom rebuild a contact from new objects. Most
 * ContactInfo accessors and add methods go through the first RawContact, which getRawContact
 * creates on first write. checkDuplicates flags repeated entries in that first raw contact,
 * toStringForSearch flattens every raw contact into text, and compareTo orders contacts by
 * mSortingKey, with A-Z keys first.
 */
package com.melvitra.voip.contact;

import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactInfo implements Comparable<ContactInfo>{

	/**
	 * Id placeholder that the constructors and clear() methods assign when no real id is known;
	 * its text is the decimal form of Long.MIN_VALUE.
	 */
	public static final String INVALID_ID = String.valueOf(Long.MIN_VALUE);
	
	/**
	 * The constructors that take a String put INVALID_ID here when given null, but deepCopyFrom
	 * copies the source value as it is.
	 */
	public String mContactID;
	/**
	 * Unlike mContactID, clear() sets this to null rather than INVALID_ID.
	 */
	public String mRawContactID;            
	public int mHasPhoneNumber;
	public int mStarred;
	public String mDisplayName;
	public String mPhotoUri;
	public String mLookUpKey;
	public String mFavoriteDataId;
	/**
	 * Only compareTo reads this: it tests the first character against 'A'..'Z' and otherwise falls
	 * back to String.compareTo.
	 */
	public String mSortingKey;  
	
	/**
	 * Set by the boolean constructors. deepCopyFrom copies this and mIsOnlyForApp but not
	 * mIsDeleted or mMyProfileID, which keep the target's own values. clear() resets none of these
	 * four.
	 */
	public boolean mIsFromLocalDB;
	public boolean mIsDeleted;
    public long mMyProfileID;
    public boolean mIsOnlyForApp;	
    
    /**
     * Common part of every per-kind item. A new instance starts with both ids at INVALID_ID and
     * both flags false.
     */
    public static class BaseInfo{
    	public String mId;
        public String mRawContactID;
        public boolean mIsDeleted;
        /**
         * Written by ContactInfo.checkDuplicates: the first entry with a given key gets false and
         * every later entry with the same key gets true.
         */
        public boolean mIsDuplicate;
        
        public BaseInfo(){ 
        	mId= INVALID_ID;
        	mRawContactID = INVALID_ID;
        	mIsDeleted = false;
        	mIsDuplicate = false;
        }
    }
    
	/**
	 * Structured name of one raw contact; getFullName and getNameAcronym derive display text from
	 * its parts.
	 */
	public static class NameInfo extends BaseInfo{
		public String mDisPlayName;
		public String mGivenName; 
		public String mMiddleName;
		public String mFamilyName; 
		
		public NameInfo(){} 
		
		/**
		 * A null argument is accepted and leaves the BaseInfo defaults and null name strings.
		 */
		public NameInfo(NameInfo nameInfo){
			if(nameInfo != null)
				deepCopy(nameInfo);
		}
		
		/**
		 * Copies the ids and the four name strings only; mIsDeleted and mIsDuplicate keep whatever
		 * this object already holds. The argument must be non-null.
		 */
		public void deepCopy(NameInfo nameInfo){
			mId = nameInfo.mId;
			mRawContactID = nameInfo.mRawContactID;
        	mDisPlayName = nameInfo.mDisPlayName;
        	mGivenName = nameInfo.mGivenName;
        	mMiddleName = nameInfo.mMiddleName;
        	mFamilyName = nameInfo.mFamilyName;
		}
		
		/**
		 * Joins the given, middle and family names with single spaces and skips empty parts. Given
		 * "Ana", middle null and family "Lee" give "Ana Lee"; given "Ana" alone gives "Ana " with
		 * a trailing space; all empty gives "".
		 */
		public String getFullName(){
			StringBuilder fullName= new StringBuilder();
			if(!TextUtils.isEmpty(mGivenName)){
				fullName.append(mGivenName);
				fullName.append(" ");
			}
			if(!TextUtils.isEmpty(mMiddleName)){
				fullName.append(mMiddleName);
				fullName.append(" ");
			}
			if(!TextUtils.isEmpty(mFamilyName)){
				fullName.append(mFamilyName);
			}
			return fullName.toString();
		}
		
		/**
		 * Takes the first char of the given name and of the family name, in that order, and
		 * ignores the middle name. Given "Ana" and family "Lee" give "AL", family "Lee" alone
		 * gives "L", and both empty give "".
		 */
		public String getNameAcronym(){
			StringBuilder acronym = new StringBuilder();
			int type;
			// a lone surrogate half is skipped, it is not a whole character
			if(!TextUtils.isEmpty(mGivenName)){
				type = Character.getType(mGivenName.charAt(0));
				if(type != Character.SURROGATE)
					acronym.append(mGivenName.charAt(0));
			}
			
			if(!TextUtils.isEmpty(mFamilyName)){
				type = Character.getType(mFamilyName.charAt(0));
				if(type != Character.SURROGATE)
					acronym.append(mFamilyName.charAt(0));
			}
			
			return acronym.toString();
		}
	}
	
	/**
	 * Photo data for one raw contact; the class has fields for both URIs and a decoded Bitmap.
	 */
	public static class PhotoInfo extends BaseInfo{
    	public String mPhotoUri;
    	public String mThumbnailUri;
    	public String mLocalPhotoUri;
    	public Bitmap mBitmap;
    	
    	public PhotoInfo(){}
    	
    	/**
    	 * Copies the ids, mPhotoUri, mThumbnailUri and the bitmap reference, so both objects point
    	 * to the same Bitmap instance. The argument must be non-null.
    	 */
    	public PhotoInfo(PhotoInfo photoInfo){
        	mId = photoInfo.mId;
        	mRawContactID = photoInfo.mRawContactID;
        	mPhotoUri = photoInfo.mPhotoUri;
        	mThumbnailUri = photoInfo.mThumbnailUri;
        	mBitmap = photoInfo.mBitmap;
        }
	}
	
	public static class PhoneInfo extends BaseInfo{
    	/**
    	 * Phone type constants from ContactsContract.CommonDataKinds.Phone, listed with
    	 * TYPE_CUSTOM first.
    	 */
    	public static final int[] PHONE_TYPE_ARRAY={
    			ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM,
    			ContactsContract.CommonDataKinds.Phone.TYPE_HOME,
    			ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
    			ContactsContract.CommonDataKinds.Phone.TYPE_WORK,
    			ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
    			ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME,
    			ContactsContract.CommonDataKinds.Phone.TYPE_PAGER,
    			ContactsContract.CommonDataKinds.Phone.TYPE_OTHER,
    			ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK,
                ContactsContract.CommonDataKinds.Phone.TYPE_CAR,
                ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN,
                ContactsContract.CommonDataKinds.Phone.TYPE_ISDN,
                ContactsContract.CommonDataKinds.Phone.TYPE_MAIN,
                ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX,
                ContactsContract.CommonDataKinds.Phone.TYPE_RADIO,
                ContactsContract.CommonDataKinds.Phone.TYPE_TELEX,
                ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER,
                ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT,
                ContactsContract.CommonDataKinds.Phone.TYPE_MMS};
    
    	/**
    	 * Free-form number text. checkDuplicates compares it only after passing it through
    	 * PhoneNumberUtils.formatPhoneNumber.
    	 */
    	public String mNumber;
    	public int mType;
        public String mTypeLabel;
        /**
         * Kept as an int flag; clearFavoriteItems sets it back to 0.
         */
        public int mIsFavorite;
        public String mAliasName;
        public int mIsPrimary;

        /**
         * Copies ids, type, label, number, primary, favorite, duplicate flag and alias; mIsDeleted
         * stays at the BaseInfo default of false. The argument must be non-null.
         */
        public PhoneInfo(PhoneInfo phoneInfo) {
        	mId = phoneInfo.mId;
        	mRawContactID = phoneInfo.mRawContactID;
        	mType = phoneInfo.mType;
        	mTypeLabel = phoneInfo.mTypeLabel;
            mNumber = phoneInfo.mNumber;
            mIsPrimary = phoneInfo.mIsPrimary; 
            mIsFavorite = phoneInfo.mIsFavorite;
            mIsDuplicate = phoneInfo.mIsDuplicate;
            mAliasName = phoneInfo.mAliasName;
        }
        
        /**
         * A new phone entry defaults to TYPE_MOBILE, so getImageByType returns the mobile icon
         * until mType is changed.
         */
        public PhoneInfo() {
        	mId = INVALID_ID;
        	mType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        }
        
        /**
         * Maps mType to a drawable resource: home gets its own icon, the four work-related types
         * share the business icon, mobile gets the phone icon, and every other value falls to the
         * main icon. For example, TYPE_FAX_HOME or TYPE_CUSTOM both give ic_main_call.
         */
        public int getImageByType() {
            int result;
            switch (mType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                result = R.drawable.ic_home_call;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                result = R.drawable.ic_business_call;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                result = R.drawable.ic_phone_call;
                break;
            default:
                result = R.drawable.ic_main_call;
                break;
            }
            return result;
        }
    }
	
	public static class EmailInfo extends BaseInfo{
	    /**
	     * Email type constants from ContactsContract.CommonDataKinds.Email, listed with
	     * TYPE_CUSTOM first.
	     */
	    public static final int[] EMAIL_TYPE_ARRAY={ 
			ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM,
			ContactsContract.CommonDataKinds.Email.TYPE_HOME,
			ContactsContract.CommonDataKinds.Email.TYPE_WORK,
			ContactsContract.CommonDataKinds.Email.TYPE_OTHER,
			ContactsContract.CommonDataKinds.Email.TYPE_MOBILE};
    	
    	/**
    	 * Compared as exact, case-sensitive text in checkDuplicates.
    	 */
    	public String mAddress;
    	public int mType;
        public String mTypeLabel;
        public int mIsFavorite;
        public String mAliasName;
        public int mIsPrimary;

        /**
         * Copies ids, type, label, address, primary, favorite, duplicate flag and alias; the
         * argument must be non-null.
         */
        public EmailInfo(EmailInfo emailInfo) {
        	mId = emailInfo.mId;
        	mRawContactID = emailInfo.mRawContactID;
        	mType = emailInfo.mType;
        	mTypeLabel = emailInfo.mTypeLabel;
            mAddress = emailInfo.mAddress;
            mIsPrimary = emailInfo.mIsPrimary; 
            mIsFavorite = emailInfo.mIsFavorite; 
            mIsDuplicate = emailInfo.mIsDuplicate;
            mAliasName = emailInfo.mAliasName;
        }
        
        /**
         * Leaves mType at 0 and both ids at INVALID_ID from BaseInfo.
         */
        public EmailInfo() {}
    }
	
	/**
	 * Postal address split into parts, with a cached single-string form used by checkDuplicates.
	 */
	public static class AddressInfo extends BaseInfo{
		public static final int[] ADDRESS_TYPE_ARRAY = {
			ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM,
			ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME,
	        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK,
	        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER};
		
    	public String mStreet;
    	public String mStreet2;
    	public String mCity;
    	public String mState;
    	public String mZipCode;
    	public String mCountry;
    	public int mType;
        public String mTypeLabel;
        /**
         * Cache for getFormatAddress. Once it is non-empty, later edits to the parts are not
         * reflected until setFormatAddress replaces it.
         */
        private String mFormatAddress;
        
        /**
         * Delegates to deepCopy, so the argument must be non-null.
         */
        public AddressInfo(AddressInfo addressInfo){
        	deepCopy(addressInfo);
        }
        
        public AddressInfo(){}
        
        /**
         * Also copies the cached formatted text and the duplicate flag, so the copy returns the
         * same getFormatAddress result as the source without rebuilding it.
         */
        public void deepCopy(AddressInfo addressInfo){
        	mId = addressInfo.mId;
        	mRawContactID = addressInfo.mRawContactID;
        	mType = addressInfo.mType;
        	mTypeLabel = addressInfo.mTypeLabel;
        	mStreet = addressInfo.mStreet;
        	mStreet2 = addressInfo.mStreet2;
        	mCity = addressInfo.mCity;
        	mState = addressInfo.mState;
        	mZipCode = addressInfo.mZipCode;
        	mCountry = addressInfo.mCountry;
        	mFormatAddress = addressInfo.mFormatAddress;
        	mIsDuplicate = addressInfo.mIsDuplicate;
        }
        
        /**
         * Setting null or "" makes the next getFormatAddress rebuild the text from the parts.
         */
        public void setFormatAddress(String address){
        	mFormatAddress = address;
        }
        
        /**
         * Returns the cached text if it is non-empty. Otherwise it builds the text in street,
         * street2, city, state, zip, country order, each part followed by a space, with a line
         * break before city and before country, and caches it. Street "S", city "C" and country
         * "N" give "S \nC \nN ".
         */
        public String getFormatAddress(){
        	String address ;
        	if(!TextUtils.isEmpty(mFormatAddress)){
        		address = mFormatAddress;
        	}
        	else{
        		StringBuilder buffer = new StringBuilder();
                if(!TextUtils.isEmpty(mStreet)){
                	buffer.append(mStreet);
                	buffer.append(" ");
                }
                if(!TextUtils.isEmpty(mStreet2)){
                	buffer.append(mStreet2);
                	buffer.append(" ");
                }
                if(!TextUtils.isEmpty(mCity)){
                	buffer.append("\n");
                	buffer.append(mCity);
                	buffer.append(" ");
                }
                if(!TextUtils.isEmpty(mState)){
                	buffer.append(mState);
                	buffer.append(" ");
                }
                if(!TextUtils.isEmpty(mZipCode)){
                	buffer.append(mZipCode);
                	buffer.append(" ");
                }
                if(!TextUtils.isEmpty(mCountry)){
                	buffer.append("\n");
                	buffer.append(mCountry);
                	buffer.append(" ");
                }
                address = buffer.toString();
                // If every part is empty the cached value is "", which fails the isEmpty test, so
                // the next call builds it again.
                mFormatAddress = address;
        	}
        	return address;
        }
        
        @Override
		public String toString(){
        	StringBuilder buffer =  new StringBuilder();
            if (!TextUtils.isEmpty(mStreet)) {
                buffer.append(mStreet);
                buffer.append(" ");
            }
            if (!TextUtils.isEmpty(mStreet2)) {
            	buffer.append(mStreet2);
            	buffer.append(" ");
            }
            if (!TextUtils.isEmpty(mCity)) {
            	buffer.append(mCity);
            	buffer.append(" ");
            }
            if (!TextUtils.isEmpty(mState)) {
            	buffer.append(mState);
            	buffer.append(" ");
            }
            if (!TextUtils.isEmpty(mZipCode)) {
            	buffer.append(mZipCode);
            	buffer.append(" ");
            }
            if (!TextUtils.isEmpty(mCountry)) {
            	buffer.append(mCountry);
            	buffer.append(" ");
            }
            
            String address = buffer.toString();
		    return address;
        }
	}
	
	/**
	 * Company, department and title of one raw contact; the copy constructor requires a non-null
	 * argument.
	 */
	public static class OrganizationInfo extends BaseInfo{
    	public String mCompany;
        public String mDepartment;
        public String mTitle;
        
        public OrganizationInfo(){}
        
        public OrganizationInfo(OrganizationInfo orgInfo){
        	mId = orgInfo.mId;
        	mRawContactID = orgInfo.mRawContactID;
        	mCompany = orgInfo.mCompany;
        	mDepartment = orgInfo.mDepartment;
        	mTitle = orgInfo.mTitle;
        }
	}


	/**
	 * Free-text note of one raw contact; the copy constructor requires a non-null argument.
	 */
	public static class NoteInfo extends BaseInfo{
    	public String mNote;
    	
    	public NoteInfo(){}
    	    	
    	public NoteInfo(NoteInfo noteInfo){
    		mId = noteInfo.mId;
    		mRawContactID = noteInfo.mRawContactID;
    		mNote = noteInfo.mNote;
    	}
	}

    /**
     * SIP address of one raw contact; the copy constructor requires a non-null argument.
     */
    public static class SipAddressInfo extends BaseInfo{
    	public String mSipAddress;
		
		public SipAddressInfo(){}
		
		public SipAddressInfo(SipAddressInfo sipInfo){
			mId = sipInfo.mId;
			mRawContactID = sipInfo.mRawContactID;
			mSipAddress = sipInfo.mSipAddress;
		}
	}
	
    public static class ImInfo extends BaseInfo{
    	/**
    	 * IM protocol constants from ContactsContract.CommonDataKinds.Im, AIM first.
    	 */
    	public static final int[] IM_PROTOCOL_ARRAY = {
			ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM,
	    	ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN,
	    	ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO,
	    	ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE,
	    	ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ,
	    	ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK,
	    	ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ,
		    ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER,
		    ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING};
		
    	public int mProtocol;
    	public String mProtocolLabel;
    	public String mCustomLabel;
        /**
         * The IM handle; checkDuplicates uses this text alone as the key, whatever the protocol.
         */
        public String mData;
        
        public ImInfo(){}
        
        /**
         * Copies ids, handle, protocol, both labels and the duplicate flag; the argument must be
         * non-null.
         */
        public ImInfo(ImInfo imInfo){
        	mId = imInfo.mId;
        	mRawContactID = imInfo.mRawContactID;
        	mData = imInfo.mData;
        	mProtocol = imInfo.mProtocol;
        	mProtocolLabel = imInfo.mProtocolLabel;
        	mCustomLabel = imInfo.mCustomLabel;
        	mIsDuplicate = imInfo.mIsDuplicate;
        }
	}
	
    public static class WebsiteInfo extends BaseInfo{
    	/**
    	 * checkDuplicates compares this text exactly.
    	 */
    	public String mUrl;
    	
    	public WebsiteInfo(){}
    	
    	public WebsiteInfo(WebsiteInfo webInfo){
    		mId = webInfo.mId;
        	mRawContactID = webInfo.mRawContactID;
        	mUrl = webInfo.mUrl;
        	mIsDuplicate = webInfo.mIsDuplicate;
    	}
	}
    
    public static class EventInfo extends BaseInfo{
		/**
		 * Event type constants from ContactsContract.CommonDataKinds.Event, TYPE_CUSTOM first.
		 */
		public static final int[] EVENT_TYPE_ARRAY = {
			ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM,
			ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY,
	        ContactsContract.CommonDataKinds.Event.TYPE_OTHER,
	        ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY};
    	
		/**
		 * Stored as text; checkDuplicates uses mDate concatenated with mLabel as the key, so two
		 * events count as equal when both strings match.
		 */
		public String mDate;
    	public int mType;
        public String mLabel;

        public EventInfo(){}
        
        public EventInfo(EventInfo eventInfo){
        	mId = eventInfo.mId;
        	mRawContactID = eventInfo.mRawContactID;
        	mDate = eventInfo.mDate;
        	mType = eventInfo.mType;
        	mLabel = eventInfo.mLabel;
        	mIsDuplicate = eventInfo.mIsDuplicate;
        }
	}
    
    public static class RelationInfo extends BaseInfo{
    	/**
    	 * Relation type constants from ContactsContract.CommonDataKinds.Relation, TYPE_CUSTOM
    	 * first.
    	 */
    	public static final int[] RELATION_TYPE_ARRAY = {
			ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM,
			ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT,
	    	ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER,
	    	ContactsContract.CommonDataKinds.Relation.TYPE_CHILD,
	    	ContactsContract.CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER,
	    	ContactsContract.CommonDataKinds.Relation.TYPE_FATHER,
	    	ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND,
	    	ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER,
	    	ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER,
	    	ContactsContract.CommonDataKinds.Relation.TYPE_PARENT,
	    	ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER,
	    	ContactsContract.CommonDataKinds.Relation.TYPE_REFERRED_BY,
			ContactsContract.CommonDataKinds.Relation.TYPE_RELATIVE,
			ContactsContract.CommonDataKinds.Relation.TYPE_SISTER,
			ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE};
		
		/**
		 * checkDuplicates uses mName concatenated with mLabel as the key; mType does not take
		 * part.
		 */
		public String mName;
    	public int mType;
        public String mLabel;

        public RelationInfo(){}
        
        public RelationInfo(RelationInfo relationInfo){
        	mId = relationInfo.mId;
        	mRawContactID = relationInfo.mRawContactID;
        	mName = relationInfo.mName;
        	mType = relationInfo.mType;
        	mLabel = relationInfo.mLabel;
        	mIsDuplicate = relationInfo.mIsDuplicate;
        }
	}
	
    /**
     * One account-level record inside a ContactInfo. Single items stay null until set, and each
     * list stays null until its first add, so every getter can return null and callers must check.
     */
    public static class RawContact{
		public String mId;
		public String mAccountName;
		public String mAccountType;
		
		private NameInfo mNameInfo;
		private PhotoInfo mPhotoInfo;
		private OrganizationInfo mOrganizationInfo;
		private NoteInfo mNoteInfo;
		private SipAddressInfo mSipAddressInfo;
		private ArrayList<PhoneInfo> mPhoneList;
		private ArrayList<EmailInfo> mEmailList;   
		private ArrayList<AddressInfo> mAddressList;
		private ArrayList<ImInfo> mImList; 
		private ArrayList<WebsiteInfo> mWebsiteList;
		private ArrayList<EventInfo> mEventList;
		private ArrayList<RelationInfo> mRelationList;
		
		public RawContact(){
			mId = INVALID_ID;
		}
		
		/**
		 * The string is stored as given, null included; ContactInfo's setters reach this
		 * constructor with null.
		 */
		public RawContact(String mRawContactID) {
			mId = mRawContactID;
		}
		
		/**
		 * A null argument is accepted and leaves the object in the cleared state, with mId at
		 * INVALID_ID.
		 */
		public RawContact(RawContact rawContact){
			deepCopyFrom(rawContact);
		}
		
		/**
		 * Runs clear() first, so the source must not be this object, or its data would be wiped
		 * before being read. Every present item and list element is rebuilt through its copy
		 * constructor. A null list stays null and an empty list becomes a new empty list.
		 */
		public void deepCopyFrom(RawContact rawContact){
			clear();
			
			if(rawContact != null){
				mId = rawContact.mId;
				mAccountName = rawContact.mAccountName;
				mAccountType = rawContact.mAccountType;
				
				if(rawContact.getNameInfo() != null)
					mNameInfo = new NameInfo(rawContact.getNameInfo());
				
				if(rawContact.getPhotoInfo() != null)
					mPhotoInfo = new PhotoInfo(rawContact.getPhotoInfo());
				
				if(rawContact.getNoteInfo() != null)
					mNoteInfo = new NoteInfo(rawContact.getNoteInfo());
				
				if(rawContact.getSipAddressInfo() != null)
					mSipAddressInfo = new SipAddressInfo(rawContact.getSipAddressInfo());
				
				if(rawContact.getOrganizationInfo() != null)
					mOrganizationInfo = new OrganizationInfo(rawContact.getOrganizationInfo());
				        
				if(rawContact.getPhoneList() != null){
					// Sized to the source so the copy loop adds without growing the backing array.
					mPhoneList = new ArrayList<PhoneInfo>(rawContact.getPhoneList().size());
					for(PhoneInfo phone : rawContact.getPhoneList()){
						mPhoneList.add(new PhoneInfo(phone));
					}
				}
				
				if(rawContact.getEmailList() != null){
					mEmailList = new ArrayList<EmailInfo>(rawContact.getEmailList().size());
					for(EmailInfo email : rawContact.getEmailList()){
						mEmailList.add(new EmailInfo(email));
					}
				}
				
				if(rawContact.getAddressList() != null){
					mAddressList = new ArrayList<AddressInfo>(rawContact.getAddressList().size());
					for(AddressInfo address : rawContact.getAddressList()){
						mAddressList.add(new AddressInfo(address));
					}
				}
				
				if(rawContact.getImList() != null){
					mImList = new ArrayList<ImInfo>(rawContact.getImList().size());
					for(ImInfo im : rawContact.getImList()){
						mImList.add(new ImInfo(im));
					}
				}
				
				if(rawContact.getWebsiteList() != null){
					mWebsiteList = new ArrayList<WebsiteInfo>(rawContact.getWebsiteList().size());
					for(WebsiteInfo web : rawContact.getWebsiteList()){
						mWebsiteList.add(new WebsiteInfo(web));
					}
				}
				
				if(rawContact.getEventList() != null){
					mEventList = new ArrayList<EventInfo>(rawContact.getEventList().size());
					for(EventInfo event : rawContact.getEventList()){
						mEventList.add(new EventInfo(event));
					}
				}
				
				if(rawContact.getRelationList() != null){
					mRelationList = new ArrayList<RelationInfo>(rawContact.getRelationList().size());
					for(RelationInfo relation : rawContact.getRelationList()){
						mRelationList.add(new RelationInfo(relation));
					}
				}
			}
			
		}
		
		/**
		 * Each clearXxxList call empties the list object in place before dropping it, so a list
		 * that a caller got earlier from getPhoneList and similar getters is empty afterwards too.
		 */
		public void clear(){
			mId = INVALID_ID;
			mAccountType = null;
			mAccountName = null;
			mNameInfo = null;
			mPhotoInfo = null;
			mNoteInfo = null;
			mSipAddressInfo = null;
			mOrganizationInfo = null;
			clearPhoneList();
			clearEmailList();
			clearAddressList();
			clearImList();
			clearWebsiteList();
			clearEventList();
			clearRelationList();
		}
		
		/**
		 * Resets mIsFavorite to 0 on phones and emails only; the other kinds have no such field.
		 */
		public void clearFavoriteItems(){
			if(mPhoneList != null)
				for(PhoneInfo phone : mPhoneList){
					phone.mIsFavorite = 0;
				}
			
			if(mEmailList != null)
				for(EmailInfo email : mEmailList){
					email.mIsFavorite = 0;
				}
		}
		
		/**
		 * Flattens the name, numbers, emails, addresses, organization, note, SIP address, IM
		 * handles and URLs into one string; events and relations are not included. String
		 * concatenation turns any null field into the text "null".
		 */
		public String toStringForSearch(){
	        StringBuilder result = new StringBuilder();
	        
	        if(mNameInfo != null){
	        	result.append(mNameInfo.getFullName()+ "\n");
	        }
	        
	        if(mPhoneList != null){
	        	for(PhoneInfo item: mPhoneList){
	        		// Numbers end with a space before the line break, unlike the other entries.
	        		result.append(item.mNumber+" \n");
	        	}
	        }
	        
	        if(mEmailList != null){
	        	for(EmailInfo item: mEmailList){
	        		result.append(item.mAddress+"\n");
	        	}
	        }
	        
	        if(mAddressList != null){
	        	for(AddressInfo item: mAddressList){
	        		// AddressInfo.toString ends with a space and no line break, so the next item
	        		// continues on the same line.
	        		result.append(item.toString());
	        	}
	        }
	        	        	        	
        	if(mOrganizationInfo != null){
        		// The three parts are always written, so company "A", department null and title
        		// "T" give "A null T\n".
        		result.append(mOrganizationInfo.mCompany+ " "+ mOrganizationInfo.mDepartment+ " " +mOrganizationInfo.mTitle+"\n");
	        }
	        
        	if(mNoteInfo != null){
        		result.append(mNoteInfo.mNote+"\n");
	        }
        	
        	if(mSipAddressInfo != null){
        		result.append(mSipAddressInfo.mSipAddress+"\n");
	        }
        	
	        if(mImList != null){
	        	for(ImInfo item: mImList){
	        		result.append(item.mData+"\n");
	        	}
	        }
	        
	        if(mWebsiteList != null){
	        	for(WebsiteInfo item: mWebsiteList){
	        		result.append(item.mUrl+"\n");
	        	}
	        }
	        
			return result.toString();
		}
		
		@Override
		public String toString(){
	        StringBuilder result = new StringBuilder();
	        
	        result.append(mId+"\n");
	        
	        if(mNameInfo != null){
	        	result.append(mNameInfo.mId+ " " +mNameInfo.getFullName()+ "\n");
	        }
	        
	        if(mPhotoInfo != null){
        		result.append(mPhotoInfo.mId+ " "+ mPhotoInfo.mRawContactID
        				+ " " +mPhotoInfo.mPhotoUri+ " " +mPhotoInfo.mLocalPhotoUri+" \n");
	        }
	        
	        if(mPhoneList != null){
	        	for(PhoneInfo item: mPhoneList){
	        		result.append(item.mId+ " "+ item.mRawContactID
	        				+ " " +item.mNumber+ " \n");
	        	}
	        }
	        
	        if(mEmailList != null){
	        	for(EmailInfo item: mEmailList){
	        		result.append(item.mId+ " "+ item.mRawContactID+ " " +item.mAddress+"\n");
	        	}
	        }
	        
	        if(mAddressList != null){
	        	for(AddressInfo item: mAddressList){
	        		result.append(item.mId+ " "+ item.mRawContactID+ 
	        				" " +item.mStreet+ " " +item.mCity+ " " + item.mState
	        				+ " " +item.mZipCode+ " " +item.mCountry+" n");
	        	}
	        }
	        	        	        	
        	if(mOrganizationInfo != null){
        		result.append(mOrganizationInfo.mId+" "+mOrganizationInfo.mRawContactID+" "+
        				mOrganizationInfo.mCompany+"\n" +mOrganizationInfo.mTitle);
	        }
	        
        	if(mNoteInfo != null){
        		result.append(mNoteInfo.mId+" "+mNoteInfo.mRawContactID+" "+
        				mNoteInfo.mNote+"\n");
	        }
        	
        	if(mSipAddressInfo != null){
        		result.append(mSipAddressInfo.mSipAddress+"\n");
	        }
        	
	        if(mImList != null){
	        	for(ImInfo item: mImList){
	        		result.append(item.mData+ " "+item.mProtocol+ " " +item.mProtocolLabel
	        				+ " " +item.mCustomLabel+"\n");
	        	}
	        }
	        
	        if(mWebsiteList != null){
	        	for(WebsiteInfo item: mWebsiteList){
	        		result.append(item.mUrl+"\n");
	        	}
	        }
	        
	        if(mEventList != null){
	        	for(EventInfo item: mEventList){
	        		result.append(item.mId+ " "+ item.mRawContactID
	        				+ " " +item.mType+ " " +item.mDate+"\n");
	        	}
	        }
	        
	        if(mRelationList != null){
	        	for(RelationInfo item: mRelationList){
	        		result.append(item.mId+ " "+ item.mRawContactID
	        				+ " " +item.mType+ " " +item.mName+"\n");
	        	}
	        }
	        
			return result.toString();
		}
		
		//============NameInfo
		public void setNameInfo(NameInfo nameInfo){
			// Stores the given object itself, not a copy; the same holds for the other setters
			// below.
			mNameInfo = nameInfo;
		}
		
		public NameInfo getNameInfo(){
			return mNameInfo;
		}
		
		//============PhotoInfo
		public void setPhotoInfo(PhotoInfo photoInfo){
			mPhotoInfo = photoInfo;
		}
		
		public PhotoInfo getPhotoInfo(){
			return mPhotoInfo;
		}
		
		//================OrganizationInfo
		public void setOrganizationInfo(OrganizationInfo orgnizationInfo){
			mOrganizationInfo = orgnizationInfo;
		}
		
		public OrganizationInfo getOrganizationInfo(){
			return mOrganizationInfo;
		}
		
		//================NoteInfo
		public void setNoteInfo(NoteInfo noteInfo){
			mNoteInfo = noteInfo;
		}
		
		public NoteInfo getNoteInfo(){
			return mNoteInfo;
		}
		
		//=========SipAddressInfo
		public void setSipAddressInfo(SipAddressInfo SipAddressInfo){
			mSipAddressInfo = SipAddressInfo;
		}
		
		public SipAddressInfo getSipAddressInfo(){
			return mSipAddressInfo;
		}
		
        //=========Phone
        public ArrayList<PhoneInfo> getPhoneList(){
        	// Returns the live list, or null if nothing has been added; changes made through it
        	// change this raw contact.
        	return mPhoneList;
		}
        
        //=========Email
        public ArrayList<EmailInfo> getEmailList(){
        	return mEmailList;
		}
        
        //=========Address
        public ArrayList<AddressInfo> getAddressList(){
        	return mAddressList;
		}
        
        //=========Im
        public ArrayList<ImInfo> getImList(){
        	return mImList;
		}

        //=========Website
        public ArrayList<WebsiteInfo> getWebsiteList(){
        	return mWebsiteList;
		}
        
        //=========Event
        public ArrayList<EventInfo> getEventList(){
        	return mEventList;
		}
        
        //=========Relation
        public ArrayList<RelationInfo> getRelationList(){
        	return mRelationList;
		}
		
		public int getPhoneItemCount(){
			// Treats an absent list as zero entries, so callers do not need a null check.
			return mPhoneList == null ? 0: mPhoneList.size();
		}
		
		public int getEmailItemCount(){
			return mEmailList == null ? 0: mEmailList.size();
		}
        
        /**
         * Creates the list on first use and appends without checking for repeats; checkDuplicates
         * flags repeats later.
         */
        public void addPhone(PhoneInfo phoneInfo){
			if(mPhoneList == null){
				mPhoneList = new ArrayList<PhoneInfo>();
			}
			mPhoneList.add(phoneInfo);
		}
		
		public void addEmail(EmailInfo emailInfo){
			if(mEmailList == null){
				mEmailList = new ArrayList<EmailInfo>();
			}
			mEmailList.add(emailInfo);
		}
		
		public void addAddress(AddressInfo addressInfo){
			if(mAddressList == null){
				mAddressList = new ArrayList<AddressInfo>();
			}
			mAddressList.add(addressInfo);
		}
		
		public void addIm(ImInfo imInfo){
			if(mImList == null){
				mImList = new ArrayList<ImInfo>();
			}
			mImList.add(imInfo);
		}
		
		public void addWebsite(WebsiteInfo webInfo){
			if(mWebsiteList == null){
				mWebsiteList = new ArrayList<WebsiteInfo>();
			}
			mWebsiteList.add(webInfo);
		}
		
		public void addEvent(EventInfo eventInfo){
			if(mEventList == null){
				mEventList = new ArrayList<EventInfo>();
			}
			mEventList.add(eventInfo);
		}
		
		public void addRelation(RelationInfo relationInfo){
			if(mRelationList == null){
				mRelationList = new ArrayList<RelationInfo>();
			}
			mRelationList.add(relationInfo);
		}
		
		public void clearPhoneList(){
			// Empties the list object before dropping the reference, which also empties any copy
			// of the reference held elsewhere.
			if(mPhoneList != null){
				mPhoneList.clear();
				mPhoneList = null;
			}
		}
		
		public void clearEmailList(){
			if(mEmailList != null){
				mEmailList.clear();
				mEmailList = null;
			}
		}
		
		public void clearAddressList(){
			if(mAddressList != null){
				mAddressList.clear();
				mAddressList = null;
			}
		}
		
		public void clearImList(){
			if(mImList != null){
				mImList.clear();
				mImList = null;
			}
		}
		
		public void clearWebsiteList(){
			if(mWebsiteList != null){
				mWebsiteList.clear();
				mWebsiteList = null;
			}
		}
		
		
		public void clearEventList(){
			if(mEventList != null){
				mEventList.clear();
				mEventList = null;
			}
		}
		
		public void clearRelationList(){
			if(mRelationList != null){
				mRelationList.clear();
				mRelationList = null;
			}
		}
	}
    
	/**
	 * Null until the first write through getRawContact or a copy from a source that has a list.
	 * Nearly all accessors below use only index 0; clear, clearFavoriteItems, toString and
	 * toStringForSearch visit every entry.
	 */
	public ArrayList<RawContact> mRawContactList; 
	
	public ContactInfo(){
		mContactID = INVALID_ID;
	}
	
	/**
	 * A null id is replaced by INVALID_ID.
	 */
	public ContactInfo(String contactId){
		if(contactId != null)
			mContactID = contactId;
		else
			mContactID = INVALID_ID;
	}
	
	
	public ContactInfo(boolean isFromLocal){
		mContactID = INVALID_ID;
		mIsFromLocalDB = isFromLocal;
	}
	
	public ContactInfo(String contactId, boolean isFromLocal){
		if(contactId != null)
			mContactID = contactId;
		else
			mContactID = INVALID_ID;
		mIsFromLocalDB = isFromLocal;
	}
	
	/**
	 * Starts from null fields and delegates to deepCopyFrom, so a null argument gives a cleared
	 * contact.
	 */
	public ContactInfo(ContactInfo contactInfo){
		deepCopyFrom(contactInfo);
	}
	
	/**
	 * Clears this object first, so the source must not be this object. Scalars are copied, and
	 * each raw contact is rebuilt through RawContact's copy constructor, so the two contacts share
	 * no RawContact or item objects.
	 */
	public void deepCopyFrom(ContactInfo item){
		clear();
		
		if(item != null){
			mContactID = item.mContactID;
			mStarred = item.mStarred;
			mHasPhoneNumber = item.mHasPhoneNumber;
			mDisplayName = item.mDisplayName;
			mPhotoUri = item.mPhotoUri;
			mLookUpKey = item.mLookUpKey;
			mSortingKey = item.mSortingKey;
			mFavoriteDataId = item.mFavoriteDataId;
			mRawContactID = item.mRawContactID;
			mIsFromLocalDB = item.mIsFromLocalDB;
			mIsOnlyForApp = item.mIsOnlyForApp;
			
			// When the source has no list, this object keeps its own list as clear() left it:
			// empty, or null if it never had one.
			if(item.mRawContactList != null){
				mRawContactList = new ArrayList<RawContact>(item.mRawContactList.size());
				for(RawContact rawContact : item.mRawContactList){
					mRawContactList.add(new RawContact(rawContact));
				}
			}
		}
	}
	
	/**
	 * Creates the list and a first RawContact if needed and returns index 0. The argument is used
	 * only when the list is empty: with an empty list, getRawContact("7") creates and returns raw
	 * contact "7", while a later getRawContact("9") still returns "7".
	 */
	public RawContact getRawContact(String rawContactId){
		if(mRawContactList == null)
			mRawContactList = new ArrayList<RawContact>();
		
		if(mRawContactList.size() == 0){
			RawContact rawContact = new RawContact(rawContactId);
			mRawContactList.add(rawContact);
		}
		
		return mRawContactList.get(0);
	}

	//============NameInfo
	public void setNameInfo(NameInfo nameInfo){
		// Passes null, so a raw contact created by this call has mId null rather than INVALID_ID;
		// the other setters and most add methods behave the same way.
		getRawContact(null).setNameInfo(nameInfo);
	}
	
	public NameInfo getNameInfo(){
		// Reads only the first raw contact and returns null when there is none; the getters below
		// follow the same pattern.
		if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getNameInfo();
		
		else 
			return null;
	}
	
	/**
	 * Returns null when there is no name at all, but "" when a name exists with empty given and
	 * family names.
	 */
	public String getNameAcronym(){
		NameInfo nameInfo = getNameInfo();
		
		if(nameInfo != null)
			return nameInfo.getNameAcronym();
		
		else 
			return null;
	}
	
	//============PhotoInfo
	public void setPhotoInfo(PhotoInfo photoInfo){
		getRawContact(null).setPhotoInfo(photoInfo);
	}
	
	public PhotoInfo getPhotoInfo(){
		if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getPhotoInfo();
		
		else 
			return null;
	}
	
	//================OrganizationInfo
	public void setOrganizationInfo(OrganizationInfo orgnizationInfo){
		getRawContact(null).setOrganizationInfo(orgnizationInfo);
	}
	
	public OrganizationInfo getOrganizationInfo(){
		if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getOrganizationInfo();
		
		else 
			return null;
	}
	
	//================NoteInfo
	public void setNoteInfo(NoteInfo noteInfo){
		getRawContact(null).setNoteInfo(noteInfo);
	}
	
	public NoteInfo getNoteInfo(){
		if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getNoteInfo();
		
		else 
			return null;
	}
	
	//=========SipAddressInfo
	public void setSipAddressInfo(SipAddressInfo SipAddressInfo){
		getRawContact(null).setSipAddressInfo(SipAddressInfo);
	}
	
	public SipAddressInfo getSipAddressInfo(){
		if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getSipAddressInfo();
		
		else 
			return null;
	}
	
	
	//=========Phone
    public ArrayList<PhoneInfo> getPhoneList(){
    	if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getPhoneList();
		
		else 
			return null;
	}
    
    //=========Email
    public ArrayList<EmailInfo> getEmailList(){
    	if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getEmailList();
		
		else 
			return null;
	}
    
    //=========Address
    public ArrayList<AddressInfo> getAddressList(){
    	if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getAddressList();
		
		else 
			return null;
	}
    
    //=========Im
    public ArrayList<ImInfo> getImList(){
    	if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getImList();
		
		else 
			return null;
	}

    //=========Website
    public ArrayList<WebsiteInfo> getWebsiteList(){
    	if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getWebsiteList();
		
		else 
			return null;
	}
    
    //=========Event
    public ArrayList<EventInfo> getEventList(){
    	if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getEventList();
		
		else 
			return null;
	}
    
    //=========Relation
    public ArrayList<RelationInfo> getRelationList(){
    	if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getRelationList();
		
		else 
			return null;
	}
	
	public int getPhoneItemCount(){
		// Returns 0 when no raw contact exists, the same result as a raw contact with no phones.
		if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getPhoneItemCount();
		
		else 
			return 0;
	}
	
	public int getEmailItemCount(){
		if(mRawContactList != null && mRawContactList.size() > 0)
			return mRawContactList.get(0).getEmailItemCount();
		
		else 
			return 0;
	}
    
    public void addPhone(PhoneInfo phoneInfo){
		getRawContact(null).addPhone(phoneInfo);
	}
	
	public void addEmail(EmailInfo emailInfo){
		getRawContact(null).addEmail(emailInfo);
	}
	
	public void addAddress(AddressInfo addressInfo){
		// Passes the address's own raw contact id, which only matters when no raw contact exists
		// yet. Otherwise the address goes to the first raw contact even if the ids differ.
		getRawContact(addressInfo.mRawContactID).addAddress(addressInfo);
	}
	
	public void addIm(ImInfo imInfo){
		getRawContact(null).addIm(imInfo);
	}
	
	public void addWebsite(WebsiteInfo webInfo){
		getRawContact(null).addWebsite(webInfo);
	}
	
	public void addEvent(EventInfo eventInfo){
		getRawContact(null).addEvent(eventInfo);
	}
	
	public void addRelation(RelationInfo relationInfo){
		getRawContact(null).addRelation(relationInfo);
	}
	
	/**
	 * Resets the id fields and display data, clears every raw contact in place and empties the
	 * list, which stays allocated. mFavoriteDataId and the boolean flags keep their values.
	 */
	public void clear(){
		mContactID = INVALID_ID;
		mStarred = 0;
		mHasPhoneNumber = 0;
		mDisplayName = null;
		mPhotoUri = null;
		mLookUpKey = null;
		mSortingKey = null;
		mRawContactID = null;
		if(mRawContactList != null){
			for(RawContact rawContact : mRawContactList){
				rawContact.clear();
			}
			mRawContactList.clear();
		}
	}
	
	/**
	 * Applies to every raw contact, not only the first.
	 */
	public void clearFavoriteItems(){
		if(mRawContactList != null){
			for(RawContact rawContact : mRawContactList){
				rawContact.clearFavoriteItems();
			}
		}
	}
	
	/**
	 * Works on the first raw contact only. For each kind it walks the list in order: the first
	 * entry with a key is marked non-duplicate and each later match is marked duplicate. Emails
	 * "p", "q", "p" end as false, false, true. One HashSet is reused and cleared between kinds, so
	 * keys from different kinds never match.
	 */
	public void checkDuplicates(){
		HashSet<String> set = new HashSet<String>();
		
		//mark duplicate phone
		if(getPhoneList() != null){
			String number;
			for(PhoneInfo phoneInfo : getPhoneList()){
				// Whatever formatPhoneNumber returns is the key, so two spellings it maps to the
				// same string count as one number.
				number = PhoneNumberUtils.formatPhoneNumber(phoneInfo.mNumber);
				if(set.contains(number)){
					phoneInfo.mIsDuplicate = true;
				}else {
					phoneInfo.mIsDuplicate = false;
					set.add(number);
				}
			}
		}
		
		set.clear();
		//mark duplicate email
		if(getEmailList() != null){
			for(EmailInfo emailInfo : getEmailList()){
				// HashSet accepts null, so if two emails both have a null address, the second is
				// marked duplicate.
				if(set.contains(emailInfo.mAddress)){
					emailInfo.mIsDuplicate = true;
				}else {
					emailInfo.mIsDuplicate = false;
					set.add(emailInfo.mAddress);
				}
			}
		}
		
		set.clear();
		//mark duplicate address
		if(getAddressList() != null){
			for(AddressInfo addressInfo : getAddressList()){
				// This compares getFormatAddress(), which builds and caches the text from the
				// parts when it has not been set yet.
				if(set.contains(addressInfo.getFormatAddress())){
					addressInfo.mIsDuplicate = true;
				}else {
					addressInfo.mIsDuplicate = false;
					set.add(addressInfo.getFormatAddress());
				}
			}
		}
		
		set.clear();
		//mark duplicate im
		if(getImList() != null){
			for(ImInfo imInfo : getImList()){
				if(set.contains(imInfo.mData)){
					imInfo.mIsDuplicate = true;
				}else {
					imInfo.mIsDuplicate = false;
					set.add(imInfo.mData);
				}
			}
		}
		
		set.clear();
		//mark duplicate website
		if(getWebsiteList() != null){
			for(WebsiteInfo webInfo : getWebsiteList()){
				if(set.contains(webInfo.mUrl)){
					webInfo.mIsDuplicate = true;
				}else {
					webInfo.mIsDuplicate = false;
					set.add(webInfo.mUrl);
				}
			}
		}
		
		set.clear();
		//mark duplicate event
		if(getEventList() != null){
			for(EventInfo eventInfo : getEventList()){
				// Plain concatenation with no separator; a null label adds the text "null" to the
				// key.
				if(set.contains(eventInfo.mDate+ eventInfo.mLabel)){
					eventInfo.mIsDuplicate = true;
				}else {
					eventInfo.mIsDuplicate = false;
					set.add(eventInfo.mDate+ eventInfo.mLabel);
				}
			}
		}
		
		set.clear();
		//mark duplicate relation
		if(getRelationList() != null){
			for(RelationInfo relationInfo : getRelationList()){
				if(set.contains(relationInfo.mName+ relationInfo.mLabel)){
					relationInfo.mIsDuplicate = true;
				}else {
					relationInfo.mIsDuplicate = false;
					set.add(relationInfo.mName+ relationInfo.mLabel);
				}
			}
		}
		set.clear();
	}
	
	/**
	 * Unlike the getters, this covers every raw contact, appended in list order.
	 */
	public String toStringForSearch(){
		StringBuilder result = new StringBuilder();
		
		if(mRawContactList != null){
			for(RawContact rawContact : mRawContactList){
				result.append(rawContact.toStringForSearch());
			}
		}
		
		return result.toString();
	}
	
	@Override
	public String toString(){
		StringBuilder result = new StringBuilder();
		
		// Header line with contact id, raw contact id and starred value, followed by each raw
		// contact's own dump.
		result.append(mContactID+ " " +mRawContactID+ " " +mStarred+"\n");
		
		if(mRawContactList != null){
			for(RawContact rawContact : mRawContactList){
				result.append(rawContact.toString());
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Non-empty keys come before empty ones. A key starting with 'A'..'Z' comes before one that
	 * does not, and two keys on the same side use String.compareTo. "Bob" vs "#1" gives -1, "#1"
	 * vs "Bob" gives 1, "" vs "Bob" gives 1, and two empty keys give 0. The argument must be
	 * non-null.
	 */
	@Override
	public int compareTo(ContactInfo anotherItem) {
		int result = 0;
		
		// Skipped only when both keys are null or empty, which leaves the result at 0.
		if((!TextUtils.isEmpty(mSortingKey)) || (!TextUtils.isEmpty(anotherItem.mSortingKey))){
			if(TextUtils.isEmpty(anotherItem.mSortingKey)){
				result = -1;
			}else if(TextUtils.isEmpty(mSortingKey)){
				result = 1;
			}else{
				char startLetter1 = mSortingKey.charAt(0);
				char startLetter2 = anotherItem.mSortingKey.charAt(0);
				
				//keys starting with A-Z come before all others
				if(startLetter1 >= 'A' && startLetter1 <= 'Z' && (startLetter2 < 'A' || startLetter2 > 'Z')){
					result = -1;
				}else if((startLetter1 >= 'A' && startLetter1 <= 'Z') || (startLetter2 < 'A' || startLetter2 > 'Z')){
					result = mSortingKey.compareTo(anotherItem.mSortingKey);
				}else{
					result = 1;
				}
			}
		}
		
		return result; 
	}
}

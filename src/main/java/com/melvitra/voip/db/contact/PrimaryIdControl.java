/*
 * Hands out per-record-type counters for local primary keys, kept in one PrimaryIdData row in
 * Realm, and builds string ids from them. Each typed getter and setter only forwards a field name
 * to getNextIdForField or setNextIdForField, which look up the first PrimaryIdData row and create
 * one when none exists. Reading a counter never advances it, so a caller reads the value, uses it,
 * then stores the following value with the matching setter. Both paths can write to Realm, so they
 * belong inside a write transaction.
 */
package com.melvitra.voip.db.contact;

import android.support.annotation.NonNull;

import io.realm.Realm;

public class PrimaryIdControl {

	public static long getNextIdForContactData(Realm realm)
	{
		return getNextIdForField(realm, "contactDataId");
	}

	public static long getNextIdForPhoneNumberData(Realm realm)
	{
		return getNextIdForField(realm, "phoneNumberDataId");
	}

	public static long getNextIdForEmailAddressData(Realm realm)
	{
		return getNextIdForField(realm, "emailAddressDataId");
	}

	public static long getNextIdForPostalAddressData(Realm realm)
	{
		return getNextIdForField(realm, "postalAddressDataId");
	}

	public static long getNextIdForUrlAddressData(Realm realm)
	{
		return getNextIdForField(realm, "urlAddressDataId");
	}

	public static long getNextIdForSocialProfileData(Realm realm)
	{
		return getNextIdForField(realm, "socialProfileDataId");
	}

	public static long getNextIdForEventData(Realm realm)
	{
		return getNextIdForField(realm, "eventDataId");
	}

	public static long getNextIdForRelationData(Realm realm)
	{
		return getNextIdForField(realm, "relationDataId");
	}

	public static long getNextIdForCallLogData(Realm realm)
	{
		return getNextIdForField(realm, "recentCallsDataId");
	}

	/**
	 * Stores the value the next read will return; nothing here checks that it is larger than the
	 * current one.
	 */
	public static void setNextIdForContactData(Realm realm, long nextId)
	{
		setNextIdForField(realm, "contactDataId", nextId);
	}

	public static void setNextIdForPhoneNumberData(Realm realm, long nextId)
	{
		setNextIdForField(realm, "phoneNumberDataId", nextId);
	}

	public static void setNextIdForEmailAddressData(Realm realm, long nextId)
	{
		setNextIdForField(realm, "emailAddressDataId", nextId);
	}

	public static void setNextIdForPostalAddressData(Realm realm, long nextId)
	{
		setNextIdForField(realm, "postalAddressDataId", nextId);
	}

	public static void setNextIdForUrlAddressData(Realm realm, long nextId)
	{
		setNextIdForField(realm, "urlAddressDataId", nextId);
	}

	public static void setNextIdForSocialProfileData(Realm realm, long nextId)
	{
		setNextIdForField(realm, "socialProfileDataId", nextId);
	}

	public static void setNextIdForEventData(Realm realm, long nextId)
	{
		setNextIdForField(realm, "eventDataId", nextId);
	}

	public static void setNextIdForRelationData(Realm realm, long nextId)
	{
		setNextIdForField(realm, "relationDataId", nextId);
	}

	public static void setNextIdForCallLogData(Realm realm, long nextId)
	{
		setNextIdForField(realm, "recentCallsDataId", nextId);
	}


	/**
	 * The name must match a case in PrimaryIdData.getByField; an unknown name yields 0 rather than
	 * an error.
	 */
	public static long getNextIdForField(Realm realm, String field)
	{
		long nextId;
		PrimaryIdData idData = realm.where(PrimaryIdData.class).findFirst();
		// On first use the counter row is saved with every counter at 1, and 1 is returned
		// directly instead of being read back.
		if (idData == null) {
			idData = new PrimaryIdData();
			realm.copyToRealmOrUpdate(idData);
			nextId = 1;
		} else {
			nextId = idData.getByField(field);
		}
		return nextId;
	}

	public static void setNextIdForField(Realm realm, String field, long nextId)
	{
		PrimaryIdData idData = realm.where(PrimaryIdData.class).findFirst();
		// With no stored row, a fresh one is built, so after saving only the named field differs
		// from 1.
		if (idData == null) {
			idData = new PrimaryIdData();
		}
		idData.setByField(field, nextId);
		// A new row gets id 0 from its constructor, so repeated saves update that same single row
		// instead of adding rows.
		realm.copyToRealmOrUpdate(idData);
	}


	/**
	 * For example, 42 gives "obie42".
	 */
	public static String getLocalPrimaryId(long nextId)
	{
		return "obie"+ nextId;
	}

	/**
	 * For my profile, 7 gives "ObieMe7"; otherwise the same "obie" form as the single-argument
	 * overload.
	 */
	public static String getLocalPrimaryId(long localMe, boolean isForMyProfile)
	{
		if (isForMyProfile) {
			return "ObieMe" + localMe;
		} else {
			return getLocalPrimaryId(localMe);
		}
	}

	/**
	 * startsWith is case-sensitive, so "ObieMe7" is not reported as local here;
	 * isLocalMyProfilePrimaryId covers those.
	 */
	public static boolean isLocalPrimaryId(@NonNull String primaryId)
	{
		return primaryId.startsWith("obie");
	}

	public static boolean isLocalMyProfilePrimaryId(@NonNull String primaryId)
	{
		return primaryId.startsWith("ObieMe");
	}
}

/*
 * Realm model holding one running counter per kind of contact or call record, plus a primary key.
 * Counters are read and written by name through getByField and setByField, whose string cases are
 * the same field names PrimaryIdControl passes in.
 */
package com.melvitra.voip.db.contact;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PrimaryIdData extends RealmObject
{
	/**
	 * Set to 0 by the constructor, so every instance built here has the same key and
	 * copyToRealmOrUpdate replaces the row rather than adding one.
	 */
	@PrimaryKey
	private long id;

	/**
	 * Each counter is the value returned as the next id for its kind of record.
	 */
	private long contactDataId;
	private long phoneNumberDataId;
	private long emailAddressDataId;
	private long postalAddressDataId;
	private long urlAddressDataId;
	private long socialProfileDataId;
	private long eventDataId;
	private long relationDataId;
	private long recentCallsDataId;

	/**
	 * Every counter starts at 1, matching the 1 that PrimaryIdControl.getNextIdForField returns
	 * when no row exists yet.
	 */
	public PrimaryIdData()
	{
		id = 0;
		contactDataId = 1;
		phoneNumberDataId = 1;
		emailAddressDataId = 1;
		postalAddressDataId = 1;
		urlAddressDataId = 1;
		socialProfileDataId = 1;
		eventDataId = 1;
		relationDataId = 1;
		recentCallsDataId = 1;
	}

	public long getByField(String field)
	{
		long nextId;
		// A string switch compares with equals, so names are case-sensitive, and a null field
		// throws NullPointerException.
		switch (field) {

			case "contactDataId":
				nextId = contactDataId;
				break;
			case "phoneNumberDataId":
				nextId = phoneNumberDataId;
				break;
			case "emailAddressDataId":
				nextId = emailAddressDataId;
				break;
			case "postalAddressDataId":
				nextId = postalAddressDataId;
				break;
			case "urlAddressDataId":
				nextId = urlAddressDataId;
				break;
			case "socialProfileDataId":
				nextId = socialProfileDataId;
				break;
			case "eventDataId":
				nextId = eventDataId;
				break;
			case "relationDataId":
				nextId = relationDataId;
				break;
			case "recentCallsDataId":
				nextId = recentCallsDataId;
				break;

			// Unknown names return 0, which cannot be told apart from a counter that was stored as
			// 0.
			default:
				nextId = 0;
				break;
		}
		return nextId;
	}

	public void setByField(String field, long nextId)
	{
		// An unknown name matches no case and leaves every counter unchanged, with no error.
		switch (field) {

			case "contactDataId":
				contactDataId = nextId;
				break;
			case "phoneNumberDataId":
				phoneNumberDataId = nextId;
				break;
			case "emailAddressDataId":
				emailAddressDataId = nextId;
				break;
			case "postalAddressDataId":
				postalAddressDataId = nextId;
				break;
			case "urlAddressDataId":
				urlAddressDataId = nextId;
				break;
			case "socialProfileDataId":
				socialProfileDataId = nextId;
				break;
			case "eventDataId":
				eventDataId = nextId;
				break;
			case "relationDataId":
				relationDataId = nextId;
				break;
			case "recentCallsDataId":
				recentCallsDataId = nextId;
				break;


		}
	}

}

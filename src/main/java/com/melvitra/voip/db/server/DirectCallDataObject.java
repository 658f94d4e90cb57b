/*
 * Realm-persisted record holding eleven string fields, among them a call destination, country and
 * area codes with their notes, a full code, a DNID, a CLID and a fast-direct-dial value. Getters
 * and setters drop the m prefix of each field and pass values straight through with no checks.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;

public class DirectCallDataObject extends RealmObject
{
	/**
	 * Every field, including this id, is a String, so leading zeros or a leading plus sign in
	 * codes and numbers are kept as given.
	 */
	private String mCalledNumberId;
	private String mCallDestination;
	private String mCountryCode;
	/**
	 * The full code is its own field, not built from the country and area codes, so changing those
	 * leaves it unchanged.
	 */
	private String mFullCode;
	private String mCountryNote;
	private String mAreaCode;
	private String mNote;
	private String mDnid;
	private String mFastDirectDial;
	private String mClid;
	private String mAreaNote;
	
	public String getAreaCode()
	{
		return mAreaCode;
	}
	
	public void setAreaCode( String mAreaCode )
	{
		this.mAreaCode = mAreaCode;
	}
	
	public String getAreaNote()
	{
		return mAreaNote;
	}
	
	public void setAreaNote( String mAreaNote )
	{
		this.mAreaNote = mAreaNote;
	}
	
	public String getCallDestination()
	{
		return mCallDestination;
	}
	
	public void setCallDestination( String mCallDestination )
	{
		this.mCallDestination = mCallDestination;
	}
	
	public String getCalledNumberId()
	{
		return mCalledNumberId;
	}
	
	public void setCalledNumberId( String mCalledNumberId )
	{
		this.mCalledNumberId = mCalledNumberId;
	}
	
	public String getClid()
	{
		return mClid;
	}
	
	public void setClid( String mClid )
	{
		this.mClid = mClid;
	}
	
	public String getCountryCode()
	{
		return mCountryCode;
	}
	
	public void setCountryCode( String mCountryCode )
	{
		this.mCountryCode = mCountryCode;
	}
	
	public String getCountryNote()
	{
		return mCountryNote;
	}
	
	public void setCountryNote( String mCountryNote )
	{
		this.mCountryNote = mCountryNote;
	}
	
	public String getDnid()
	{
		return mDnid;
	}
	
	public void setDnid( String mDnid )
	{
		this.mDnid = mDnid;
	}
	
	public String getFastDirectDial()
	{
		return mFastDirectDial;
	}
	
	public void setFastDirectDial( String mFastDirectDial )
	{
		this.mFastDirectDial = mFastDirectDial;
	}
	
	public String getFullCode()
	{
		return mFullCode;
	}
	
	public void setFullCode( String mFullCode )
	{
		this.mFullCode = mFullCode;
	}
	
	public String getNote()
	{
		return mNote;
	}
	
	public void setNote( String mNote )
	{
		this.mNote = mNote;
	}
}

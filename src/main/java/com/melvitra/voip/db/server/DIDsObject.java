/*
 * Realm-persisted record holding identifiers, costs, status codes with their text notes, caller-ID
 * flags, location codes and timestamps, each behind a plain getter and setter. Only doc_set_id is
 * marked @Ignore, so Realm leaves it out of storage while every other field is persisted. Nothing
 * here validates, converts or links values: currency is kept as a short-name string, timestamps as
 * raw strings and costs as ints, so callers must fill and interpret fields consistently
 * themselves.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class DIDsObject extends RealmObject
{
	private String country_note;
	/**
	 * Plain string, not a Realm link to Currency, so finding the matching Currency record means
	 * comparing this value with its currency_shortname.
	 */
	private String currency_shortname;
	private String documents_status_note;
	private String area_note;
	private int did_id;
	/**
	 * Integer code paired with documents_status_note; nothing here keeps the two in step, so set
	 * both together.
	 */
	private int documents_status;
	private int capacity;
	private int source_id;
	/**
	 * status is an int code, while status_name and status_note below are separate strings; none is
	 * derived from another, so an update to one leaves the others as they were.
	 */
	private int status;
	/**
	 * Costs are stored as ints with no unit or scale attached here.
	 */
	private int cost_monthly;
	private int cost_activation;
	private int manager_id;
	private int custom_service_id;
	private int warning_mode;
	/**
	 * id and did_id are two independent ints; neither setter touches the other.
	 */
	private int id;
	private String status_name;
	private String status_note;
	private String area_code;
	/**
	 * Boolean flags default to false until a setter is called.
	 */
	private boolean smart_clid;
	private boolean use_as_clid;
	private boolean active;
	/**
	 * Timestamps here and below are kept as unparsed strings, so no date parsing or checking
	 * happens on set or get.
	 */
	private String paid_until_ts;
	private String iso;
	private String country_code;
	private String deleted_ts;
	private String allocated_ts;
	private String number;
	private String ts;
	private String api_client_id;
	@Ignore
	private int doc_set_id;
	
	/**
	 * Realm model classes need a public no-argument constructor; this one leaves every field at
	 * its Java default.
	 */
	public DIDsObject()
	{
	
	}
	
	public int getDoc_set_id()
	{
		return doc_set_id;
	}
	
	public void setDoc_set_id( int doc_set_id )
	{
		// Both branches store the argument unchanged: 0 stores 0 and 12 stores 12.
		if ( doc_set_id == 0 )
			this.doc_set_id = 0;
		else
			this.doc_set_id = doc_set_id;
	}
	
	public String getDocuments_status_note()
	{
		return documents_status_note;
	}
	
	public void setDocuments_status_note( String documents_status_note )
	{
		this.documents_status_note = documents_status_note;
	}
	
	public int getCapacity()
	{
		return capacity;
	}
	
	public void setCapacity( int capacity )
	{
		this.capacity = capacity;
	}
	
	public int getCost_activation()
	{
		return cost_activation;
	}
	
	public void setCost_activation( int cost_activation )
	{
		this.cost_activation = cost_activation;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public void setStatus( int status )
	{
		this.status = status;
	}
	
	public String getTs()
	{
		return ts;
	}
	
	public void setTs( String ts )
	{
		this.ts = ts;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public void setActive( boolean active )
	{
		this.active = active;
	}
	
	public String getCountry_code()
	{
		return country_code;
	}
	
	public void setCountry_code( String country_code )
	{
		this.country_code = country_code;
	}
	
	public int getManager_id()
	{
		return manager_id;
	}
	
	public void setManager_id( int manager_id )
	{
		this.manager_id = manager_id;
	}
	
	public int getCustom_service_id()
	{
		return custom_service_id;
	}
	
	public void setCustom_service_id( int custom_service_id )
	{
		this.custom_service_id = custom_service_id;
	}
	
	public String getIso()
	{
		return iso;
	}
	
	public void setIso( String iso )
	{
		this.iso = iso;
	}
	
	public String getCurrency_shortname()
	{
		return currency_shortname;
	}
	
	public void setCurrency_shortname( String currency_shortname )
	{
		this.currency_shortname = currency_shortname;
	}
	
	public int getSource_id()
	{
		return source_id;
	}
	
	public void setSource_id( int source_id )
	{
		this.source_id = source_id;
	}
	
	public String getApi_client_id()
	{
		return api_client_id;
	}
	
	public void setApi_client_id( String api_client_id )
	{
		this.api_client_id = api_client_id;
	}
	
	public String getNumber()
	{
		return number;
	}
	
	public void setNumber( String number )
	{
		this.number = number;
	}
	
	public String getArea_code()
	{
		return area_code;
	}
	
	public void setArea_code( String area_code )
	{
		this.area_code = area_code;
	}
	
	public String getDeleted_ts()
	{
		return deleted_ts;
	}
	
	public void setDeleted_ts( String deleted_ts )
	{
		this.deleted_ts = deleted_ts;
	}
	
	public boolean isUse_as_clid()
	{
		return use_as_clid;
	}
	
	public void setUse_as_clid( boolean use_as_clid )
	{
		this.use_as_clid = use_as_clid;
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setId( int id )
	{
		this.id = id;
	}
	
	public boolean isSmart_clid()
	{
		return smart_clid;
	}
	
	public void setSmart_clid( boolean smart_clid )
	{
		this.smart_clid = smart_clid;
	}
	
	public String getPaid_until_ts()
	{
		return paid_until_ts;
	}
	
	public void setPaid_until_ts( String paid_until_ts )
	{
		this.paid_until_ts = paid_until_ts;
	}
	
	public String getStatus_note()
	{
		return status_note;
	}
	
	public void setStatus_note( String status_note )
	{
		this.status_note = status_note;
	}
	
	public String getStatus_name()
	{
		return status_name;
	}
	
	public void setStatus_name( String status_name )
	{
		this.status_name = status_name;
	}
	
	public String getAllocated_ts()
	{
		return allocated_ts;
	}
	
	public void setAllocated_ts( String allocated_ts )
	{
		this.allocated_ts = allocated_ts;
	}
	
	public int getWarning_mode()
	{
		return warning_mode;
	}
	
	public void setWarning_mode( int warning_mode )
	{
		this.warning_mode = warning_mode;
	}
	
	public int getDocuments_status()
	{
		return documents_status;
	}
	
	public void setDocuments_status( int documents_status )
	{
		this.documents_status = documents_status;
	}
	
	public int getCost_monthly()
	{
		return cost_monthly;
	}
	
	public void setCost_monthly( int cost_monthly )
	{
		this.cost_monthly = cost_monthly;
	}
	
	public String getArea_note()
	{
		return area_note;
	}
	
	public void setArea_note( String area_note )
	{
		this.area_note = area_note;
	}
	
	public int getDid_id()
	{
		return did_id;
	}
	
	public void setDid_id( int did_id )
	{
		this.did_id = did_id;
	}
	
	public String getCountry_note()
	{
		return country_note;
	}
	
	public void setCountry_note( String country_note )
	{
		this.country_note = country_note;
	}
}

/*
 * Realm-persisted record of one currency: an integer id, a full name, a short name and an integer
 * offer value, each read and written through a plain getter and setter that do no validation or
 * conversion.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;

public class Currency extends RealmObject
{
	private int offer;
	private String currency_shortname;
	private int currency_id;
	private String currency_name;
	
	public int getCurrency_id()
	{
		return currency_id;
	}
	
	public void setCurrency_id( int currency_id )
	{
		this.currency_id = currency_id;
	}
	
	public String getCurrency_name()
	{
		return currency_name;
	}
	
	public void setCurrency_name( String currency_name )
	{
		this.currency_name = currency_name;
	}
	
	public String getCurrency_shortname()
	{
		return currency_shortname;
	}
	
	public void setCurrency_shortname( String currency_shortname )
	{
		this.currency_shortname = currency_shortname;
	}
	
	public int getOffer()
	{
		return offer;
	}
	
	public void setOffer( int offer )
	{
		this.offer = offer;
	}
}

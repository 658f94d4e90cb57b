/*
 * Realm-persisted record of top-up values: two lists, one of RealmInt and one of RealmString
 * elements, plus strings for success, failure and cancelled values and for a hostname, an HTTPS
 * hostname, a domain and a section. Each field has a plain getter and setter with no checks.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Extra extends RealmObject
{
	/**
	 * topuplist and topuplistc are separate lists; nothing here ties their lengths or order
	 * together.
	 */
	private RealmList<RealmInt> topuplist;
	private RealmList<RealmString> topuplistc;
	private String topup_failed;
	private String topup_success;
	private String topup_cancelled;
	/**
	 * The plain and HTTPS hostnames are stored separately; neither is derived from the other.
	 */
	private String topup_hostname;
	private String topup_domain;
	private String topup_section;
	private String topup_hostname_https;
	
	public String getTopup_failed()
	{
		return topup_failed;
	}
	
	public void setTopup_failed( String topup_failed )
	{
		this.topup_failed = topup_failed;
	}
	
	public String getTopup_hostname_https()
	{
		return topup_hostname_https;
	}
	
	public void setTopup_hostname_https( String topup_hostname_https )
	{
		this.topup_hostname_https = topup_hostname_https;
	}
	
	public String getTopup_cancelled()
	{
		return topup_cancelled;
	}
	
	public void setTopup_cancelled( String topup_cancelled )
	{
		this.topup_cancelled = topup_cancelled;
	}
	
	public String getTopup_domain()
	{
		return topup_domain;
	}
	
	public void setTopup_domain( String topup_domain )
	{
		this.topup_domain = topup_domain;
	}
	
	public String getTopup_hostname()
	{
		return topup_hostname;
	}
	
	public void setTopup_hostname( String topup_hostname )
	{
		this.topup_hostname = topup_hostname;
	}
	
	public String getTopup_section()
	{
		return topup_section;
	}
	
	public void setTopup_section( String topup_section )
	{
		this.topup_section = topup_section;
	}
	
	public String getTopup_success()
	{
		return topup_success;
	}
	
	public void setTopup_success( String topup_success )
	{
		this.topup_success = topup_success;
	}
	
	public RealmList<RealmInt> getTopuplist()
	{
		return topuplist;
	}
	
	/**
	 * Assigns the given list as a whole, replacing the previous reference rather than adding to
	 * it; a null argument leaves the field null.
	 */
	public void setTopuplist( RealmList<RealmInt> topuplist )
	{
		this.topuplist = topuplist;
	}
	
	public RealmList<RealmString> getTopuplistc()
	{
		return topuplistc;
	}
	
	public void setTopuplistc( RealmList<RealmString> topuplistc )
	{
		this.topuplistc = topuplistc;
	}
}

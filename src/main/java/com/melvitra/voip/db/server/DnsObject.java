/*
 * Realm-persisted record holding one dns string, with no accessors.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;

public class DnsObject extends RealmObject
{
	private String dns;
	
	public DnsObject()
	{
	
	}
}

/*
 * Holds the app-specific permission name as a compile-time constant.
 */
package com.melvitra.voip;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.melvitra.voip.permission.C2D_MESSAGE";
	}
}

/*
 * Integer ids of the data-binding variables, matched by index to DataBinderMapper's name table.
 */
package com.melvitra.voip;

public class BR {
  public static final int _all = 0;

  public static final int digit = 1;

  public static final int isForDialer = 2;

  public static final int letter = 3;

  public static final int listener = 4;
}

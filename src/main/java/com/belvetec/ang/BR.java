/*
 * Holds only the catch-all data binding variable id, whose value is zero.
 */
package com.belvetec.ang;

/**
 * A convenient class to expose generated variable ids in the case that artifacts are not accessible
 * e.g. usage in data binding expressions from library module
 */
public class BR {
  public static final int _all = 0;
}

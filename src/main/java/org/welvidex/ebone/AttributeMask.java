/*
 * Bit flags for sprite attributes; each constant uses a distinct bit.
 */
package org.welvidex.ebone;

public class AttributeMask {

  public static final int COLOR_MASK = 2;
  public static final int POSITION_MASK = 1;
}

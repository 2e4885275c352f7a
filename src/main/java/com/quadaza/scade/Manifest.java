/*
 * Declares the application's custom permission name as a string constant.
 */
package com.quadaza.scade;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.scade.us.permission.C2D_MESSAGE";
  }
}

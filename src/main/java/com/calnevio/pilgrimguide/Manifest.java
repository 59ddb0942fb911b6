/*
 * Declares the app's two custom permission names as string constants in a nested permission class.
 */
package com.calnevio.pilgrimguide;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.calnevio.pilgrimguide.permission.MAPS_RECEIVE";
    public static final String C2D_MESSAGE="com.calnevio.pilgrimguide.permission.C2D_MESSAGE";
  }
}

/*
 * Holds the app's one custom permission name as a string constant.
 */
package com.norsavan.yami;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.norsavan.yami.permission.JPUSH_MESSAGE";
  }
}

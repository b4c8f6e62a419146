/*
 * Declares a custom permission's name string as a nested constant.
 */
package com.quasaza.community;

public final class Manifest {
  public static final class permission {
    public static final String bridge = "com.quasaza.community.andpermission.bridge";
  }
}

/*
 * Returns the SDK version name as a hard-coded string literal.
 */
package com.wk.sdk.version;

public class VersionInfo {
  public static String getVersionName() {
    return "1.7.7";
  }
}

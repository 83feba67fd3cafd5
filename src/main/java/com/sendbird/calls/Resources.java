/*
 * Exposes the app_name string resource id through a nested holder class.
 */
package com.sendbird.calls;

public final class Resources {

  private Resources() {}

  public static final class string {

    public static int app_name = R.string.app_name;

    private string() {}
  }
}

package me.quadaza.lib;

public final class R {

  public static final class string {
    public static final int app_name = 2131231025;
    public static final int lib_name = 2131231041;
    public static final int lib_version = 2131231042;
  }
}

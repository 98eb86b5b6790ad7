package pl.velvevel.tlsdamages;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

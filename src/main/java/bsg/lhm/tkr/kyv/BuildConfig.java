package bsg.lhm.tkr.kyv;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

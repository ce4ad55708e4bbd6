package com.tormevex.gaokao;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

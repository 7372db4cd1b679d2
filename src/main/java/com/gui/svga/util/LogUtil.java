package com.gui.svga.util;

/**
 * <p>Logcat优化</p>
 */
public final class LogUtil {

  /**
   * Mutable default tag for the calls without a tag argument. Changing it affects every caller.
   */
  public static String mTag = "LogUtil";
  private static final boolean isLog = false;

  /**
   * These values match android.util.Log's priorities, VERBOSE 2 through ASSERT 7.
   */
  public static final int V = 2;
  public static final int D = 3;
  public static final int I = 4;
  public static final int W = 5;
  public static final int E = 6;
  public static final int A = 7;

  private LogUtil() {
    // Throwing here also stops instantiation through reflection.
    throw new UnsupportedOperationException("u can't instantiate me...");
  }

  /**
   * Verbose
   *
   * @param contents Contents
   */
  public static void v(final String contents) {
    log(V, mTag, contents);
  }

  /**
   * Verbose
   *
   * @param tag      TAG
   * @param contents Contents
   */
  public static void vTag(final String tag, final String contents) {
    log(V, tag, contents);
  }

  /**
   * Debug
   *
   * @param contents Contents
   */
  public static void d(final String contents) {
    log(D, mTag, contents);
  }

  /**
   * Debug
   *
   * @param tag      TAG
   * @param contents Contents
   */
  public static void dTag(final String tag, final String contents) {
    log(D, tag, contents);
  }

  /**
   * Information
   *
   * @param contents Contents
   */
  public static void i(final String contents) {
    log(I, mTag, contents);
  }

  /**
   * information
   *
   * @param tag      TAG
   * @param contents Contents
   */
  public static void iTag(final String tag, final String contents) {
    log(I, tag, contents);
  }

  /**
   * Warning
   *
   * @param contents Contents
   */
  public static void w(final String contents) {
    log(W, mTag, contents);
  }

  /**
   * Warning
   *
   * @param tag      TAG
   * @param contents Contents
   */
  public static void wTag(final String tag, final String contents) {
    log(W, tag, contents);
  }

  /**
   * Error
   *
   * @param contents Contents
   */
  public static void e(final String contents) {
    log(E, mTag, contents);
  }

  /**
   * Error
   *
   * @param tag      TAG
   * @param contents Contents
   */
  public static void eTag(final String tag, final String contents) {
    log(E, tag, contents);
  }

  // Logging is disabled; all calls are no-ops.
  private static void log(final int type, final String tag, final String contents) {
  }

}

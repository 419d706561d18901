package ralrarex.android.util;

/**
 * Stand-in for the maker's localisation (ralrarex.android.util.LocaleUtil). The game's text is
 * Japanese and no other language ships with it, so every text stays as written and the Japanese
 * layout is the one used.
 */
public final class LocaleUtil {

  private LocaleUtil() {
  }

  /** The shipped text is the Japanese text; other locales fall back to it. */
  public static String translate(String text) {
    return text;
  }

  public static boolean isJapanese() {
    return true;
  }

  /** Whether names are counted in full-width characters, as Japanese text is. */
  public static boolean isWideMode() {
    return isJapanese();
  }

  /**
   * Whether the layouts for translated text are in use (plain text, foreign amounts) rather
   * than the Japanese one (styled text, yen).
   */
  public static boolean useFontRendering() {
    return !isJapanese();
  }
}

package ralrarex.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Stand-in for the maker's text utilities (ralrarex.android.util.StringUtil): splitting,
 * replacing and filling "<n>" placeholders, written from the game's own callers.
 */
public final class StringUtil {

  private StringUtil() {
  }

  /** Splits at every separator, keeping empty fields. */
  public static String[] split(String text, String separator) {
    return split(text, separator, false);
  }

  /**
   * Splits at every separator; empty fields keep their place, since the data rows are read by
   * position. With trim, each field loses the white space around it (the "\r" of a CRLF row).
   */
  public static String[] split(String text, String separator, boolean trim) {
    Vector<String> fields = new Vector<String>();
    int start = 0;
    int end;
    while ((end = text.indexOf(separator, start)) != -1) {
      fields.addElement(text.substring(start, end));
      start = end + separator.length();
    }
    fields.addElement(text.substring(start));
    String[] result = new String[fields.size()];
    for (int i = 0; i < result.length; i++) {
      String field = fields.elementAt(i);
      result[i] = trim ? field.trim() : field;
    }
    return result;
  }

  /**
   * The rows of a table in the archive: one a line, UTF-8, with line ends ("\n" or "\r\n")
   * removed and empty lines left out.
   */
  public static String[] readLines(Archive archive, String name) throws IOException {
    InputStream in = archive.open(name);
    try {
      Vector<String> rows = new Vector<String>();
      String[] lines = split(new String(StreamUtil.readAll(in), "UTF-8"), "\n");
      for (int i = 0; i < lines.length; i++) {
        String line = lines[i].endsWith("\r") ? lines[i].substring(0, lines[i].length() - 1) : lines[i];
        if (line.length() > 0) {
          rows.addElement(line);
        }
      }
      return rows.toArray(new String[rows.size()]);
    } finally {
      in.close();
    }
  }

  /** Replaces every occurrence of from with to. */
  public static String replace(String text, String from, String to) {
    if (from.length() == 0) {
      return text;
    }
    StringBuilder result = new StringBuilder();
    int start = 0;
    int end;
    while ((end = text.indexOf(from, start)) != -1) {
      result.append(text, start, end).append(to);
      start = end + from.length();
    }
    return result.append(text.substring(start)).toString();
  }

  /**
   * Fills "<0>", "<1>", ... in the template with the tab-separated values; a placeholder without
   * a value stays as it is.
   */
  public static String format(String template, String values) {
    String[] fields = split(values == null ? "" : values, "\t");
    StringBuilder result = new StringBuilder();
    int i = 0;
    while (i < template.length()) {
      int close = template.indexOf('>', i);
      if (template.charAt(i) == '<' && close > i + 1 && isNumber(template.substring(i + 1, close))) {
        int index = Integer.parseInt(template.substring(i + 1, close));
        if (index < fields.length) {
          result.append(fields[index]);
          i = close + 1;
          continue;
        }
      }
      result.append(template.charAt(i++));
    }
    return result.toString();
  }

  private static boolean isNumber(String text) {
    for (int i = 0; i < text.length(); i++) {
      if (!Character.isDigit(text.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}

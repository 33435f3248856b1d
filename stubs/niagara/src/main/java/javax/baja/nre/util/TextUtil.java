// Stand-in for the Niagara host API: string helpers.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;

public final class TextUtil
{
  /** Splits at each separator; empty pieces are kept. */
  public static String[] split(String s, char sep)
  {
    List<String> parts = new ArrayList<>();
    int start = 0;
    for (int i = 0; i <= s.length(); i++)
    {
      if (i == s.length() || s.charAt(i) == sep)
      {
        parts.add(s.substring(start, i));
        start = i + 1;
      }
    }
    return parts.toArray(new String[0]);
  }

  public static String join(String[] parts, char sep)
  {
    return String.join(String.valueOf(sep), parts);
  }

  public static int indexOf(StringBuffer s, String str, int from) { return s.indexOf(str, from); }

  public static String trimRight(String s)
  {
    int end = s.length();
    while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
    return s.substring(0, end);
  }

  private TextUtil() {}
}

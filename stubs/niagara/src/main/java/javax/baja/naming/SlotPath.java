// Stand-in for the Niagara host API: slot names hold letters, digits and '_' (no leading digit);
// escape writes any other character as $ and two hex digits ($u and four for wider ones).
package javax.baja.naming;

public final class SlotPath
{
  public static String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      boolean plain = c < 128 && (Character.isLetter(c) || c == '_' || (i > 0 && Character.isDigit(c)));
      if (plain) b.append(c);
      else if (c < 256) b.append('$').append(String.format("%02x", (int)c));
      else b.append("$u").append(String.format("%04x", (int)c));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c != '$') b.append(c);
      else if (s.charAt(i + 1) == 'u')
      {
        b.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16));
        i += 5;
      }
      else
      {
        b.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 2;
      }
    }
    return b.toString();
  }

  private SlotPath() {}
}

// Stand-in for the Niagara host API: a text pattern (used here as plain text).
package javax.baja.util;

import javax.baja.sys.BSimple;

public final class BFormat extends BSimple
{
  public static BFormat make(String pattern) { return new BFormat(pattern); }

  private BFormat(String pattern) { this.pattern = pattern; }

  @Override
  public String toString() { return pattern; }

  private final String pattern;
}

// Stand-in for the Niagara host API: a secret value that does not print itself.
package javax.baja.security;

import javax.baja.sys.BSimple;

public final class BPassword extends BSimple
{
  public static BPassword make(String value) { return new BPassword(value); }

  private BPassword(String value) { this.value = value; }

  public String getValue() { return value; }

  @Override
  public String toString() { return "****"; }

  private final String value;
}

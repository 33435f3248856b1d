// Stand-in for the Niagara host API: a string value.
package javax.baja.sys;

public final class BString extends BSimple
{
  public static BString make(String s) { return new BString(s); }

  private BString(String s) { this.s = s; }

  public String getString() { return s; }

  @Override
  public boolean equals(Object o) { return o instanceof BString && String.valueOf(s).equals(String.valueOf(((BString)o).s)); }

  @Override
  public int hashCode() { return String.valueOf(s).hashCode(); }

  @Override
  public String toString() { return s; }

  public static final Type TYPE = Sys.loadType(BString.class);
  private final String s;
}

// Stand-in for the Niagara host API: an int value.
package javax.baja.sys;

public final class BInteger extends BSimple
{
  public static BInteger make(int i) { return new BInteger(i); }

  private BInteger(int i) { this.i = i; }

  public int getInt() { return i; }

  @Override
  public String toString() { return String.valueOf(i); }

  private final int i;
}

// Stand-in for the Niagara host API: a history's collection interval (only irregular is asked for).
package javax.baja.history;

import javax.baja.sys.BSimple;

public final class BCollectionInterval extends BSimple
{
  public static BCollectionInterval makeIrregular() { return IRREGULAR; }

  private BCollectionInterval() {}

  @Override
  public String toString() { return "irregular"; }

  private static final BCollectionInterval IRREGULAR = new BCollectionInterval();
}

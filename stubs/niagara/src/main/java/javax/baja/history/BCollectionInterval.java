// Stand-in for the Niagara host API: a history's collection interval, regular or irregular.
package javax.baja.history;

import javax.baja.sys.BRelTime;
import javax.baja.sys.BSimple;

public final class BCollectionInterval extends BSimple
{
  public static BCollectionInterval makeIrregular() { return new BCollectionInterval(null); }

  public static BCollectionInterval make(BRelTime interval) { return new BCollectionInterval(interval); }

  private BCollectionInterval(BRelTime interval) { this.interval = interval; }

  @Override
  public String toString() { return interval == null ? "irregular" : interval.toString(); }

  private final BRelTime interval;
}

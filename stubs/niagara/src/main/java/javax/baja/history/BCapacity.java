// Stand-in for the Niagara host API: how many records a history keeps; the oldest go first.
package javax.baja.history;

import javax.baja.sys.BSimple;

public final class BCapacity extends BSimple
{
  public static BCapacity makeUnlimited() { return new BCapacity(Integer.MAX_VALUE); }

  public static BCapacity makeByRecordCount(int count) { return new BCapacity(count); }

  private BCapacity(int maxRecords) { this.maxRecords = maxRecords; }

  public int getMaxRecords() { return maxRecords; }

  @Override
  public String toString() { return maxRecords == Integer.MAX_VALUE ? "unlimited" : maxRecords + " records"; }

  private final int maxRecords;
}

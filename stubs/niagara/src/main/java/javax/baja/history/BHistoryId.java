// Stand-in for the Niagara host API: the id of a history in the database.
package javax.baja.history;

import javax.baja.sys.BSimple;

public final class BHistoryId extends BSimple
{
  public static final BHistoryId NULL = new BHistoryId("");

  public static BHistoryId make(String id) { return new BHistoryId(id); }

  private BHistoryId(String id) { this.id = id; }

  @Override
  public boolean equals(Object o) { return o instanceof BHistoryId && ((BHistoryId)o).id.equals(id); }

  @Override
  public int hashCode() { return id.hashCode(); }

  @Override
  public String toString() { return id; }

  private final String id;
}

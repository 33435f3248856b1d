// Stand-in for the Niagara host API: a history's id, record type, capacity and interval.
package javax.baja.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

/**
 * Only id, capacity and interval; Niagara's config also has recordType and fullPolicy.
 */
public class BHistoryConfig extends BComponent
{
  public static final Property id = newProperty(0, BHistoryId.NULL, null);
  public static final Property capacity = newProperty(0, BCapacity.makeByRecordCount(500), null);
  public static final Property interval = newProperty(0, BCollectionInterval.makeIrregular(), null);

  public BHistoryId getId() { return (BHistoryId)get(id); }

  public void setId(BHistoryId v) { set(id, v, null); }

  public BCapacity getCapacity() { return (BCapacity)get(capacity); }

  public void setCapacity(BCapacity v) { set(capacity, v, null); }

  public void setInterval(BCollectionInterval v) { set(interval, v, null); }
}

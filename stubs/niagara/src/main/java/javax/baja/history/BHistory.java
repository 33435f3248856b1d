// Stand-in for the Niagara host API: a history in the database: its config, record type and
// records in the order appended, no more than its capacity.
package javax.baja.history;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.Type;

public final class BHistory extends BObject
{
  BHistory(BHistoryConfig config, Type recordType)
  {
    this.config = config;
    this.recordType = recordType;
  }

  public Type getRecordType() { return recordType; }

  public synchronized List<BTrendRecord> getRecords() { return new ArrayList<>(records); }

  synchronized void append(BTrendRecord r)
  {
    records.add(r);
    while (records.size() > config.getCapacity().getMaxRecords()) records.remove(0);
  }

  synchronized void clear() { records.clear(); }

  synchronized int size() { return records.size(); }

  synchronized BTrendRecord last() { return records.isEmpty() ? null : records.get(records.size() - 1); }

  private final BHistoryConfig config;
  private final Type recordType;
  private final List<BTrendRecord> records = new ArrayList<>();
}

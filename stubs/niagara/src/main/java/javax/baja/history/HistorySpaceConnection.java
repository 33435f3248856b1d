// Stand-in for the Niagara host API: a connection to the history database.
package javax.baja.history;

import javax.baja.history.db.BHistoryDatabase;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Type;

public final class HistorySpaceConnection
{
  public HistorySpaceConnection(BHistoryDatabase db) { this.db = db; }

  /** 0 for no history (one not made yet). */
  public long getRecordCount(BHistory h) { return h == null ? 0 : h.size(); }

  public BAbsTime getLastTimestamp(BHistory h)
  {
    BTrendRecord last = h.last();
    return last == null ? BAbsTime.NULL : last.getTimestamp();
  }

  /** The history of the config's id, made with the record type if there is none. */
  public BHistory getOrCreateHistory(BHistoryConfig config, Type recordType)
  {
    return db.getHistories().computeIfAbsent(config.getId(), id -> new BHistory(config, recordType));
  }

  public BHistory getHistory(BHistoryId id) { return db.getHistories().get(id); }

  public void append(BHistory h, BTrendRecord r) { h.append(r); }

  public void clearAllRecords(BHistoryId id)
  {
    BHistory h = getHistory(id);
    if (h != null) h.clear();
  }

  public void deleteHistory(BHistoryId id) { db.getHistories().remove(id); }

  /** The records live in memory, so there is nothing to write. */
  public void flush(BHistory h) {}

  public void close() {}

  private final BHistoryDatabase db;
}

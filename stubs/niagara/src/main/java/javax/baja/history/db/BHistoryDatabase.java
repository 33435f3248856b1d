// Stand-in for the Niagara host API: the station's history database, held in memory.
package javax.baja.history.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.history.BHistory;
import javax.baja.history.BHistoryId;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public final class BHistoryDatabase extends BObject
{
  public HistorySpaceConnection getConnection(Context cx) { return new HistorySpaceConnection(this); }

  public Map<BHistoryId, BHistory> getHistories() { return histories; }

  private final Map<BHistoryId, BHistory> histories = new ConcurrentHashMap<>();
}

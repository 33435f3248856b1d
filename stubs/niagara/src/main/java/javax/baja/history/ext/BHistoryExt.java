// Stand-in for the Niagara host API: a point extension that keeps a history of its point. It is
// active while enabled and running; activated()/deactivated() tell it so. Its history is made in
// the history service's database on the first append.
package javax.baja.history.ext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.control.BControlPoint;
import javax.baja.history.BHistory;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

public abstract class BHistoryExt extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  /**
   * A plain string that nothing reads here; in Niagara this slot is a BActivePeriod that, together
   * with enabled, decides when the extension is active.
   */
  public static final Property activePeriod = newProperty(0, "always", null);
  public static final Property historyName = newProperty(0, BFormat.make("%parent.name%"), null);
  public static final Property historyConfig = newProperty(0, new BHistoryConfig(), null);

  /** The kind of record the history holds. */
  public abstract Type getRecordType();

  public void activated(BAbsTime startTime, BAbsTime currentTime, BStatusValue value) throws IOException {}

  public void deactivated(BAbsTime currentTime, BStatusValue value) {}

  public void clockChanged(BRelTime shift) throws Exception {}

  public boolean getEnabled() { return getBoolean(enabled); }

  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public boolean getActive() { return active; }

  public BFormat getHistoryName() { return (BFormat)get(historyName); }

  public void setHistoryName(BFormat v) { set(historyName, v, null); }

  public BHistoryConfig getHistoryConfig() { return (BHistoryConfig)get(historyConfig); }

  public BControlPoint getParentPoint() { return (BControlPoint)getParent(); }

  /** The history in the database, or null before the first append. */
  public BHistory getHistory()
  {
    return connection().getHistory(getHistoryConfig().getId());
  }

  public void append(BTrendRecord record) throws IOException
  {
    if (getHistoryConfig().getId().equals(BHistoryId.NULL))
      getHistoryConfig().setId(BHistoryId.make(getHistoryName().toString()));
    HistorySpaceConnection c = connection();
    c.append(c.getOrCreateHistory(getHistoryConfig(), getRecordType()), record);
  }

  @Override
  public void started() throws Exception { updateActive(); }

  @Override
  public void stopped() throws Exception
  {
    if (active) deactivate();
  }

  @Override
  public void changed(Property p, Context cx)
  {
    if (p.getName().equals(enabled.getName())) updateActive();
  }

  /**
   * Active follows enabled alone in this stub; Niagara also requires the active period to be in
   * effect.
   */
  private void updateActive()
  {
    if (getEnabled() && !active)
    {
      active = true;
      BAbsTime now = BAbsTime.now();
      try { activated(now, now, getParentPoint().getOutStatusValue()); }
      catch (IOException e) { log.log(Level.WARNING, "activation failed", e); }
    }
    else if (!getEnabled() && active) deactivate();
  }

  private void deactivate()
  {
    active = false;
    deactivated(BAbsTime.now(), getParentPoint().getOutStatusValue());
  }

  private static HistorySpaceConnection connection()
  {
    return ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase().getConnection(null);
  }

  private volatile boolean active;
  private static final Logger log = Logger.getLogger("history.ext");
}

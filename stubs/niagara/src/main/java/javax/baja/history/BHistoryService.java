// Stand-in for the Niagara host API: the service that holds the history database.
package javax.baja.history;

import javax.baja.history.db.BHistoryDatabase;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryService extends BComponent implements BIService
{
  public BHistoryDatabase getDatabase() { return database; }

  @Override
  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  public static final Type TYPE = Sys.loadType(BHistoryService.class);
  private final BHistoryDatabase database = new BHistoryDatabase();
}

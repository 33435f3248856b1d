// Stand-in for the Niagara host API: a manager's model: a table of the loaded value's rows.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;

public abstract class MgrModel
{
  protected MgrModel(BAbstractManager manager) {}

  protected abstract MgrColumn[] makeColumns();

  /** The rows the loaded value shows. */
  protected abstract BComponent[] makeRows(BComponent value);

  public MgrTable getTable() { return table; }

  void load(Object value) { table = new MgrTable(makeColumns(), makeRows((BComponent)value)); }

  private MgrTable table;
}

// Stand-in for the Niagara host API: the row of a new component being made from a learned entry:
// its default name and the cells toRow sets, which Add gives the component.
package javax.baja.workbench.mgr;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public class MgrEditRow
{
  public void setDefaultName(String name) { defaultName = name; }

  public void setCell(MgrColumn column, BValue value) { cells.put(column, value); }

  void applyTo(BComponent component) { cells.forEach((column, value) -> column.save(component, value)); }

  String defaultName;
  private final Map<MgrColumn, BValue> cells = new LinkedHashMap<>();
}

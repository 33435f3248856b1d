// Stand-in for the Niagara host API: the point manager's rows: the points under the loaded value
// whose type is one of the included types.
package javax.baja.driver.ui.point;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BControlPoint;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public abstract class PointModel extends MgrModel
{
  protected PointModel(BPointManager manager) { super(manager); }

  /** The kinds of point New offers. */
  public abstract MgrTypeInfo[] getNewTypes();

  public abstract Type[] getIncludeTypes();

  @Override
  protected BComponent[] makeRows(BComponent value)
  {
    List<BComponent> rows = new ArrayList<>();
    for (BControlPoint p : value.getChildren(BControlPoint.class))
      for (Type t : getIncludeTypes())
        if (p.getType().is(t))
        {
          rows.add(p);
          break;
        }
    return rows.toArray(new BComponent[0]);
  }
}

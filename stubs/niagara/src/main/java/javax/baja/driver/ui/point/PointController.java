// Stand-in for the Niagara host API: the point manager's commands: Add and Edit.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.MgrController;

public abstract class PointController extends MgrController
{
  protected PointController(BPointManager manager) { super(manager); }
}

// Stand-in for the Niagara host API: a Workbench manager view, without a GUI toolkit. Loading a
// value builds its model (a table of rows), its controller (commands) and its learn pane.
package javax.baja.workbench.mgr;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public abstract class BAbstractManager extends BObject
{
  protected abstract MgrModel makeModel();

  protected abstract MgrController makeController();

  protected abstract MgrLearn makeLearn();

  public void doLoadValue(BObject value, Context cx)
  {
    currentValue = value;
    if (model == null)
    {
      model = makeModel();
      controller = makeController();
      learn = makeLearn();
      controller.commands = controller.makeCommands();
    }
    model.load(value);
    controller.updateCommands();
  }

  public BObject getCurrentValue() { return currentValue; }

  public MgrModel getModel() { return model; }

  public MgrController getController() { return controller; }

  public MgrLearn getLearn() { return learn; }

  private BObject currentValue;
  private MgrModel model;
  private MgrController controller;
  private MgrLearn learn;
}

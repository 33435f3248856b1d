// Stand-in for the Niagara host API: a manager's commands, each enabled or not. Invoking Discover
// calls doDiscover(); Add adds what the learn pane's selected entries become.
package javax.baja.workbench.mgr;

import java.util.Arrays;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public abstract class MgrController
{
  protected MgrController(BAbstractManager manager) { this.manager = manager; }

  public interface IMgrCommand
  {
    String getLabel();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void invoke(Context cx) throws Exception;
  }

  public interface Handler
  {
    void run(Context cx) throws Exception;
  }

  public static class MgrCommand implements IMgrCommand
  {
    public MgrCommand(String label, Handler handler)
    {
      this.label = label;
      this.handler = handler;
    }

    @Override
    public String getLabel() { return label; }

    @Override
    public boolean isEnabled() { return enabled; }

    @Override
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /** Runs the command; a disabled one refuses. Edit needs Workbench's dialog. */
    @Override
    public void invoke(Context cx) throws Exception
    {
      if (!enabled) throw new IllegalStateException(label + " is disabled");
      if (handler != null) handler.run(cx);
    }

    @Override
    public String toString() { return label + (enabled ? "" : " (disabled)"); }

    private final String label;
    private final Handler handler;
    private boolean enabled = true;
  }

  public final MgrCommand add = new MgrCommand("Add", this::doAdd);
  public final MgrCommand edit = new MgrCommand("Edit", null);
  public final MgrCommand discover = new MgrCommand("Discover", this::doDiscover);

  /** The default commands; the manager keeps what this returns as the controller's commands. */
  protected IMgrCommand[] makeCommands() { return new IMgrCommand[] { add, edit }; }

  public IMgrCommand[] getCommands() { return commands.clone(); }

  /** A new array of the current commands followed by more. */
  protected IMgrCommand[] append(IMgrCommand[] current, IMgrCommand[] more)
  {
    IMgrCommand[] all = Arrays.copyOf(current, current.length + more.length);
    System.arraycopy(more, 0, all, current.length, more.length);
    return all;
  }

  /** Enables Edit while rows are selected; the others stay enabled. */
  public void updateCommands()
  {
    add.setEnabled(true);
    edit.setEnabled(manager.getModel().getTable().getSelectedComponents().length > 0);
    discover.setEnabled(true);
  }

  /**
   * Adds, under the loaded value, a component for each selected learned entry that the learn pane
   * finds existing in none of the table's rows: an instance of its first type, given the name and
   * cells of the row toRow fills.
   */
  void doAdd(Context cx) throws Exception
  {
    MgrLearn learn = manager.getLearn();
    for (Object entry : learn.selection)
    {
      if (Arrays.stream(manager.getModel().getTable().rows).anyMatch(c -> learn.isExisting(entry, c))) continue;
      BComponent component = (BComponent)learn.toTypes(entry)[0].getType().getTypeInfo().getInstance();
      MgrEditRow row = new MgrEditRow();
      learn.toRow(entry, row);
      row.applyTo(component);
      ((BComponent)manager.getCurrentValue()).add(row.defaultName, component);
      manager.getModel().load(manager.getCurrentValue());
    }
  }

  /** Discover's work; a manager's controller supplies it. */
  public void doDiscover(Context cx) throws Exception {}

  private final BAbstractManager manager;
  IMgrCommand[] commands = new IMgrCommand[0];
}

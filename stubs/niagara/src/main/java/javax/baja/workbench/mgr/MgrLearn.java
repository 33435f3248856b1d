// Stand-in for the Niagara host API: a manager's learn pane: the entries a learn job found, kept
// as the pane's roots. When its job completes, jobComplete() is called.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.sys.BComponent;

public abstract class MgrLearn
{
  protected MgrLearn(BAbstractManager manager) {}

  protected abstract MgrColumn[] makeColumns();

  /** The types a learned entry can become. */
  public abstract MgrTypeInfo[] toTypes(Object discovery) throws Exception;

  /** Fills a new component's row from a learned entry. */
  public abstract void toRow(Object discovery, MgrEditRow row);

  public boolean isExisting(Object discovery, BComponent component) { return false; }

  public BImage getIcon(Object discovery) { return null; }

  public void jobComplete(BJob job) {}

  public BJob getJob() { return job; }

  /** Shows the job's progress; jobComplete() follows when it ends. */
  public void setJob(BJob job)
  {
    this.job = job;
    job.whenComplete(this::jobComplete);
  }

  public void updateRoots(Object[] roots) { this.roots = roots.clone(); }

  public Object[] getRoots() { return roots.clone(); }

  /** Selects entries of the learn list by index, as the user does before Add. */
  public void select(int... indexes)
  {
    selection.clear();
    for (int i : indexes) selection.add(roots[i]);
  }

  private BJob job;
  private Object[] roots = new Object[0];
  final List<Object> selection = new ArrayList<>();
}

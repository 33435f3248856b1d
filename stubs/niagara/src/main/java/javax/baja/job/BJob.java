// Stand-in for the Niagara host API: work that runs on a thread of its own once submitted, with a
// log, progress, cancel and completion that listeners and waiters learn of.
package javax.baja.job;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public abstract class BJob extends BComponent
{
  public static final Property jobState = newProperty(Flags.READONLY | Flags.TRANSIENT, "idle", null);
  public static final Property progress = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

  /** The job's work; a throw fails the job. */
  public abstract void run(Context cx) throws Exception;

  /** Starts the job on a thread of its own and returns the ord that resolves to it. */
  public final BOrd submit(Context cx)
  {
    setString(jobState, "running", null);
    BOrd ord = BOrd.register("job:" + getHandle(), this);
    Thread t = new Thread(() -> {
      String end = "success";
      try { run(cx); }
      catch (Exception e)
      {
        log.message("Job failed: " + e);
        Logger.getLogger("job").log(Level.WARNING, "job failed", e);
        end = "failed";
      }
      complete(canceled ? "canceled" : end);
    }, "job " + getType());
    t.setDaemon(true);
    t.start();
    return ord;
  }

  public final JobLog log() { return log; }

  public final void progress(int percent) { setInt(progress, percent, null); }

  public final boolean isCanceled() { return canceled; }

  public final void cancel() { canceled = true; }

  /** Waits until the job is complete. */
  public final synchronized void join() throws InterruptedException
  {
    while (!complete) wait();
  }

  /** Calls the listener when the job completes, at once if it already has. */
  public final void whenComplete(Consumer<BJob> listener)
  {
    synchronized (this)
    {
      if (!complete)
      {
        listeners.add(listener);
        return;
      }
    }
    listener.accept(this);
  }

  private void complete(String state)
  {
    setString(jobState, state, null);
    List<Consumer<BJob>> toCall;
    synchronized (this)
    {
      complete = true;
      notifyAll();
      toCall = new ArrayList<>(listeners);
    }
    for (Consumer<BJob> l : toCall) l.accept(this);
  }

  private final JobLog log = new JobLog();
  private final List<Consumer<BJob>> listeners = new ArrayList<>();
  private volatile boolean canceled;
  private boolean complete;
}

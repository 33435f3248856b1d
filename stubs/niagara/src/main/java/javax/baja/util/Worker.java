// Stand-in for the Niagara host API: runs posted work in order on one thread of its own.
package javax.baja.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Worker
{
  public Worker(String name) { this.name = name; }

  public synchronized void post(Runnable r)
  {
    if (executor == null)
      executor = Executors.newSingleThreadExecutor(t -> {
        Thread thread = new Thread(t, name);
        thread.setDaemon(true);
        return thread;
      });
    executor.execute(r);
  }

  public synchronized void stop()
  {
    if (executor != null) executor.shutdown();
    executor = null;
  }

  private final String name;
  private ExecutorService executor;
}

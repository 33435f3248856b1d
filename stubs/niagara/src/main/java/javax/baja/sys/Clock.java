// Stand-in for the Niagara host API: the station clock and its timers, which invoke an action on a
// component each period until their ticket is cancelled.
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Clock
{
  public static BAbsTime time() { return BAbsTime.now(); }

  public static long millis() { return System.currentTimeMillis(); }

  public static Ticket schedulePeriodically(BComponent target, BRelTime period, Action action, BValue arg)
  {
    long ms = period.getMillis();
    return new Ticket(TIMERS.scheduleAtFixedRate(() -> {
      try { target.invoke(action, arg, null); }
      catch (RuntimeException e) { log.log(Level.SEVERE, "timer action " + action + " failed", e); }
    }, ms, ms, TimeUnit.MILLISECONDS));
  }

  public static final class Ticket
  {
    Ticket(ScheduledFuture<?> future) { this.future = future; }

    public void cancel() { future.cancel(false); }

    private final ScheduledFuture<?> future;
  }

  private static final ScheduledExecutorService TIMERS = Executors.newScheduledThreadPool(2, r -> {
    Thread t = new Thread(r, "clock");
    t.setDaemon(true);
    return t;
  });
  private static final Logger log = Logger.getLogger("sys.clock");

  private Clock() {}
}

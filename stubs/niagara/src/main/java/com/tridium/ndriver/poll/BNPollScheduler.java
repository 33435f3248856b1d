// Stand-in for the Niagara host API: polls each subscribed pollable periodically, at the rate of
// its poll frequency, while the scheduler runs.
package com.tridium.ndriver.poll;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;

public class BNPollScheduler extends BComponent
{
  public static final Property fastRate = newProperty(0, BRelTime.make(1000), null);
  public static final Property normalRate = newProperty(0, BRelTime.make(5000), null);
  public static final Property slowRate = newProperty(0, BRelTime.make(30000), null);

  public synchronized void subscribe(BINPollable p)
  {
    if (!polls.containsKey(p)) polls.put(p, schedule(p));
  }

  public synchronized void unsubscribe(BINPollable p)
  {
    ScheduledFuture<?> f = polls.remove(p);
    if (f != null) f.cancel(false);
  }

  @Override
  public synchronized void started()
  {
    executor = Executors.newScheduledThreadPool(2, r -> {
      Thread t = new Thread(r, "poll");
      t.setDaemon(true);
      return t;
    });
    polls.replaceAll((p, f) -> schedule(p));
  }

  @Override
  public synchronized void stopped()
  {
    executor.shutdownNow();
    executor = null;
  }

  private ScheduledFuture<?> schedule(BINPollable p)
  {
    if (executor == null) return null;
    BPollFrequency f = p.getPollFrequency();
    long ms = ((BRelTime)get(f == BPollFrequency.fast ? fastRate : f == BPollFrequency.slow ? slowRate : normalRate)).getMillis();
    return executor.scheduleWithFixedDelay(() -> {
      try { p.doPoll(); }
      catch (RuntimeException e) { log.log(Level.WARNING, "poll failed", e); }
    }, ms, ms, TimeUnit.MILLISECONDS);
  }

  private final Map<BINPollable, ScheduledFuture<?>> polls = new LinkedHashMap<>();
  private ScheduledExecutorService executor;
  private static final Logger log = Logger.getLogger("ndriver.poll");
}

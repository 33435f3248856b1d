// Stand-in for the Niagara host API: a complex with a life cycle. A station start runs started()
// depth-first, parent first; a child added to a running parent starts at once. Services register
// with Sys before their started() runs.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nav.BINavNode;

public class BComponent extends BComplex implements BINavNode
{
  public BIcon getIcon() { return null; }

  public boolean isParentLegal(BComponent parent) { return true; }

  public final boolean isRunning() { return running; }

  public void started() throws Exception {}

  public void stopped() throws Exception {}

  public void changed(Property p, Context cx) {}

  /** Called when a user of the component (a view, a link) subscribes to it. */
  public void subscribed() {}

  public void unsubscribed() {}

  /** Unique in this station, assigned on first use. */
  public final synchronized Object getHandle()
  {
    if (handle == null) handle = Integer.toHexString(HANDLES.incrementAndGet());
    return handle;
  }

  @Override
  public BINavNode[] getNavChildren() { return getChildren(BComponent.class); }

  /** Invokes the action through this component's do<Name> method. */
  public final BValue invoke(Action action, BValue arg, Context cx)
  {
    String name = action.getName();
    String doName = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (Method m : getClass().getMethods())
    {
      if (!m.getName().equals(doName) || m.getParameterCount() > 1) continue;
      try
      {
        Object r;
        if (m.getParameterCount() == 0) r = m.invoke(this);
        else
        {
          if (arg == null && action.getParameterDefault() != null) arg = action.getParameterDefault().newCopy();
          r = m.invoke(this, arg);
        }
        return r instanceof BValue ? (BValue)r : null;
      }
      catch (InvocationTargetException e)
      {
        if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
        throw new IllegalStateException(e.getCause());
      }
      catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }
    throw new IllegalArgumentException("No " + doName + " on " + getType());
  }

  @Override
  void valueSet(Property p, BValue v, Context cx, boolean added)
  {
    if (!running) return;
    if (v instanceof BComponent) ((BComponent)v).start();
    if (!added) changed(getProperty(p.getName()), cx);
  }

  @Override
  void released(BComplex child)
  {
    if (child instanceof BComponent) ((BComponent)child).stop();
    super.released(child);
  }

  /** Runs this component and its tree (the host starts a station or a virtual space so). */
  public final void start()
  {
    if (running) return;
    running = true;
    try
    {
      if (this instanceof BIService)
      {
        Sys.register((BIService)this);
        ((BIService)this).serviceStarted();
      }
      started();
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "start of " + getName() + " failed", e);
    }
    for (BComponent kid : getChildren(BComponent.class)) kid.start();
  }

  public final void stop()
  {
    if (!running) return;
    for (BComponent kid : getChildren(BComponent.class)) kid.stop();
    try
    {
      stopped();
      if (this instanceof BIService)
      {
        ((BIService)this).serviceStopped();
        Sys.unregister((BIService)this);
      }
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "stop of " + getName() + " failed", e);
    }
    running = false;
  }

  private static final AtomicInteger HANDLES = new AtomicInteger();
  private static final Logger log = Logger.getLogger("sys.component");
  private volatile boolean running;
  private Object handle;
}

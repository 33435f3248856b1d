// Stand-in for the Niagara host API: what subscribes components (a view, a link, a history);
// the component's subscribed()/unsubscribed() follow.
package javax.baja.sys;

import java.util.HashSet;
import java.util.Set;

public class Subscriber
{
  public synchronized void subscribe(BComponent c)
  {
    if (subscribed.add(c)) c.subscribed();
  }

  public synchronized void unsubscribe(BComponent c)
  {
    if (subscribed.remove(c)) c.unsubscribed();
  }

  private final Set<BComponent> subscribed = new HashSet<>();
}

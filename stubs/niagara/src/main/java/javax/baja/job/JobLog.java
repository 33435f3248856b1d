// Stand-in for the Niagara host API: the messages a job logs.
package javax.baja.job;

import java.util.ArrayList;
import java.util.List;

public final class JobLog
{
  public synchronized void message(String text) { messages.add(text); }

  public synchronized List<String> getMessages() { return new ArrayList<>(messages); }

  private final List<String> messages = new ArrayList<>();
}

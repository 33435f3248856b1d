// Stand-in for the Niagara host API: the list of views (agents) on a type.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

public class AgentList
{
  @Override
  public String toString() { return agents.toString(); }

  private final List<String> agents = new ArrayList<>();
}

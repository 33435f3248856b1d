// Stand-in for the Niagara host API: the list of views (agents) on a type. No views are registered
// with this stand-in, so the list is empty.
package javax.baja.agent;

public class AgentList
{
  @Override
  public String toString() { return "[]"; }
}

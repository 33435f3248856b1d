// Stand-in for the Niagara host API (written from the project's calls, not the maker's code):
// the root of every value and component.
package javax.baja.sys;

import javax.baja.agent.AgentList;

public abstract class BObject
{
  /** The type of this object; classes that declare a TYPE field return it. */
  public Type getType() { return Sys.loadType(getClass()); }

  /** Text of this object for the given context; plain toString by default. */
  public String toString(Context cx) { return toString(); }

  /** The views registered on this object's type: none are registered with this stand-in. */
  public AgentList getAgents() { return new AgentList(); }
}

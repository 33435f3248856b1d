// Stand-in for the Niagara host API: a node of the navigation tree.
package javax.baja.nav;

public interface BINavNode
{
  BINavNode[] getNavChildren();
}

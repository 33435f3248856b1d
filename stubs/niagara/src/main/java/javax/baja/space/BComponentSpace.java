// Stand-in for the Niagara host API: a space of components under one root.
package javax.baja.space;

import javax.baja.sys.BComponent;

public class BComponentSpace
{
  public BComponentSpace(BComponent root) { this.root = root; }

  public BComponent getRootComponent() { return root; }

  private final BComponent root;
}

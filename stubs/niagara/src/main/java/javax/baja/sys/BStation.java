// Stand-in for the Niagara host API: the station root; start() runs its tree, stop() stops it.
package javax.baja.sys;

public class BStation extends BComponent
{
  public static final Type TYPE = Sys.loadType(BStation.class);
}

// Stand-in for the Niagara host API: something the network's monitor pings.
package javax.baja.driver.ping;

public interface BIPingable
{
  void doPing();
}

// Stand-in for the Niagara host API: the proxy ext of a point that proxies nothing.
package javax.baja.driver.point;

import javax.baja.sys.Type;

public class BNullProxyExt extends BProxyExt
{
  @Override
  public Type getDeviceExtType() { return BPointDeviceExt.TYPE; }
}

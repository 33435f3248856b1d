// Stand-in for the Niagara host API: a point whose out value its proxy ext keeps. Subscribing the
// point subscribes its proxy ext's reads.
package javax.baja.control;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.driver.point.BNullProxyExt;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BReadWriteMode;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class BControlPoint extends BComponent
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property proxyExt = newProperty(0, new BNullProxyExt(), null);

  public BFacets getFacets() { return (BFacets)get(facets); }

  public void setFacets(BFacets v) { set(facets, v, null); }

  public BProxyExt getProxyExt() { return (BProxyExt)get(proxyExt); }

  public void setProxyExt(BProxyExt v) { set(proxyExt, v, null); }

  public BStatusValue getOutStatusValue() { return (BStatusValue)get("out"); }

  public void readOk(BStatusValue v) { setOut(v); }

  public void readFail() { setOut(getOutStatusValue().withStatus(BStatus.fault)); }

  @Override
  public void subscribed()
  {
    try { getProxyExt().readSubscribed(null); }
    catch (Exception e) { log.log(Level.WARNING, "readSubscribed failed", e); }
  }

  @Override
  public void unsubscribed()
  {
    try { getProxyExt().readUnsubscribed(null); }
    catch (Exception e) { log.log(Level.WARNING, "readUnsubscribed failed", e); }
  }

  /** The out value as text with the point's facets. */
  @Override
  public String toString(Context cx) { return getOutStatusValue().toString(getFacets()); }

  /** A writable's set: out takes the value; in readWrite mode the proxy ext writes it. */
  protected void written(BStatusValue v)
  {
    setOut(v);
    BProxyExt ext = getProxyExt();
    ext.set(BProxyExt.writeValue, v);
    if (ext.getMode() != BReadWriteMode.readWrite) return;
    try { ext.write(null); }
    catch (Exception e) { log.log(Level.WARNING, "write failed", e); }
  }

  private void setOut(BStatusValue v) { set(getProperty("out"), v); }

  private static final Logger log = Logger.getLogger("control.point");
}

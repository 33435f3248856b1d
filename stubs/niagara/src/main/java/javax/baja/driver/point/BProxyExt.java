// Stand-in for the Niagara host API: the extension that makes a control point a proxy of a value
// in a device. Reads reach the point's out; writes report back through writeOk/writeFail.
package javax.baja.driver.point;

import com.tridium.driver.util.DrUtil;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public abstract class BProxyExt extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property tuningPolicyName = newProperty(0, "defaultPolicy", null);
  public static final Property deviceFacets = newProperty(0, BFacets.NULL, null);
  public static final Property conversion = newProperty(0, "default", null);
  public static final Property readValue = newProperty(Flags.READONLY | Flags.TRANSIENT, (BValue)null, null);
  public static final Property writeValue = newProperty(Flags.READONLY | Flags.TRANSIENT, (BValue)null, null);

  public abstract Type getDeviceExtType();

  public BReadWriteMode getMode() { return BReadWriteMode.readonly; }

  /**
   * This stub leaves the body empty, so subscribing a point starts no reads unless a subclass
   * overrides it; in Niagara this method is abstract, for each driver to implement.
   */
  public void readSubscribed(Context cx) throws Exception {}

  public void readUnsubscribed(Context cx) throws Exception {}

  /** Starts a write of getWriteValue(); true when it was posted. */
  public boolean write(Context cx) throws Exception { return false; }

  public BStatus getStatus() { return (BStatus)get(status); }

  public String getFaultCause() { return getString(faultCause); }

  public BStatusValue getWriteValue() { return (BStatusValue)get(writeValue); }

  public BControlPoint getParentPoint() { return (BControlPoint)getParent(); }

  public BPointDeviceExt getDeviceExt() { return (BPointDeviceExt)DrUtil.getParent(this, getDeviceExtType()); }

  public BDeviceNetwork getNetwork() { return (BDeviceNetwork)DrUtil.getParent(this, BDeviceNetwork.TYPE); }

  /** The value read reaches the point's out. */
  public void readOk(BStatusValue v)
  {
    set(readValue, v);
    result(BStatus.ok, "");
    getParentPoint().readOk(v);
  }

  public void readFail(String cause)
  {
    result(BStatus.fault, cause);
    getParentPoint().readFail();
  }

  public void readReset() { result(BStatus.ok, ""); }

  public void writeOk(BStatusValue v)
  {
    set(writeValue, v);
    result(BStatus.ok, "");
  }

  public void writeFail(String cause) { result(BStatus.fault, cause); }

  private void result(BStatus s, String cause)
  {
    set(status, s);
    setString(faultCause, cause, null);
  }
}

// Stand-in for the Niagara host API: the communication settings of a driver network, with a status
// that follows the network's and a fault cause. Changes reach ccChanged().
package com.tridium.ndriver.datatypes;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public abstract class BCommConfig extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public BStatus getStatus() { return (BStatus)get(status); }

  public String getFaultCause() { return getString(faultCause); }

  public void setFaultCause(String v) { setString(faultCause, v, null); }

  /** Takes over the network's status. */
  public void statusUpdate()
  {
    if (getParent() instanceof BDeviceNetwork) set(status, ((BDeviceNetwork)getParent()).getStatus());
  }

  public void ccChanged(Property p, Context cx) {}

  @Override
  public void changed(Property p, Context cx) { ccChanged(p, cx); }
}

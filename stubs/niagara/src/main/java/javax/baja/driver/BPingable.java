// Stand-in for the Niagara host API: what networks and devices share: status, enabled, fault cause,
// health and the ping action with its results. Status follows enabled, config and ping results.
package javax.baja.driver;

import javax.baja.driver.ping.BIPingable;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public abstract class BPingable extends BComponent implements BIPingable
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property health = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Action ping = newAction(0, null);

  public BStatus getStatus() { return (BStatus)get(status); }

  public boolean getEnabled() { return getBoolean(enabled); }

  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public String getFaultCause() { return getString(faultCause); }

  public String getHealth() { return getString(health); }

  public void ping() { invoke(ping, null, null); }

  public void pingOk()
  {
    pingCause = null;
    // Health here is one text line of "Ok" or "Fail", the time and the cause, whereas Niagara
    // keeps a BPingHealth struct with separate last-ok time, last-fail time and fail cause.
    setString(health, "Ok " + BAbsTime.now(), null);
    updateStatus();
  }

  public void pingFail(String cause)
  {
    pingCause = cause;
    setString(health, "Fail " + BAbsTime.now() + " " + cause, null);
    updateStatus();
  }

  public void configOk()
  {
    configCause = null;
    updateStatus();
  }

  public void configFail(String cause)
  {
    configCause = cause;
    updateStatus();
  }

  @Override
  public void changed(Property p, Context cx)
  {
    if (p.getName().equals(enabled.getName())) updateStatus();
  }

  private void updateStatus()
  {
    int bits = (getEnabled() ? 0 : BStatus.DISABLED) | (configCause != null ? BStatus.FAULT : 0) | (pingCause != null ? BStatus.DOWN : 0);
    String cause = configCause != null ? configCause : pingCause != null ? pingCause : "";
    if (!cause.equals(getFaultCause())) setString(faultCause, cause, null);
    if (bits != getStatus().getBits()) set(status, BStatus.make(bits));
  }

  private volatile String pingCause;
  private volatile String configCause;
}

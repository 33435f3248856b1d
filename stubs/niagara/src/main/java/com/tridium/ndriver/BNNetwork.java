// Stand-in for the Niagara host API: a driver network that runs as a service of its own type and
// has a worker thread for work posted to it.
package com.tridium.ndriver;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BIService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Worker;

public abstract class BNNetwork extends BDeviceNetwork implements BIService
{
  public abstract String getNetworkName();

  public abstract Type getDeviceType();

  public abstract Type getDeviceFolderType();

  @Override
  public Type[] getServiceTypes() { return new Type[] { getType() }; }

  /** Throws ServiceNotFoundException when the network is not registered as a service. */
  @Override
  public void started() throws Exception
  {
    Sys.getService(getType());
  }

  @Override
  public void stopped() throws Exception
  {
    worker.stop();
  }

  public Worker getAsync() { return worker; }

  private final Worker worker = new Worker(getClass().getSimpleName());
}

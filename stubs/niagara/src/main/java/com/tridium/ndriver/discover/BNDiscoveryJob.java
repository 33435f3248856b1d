// Stand-in for the Niagara host API: runs the host's discovery on the job thread and keeps the
// objects found for the host to read.
package com.tridium.ndriver.discover;

import javax.baja.job.BJob;
import javax.baja.sys.Context;

public class BNDiscoveryJob extends BJob
{
  public BNDiscoveryJob(BINDiscoveryHost host) { this.host = host; }

  public void setDiscoveryPreferences(BNDiscoveryPreferences prefs) { this.prefs = prefs; }

  @Override
  public void run(Context cx) throws Exception
  {
    prefs.setJob(this);
    found = host.getDiscoveryObjects(prefs);
  }

  /** What the discovery found, once the job is complete. */
  public BINDiscoveryObject[] getDiscoveryObjects() { return found; }

  private final BINDiscoveryHost host;
  private BNDiscoveryPreferences prefs;
  private volatile BINDiscoveryObject[] found = new BINDiscoveryObject[0];
}

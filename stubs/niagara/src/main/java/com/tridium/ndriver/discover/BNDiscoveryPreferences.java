// Stand-in for the Niagara host API: the settings of a discovery, and the job that runs it.
package com.tridium.ndriver.discover;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public class BNDiscoveryPreferences extends BComponent
{
  /** The leaf type the discovery yields. */
  public Type getDiscoveryLeafType() { return BNDiscoveryLeaf.TYPE; }

  public BNDiscoveryJob getJob() { return job; }

  void setJob(BNDiscoveryJob job) { this.job = job; }

  private BNDiscoveryJob job;
}

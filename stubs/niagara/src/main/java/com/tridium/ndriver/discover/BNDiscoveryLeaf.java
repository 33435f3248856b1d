// Stand-in for the Niagara host API: a discovered object that can become a component of the
// station (one of its valid database types) and tell whether it already exists.
package com.tridium.ndriver.discover;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BNDiscoveryLeaf extends BComponent implements BINDiscoveryObject
{
  public abstract TypeInfo[] getValidDatabaseTypes();

  public abstract boolean isExisting(BComponent target);

  public abstract void updateTarget(BComponent target);

  public static final Type TYPE = Sys.loadType(BNDiscoveryLeaf.class);
}

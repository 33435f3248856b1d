/*
 * Sets up device discovery preferences whose only custom behaviour is returning
 * BEcosystemDeviceDiscoveryLeaf as the leaf type for discovered devices.
 */
package com.evvarix.belimoiot.discovery;

import com.tridium.ndriver.discover.BNDiscoveryPreferences;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Device Discovery Preferences
 */
@NiagaraType
public class BEcosystemDeviceDiscoveryPreferences extends BNDiscoveryPreferences {

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEcosystemDeviceDiscoveryPreferences.class);
  
  /**
   * Leaves of this type match existing BEvvarixIoTDevice components by deviceid alone.
   */
  @Override
  public Type getDiscoveryLeafType()
  {
    return BEcosystemDeviceDiscoveryLeaf.TYPE;
  }
}

/*
 * Sets up point discovery preferences whose only custom behaviour is returning
 * BEcosystemPointDiscoveryLeaf as the leaf type for discovered points.
 */
package com.evvarix.belimoiot.discovery;

import com.tridium.ndriver.discover.BNDiscoveryPreferences;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Point Discovery Preferences
 */
@NiagaraType
public class BEcosystemPointDiscoveryPreferences extends BNDiscoveryPreferences {

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEcosystemPointDiscoveryPreferences.class);

  /**
   * That leaf picks the control point class from its isBoolean, isNumeric, isEnum and canWrite
   * flags.
   */
  @Override
  public Type getDiscoveryLeafType()
  {
    return BEcosystemPointDiscoveryLeaf.TYPE;
  }

}

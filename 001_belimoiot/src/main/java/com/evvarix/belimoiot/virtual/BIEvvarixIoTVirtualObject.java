/*
 * Common contract for the virtual device and virtual point that may parent a virtual property,
 * which casts its parent to this type to read facets and the path name.
 */
package com.evvarix.belimoiot.virtual;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIPropertyContainer;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public interface BIEvvarixIoTVirtualObject  extends BInterface, 
														BIPropertyContainer {
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	public static final Type TYPE = Sys.loadType(BIEvvarixIoTVirtualObject.class);
	/*- ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	public void updateStatus();
	/**
	 * Supplies the enum range for a new enum value slot, and formats property values when
	 * useFacets is true.
	 */
	public BFacets getFacets();
	public String getVirtualPathName();
}

/*
 * Device folder that groups devices of the ecosystem network and may sit only under that network
 * or under another such folder.
 */
package com.evvarix.belimoiot;

import com.tridium.ndriver.BNDeviceFolder;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BEvvarixIoTGroup
extends BNDeviceFolder
{
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BEvvarixIoTGroup.class);

	public final BEvvarixDigitalEcosystem getEvvarixDigitalEcosystem()
    {
	    // Returns the owning network cast to the ecosystem type, which holds while the parent
	    // rules below are kept.
	    return (BEvvarixDigitalEcosystem)getNetwork();
    }

	/**
	 * This component can only be placed under the ecosystem network or another group
	 */
	@Override
	public boolean isParentLegal(BComponent c)
	{
		if (!super.isParentLegal(c)) return false;
		if(c instanceof BEvvarixDigitalEcosystem) return true;
		if(c instanceof BEvvarixIoTGroup) return true;
		return false;
	}
}

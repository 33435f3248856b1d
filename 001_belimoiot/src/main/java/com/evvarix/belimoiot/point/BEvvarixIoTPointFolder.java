/*
 * Groups this driver's proxy points under a device, and limits where such folders may be placed.
 */
package com.evvarix.belimoiot.point;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;
import com.evvarix.belimoiot.BEvvarixIoTDevice;
import com.tridium.ndriver.point.BNPointFolder;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Point Folder is used to organize points.
 */
@NiagaraType
public class BEvvarixIoTPointFolder extends BNPointFolder
{
	
//-------------------------------------------------------------------------------------------------------------
//Evvarix Functions
//-------------------------------------------------------------------------------------------------------------
	
    public final BEvvarixDigitalEcosystem getEvvarixDigitalEcosystem() { return (BEvvarixDigitalEcosystem)getNetwork(); }
    
    public final BEvvarixIoTDevice getEvvarixIoTDevice() { return (BEvvarixIoTDevice)getDevice(); }
    
//-------------------------------------------------------------------------------------------------------------

	/** Point folders can only be children of devices or point folders. */
  	@Override public boolean isParentLegal(BComponent parent)
	{
		// The framework's own parent rules are checked first. Only if they pass is the parent
		// limited to this driver's device or another folder of this type, which allows folders to
		// nest.
		if (!super.isParentLegal(parent))
			return false;
		return parent instanceof BEvvarixIoTDevice || parent instanceof BEvvarixIoTPointFolder;
	}
    
    public static final Type TYPE = Sys.loadType(BEvvarixIoTPointFolder.class);
    public Type getType() { return TYPE; }
}

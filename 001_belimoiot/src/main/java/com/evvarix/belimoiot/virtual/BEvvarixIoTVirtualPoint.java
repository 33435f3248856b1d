package com.evvarix.belimoiot.virtual;

import com.evvarix.belimoiot.BEvvarixIoTDevice;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.helpers.HelperVirtual;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.virtual.BVirtualComponent;

@NiagaraType

@NiagaraProperties({
 // Child properties use these facets to format values when useFacets is set. CreateValueSlot reads
 // its "range" entry for enum values.
 @NiagaraProperty(name    = "facets",
   type    = "BFacets",
   defaultValue   = "UNINITIALIZED_FACETS",
   flags    = 10)
, @NiagaraProperty(name    = "virtualPathName",
   type    = "String",
   defaultValue   = "",
   flags    = 6)
, @NiagaraProperty(name    = "propertiesInfo",
		   type    = "String",
		   defaultValue   = "",
		   flags    = 6)})

public class BEvvarixIoTVirtualPoint extends BVirtualComponent implements BIEvvarixIoTVirtualObject {
    
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
	private static final BFacets UNINITIALIZED_FACETS  = BFacets.make("initialized", BBoolean.FALSE);
	
	/*@ The facets for all BStatus children. */
	public static final Property facets  = newProperty(10, UNINITIALIZED_FACETS, null);
	
	/**
	 * Get the {@code facets} property.
	 * The facets for all BStatus children.
	 * @see #facets
	 */
	@Override
	public BFacets getFacets() { return (BFacets)get(facets); }
	
	/**
	 * Set the {@code facets} property.
	 * The facets for all BStatus children.
	 * @see #facets
	 */
	public void setFacets(BFacets v) { set(facets, v, null); }
	
	////////////////////////////////////////////////////////////////
	// Property "virtualPathName"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the {@code virtualPathName} property.
	 * @see #getVirtualPathName
	 * @see #setVirtualPathName
	 */
	public static final Property virtualPathName = newProperty(6, "", null);
	
	/**
	 * Get the {@code virtualPathName} property.
	 * @see #virtualPathName
	 */
	@Override
	public String getVirtualPathName() { return getString(virtualPathName); }
	
	/**
	 * Set the {@code virtualPathName} property.
	 * @see #virtualPathName
	 */
	public void setVirtualPathName(String v) { setString(virtualPathName, v, null); }

	////////////////////////////////////////////////////////////////
	// Property "propertiesInfo"
	////////////////////////////////////////////////////////////////
	
	/**
	 * Slot for the {@code propertiesInfo} property.
	 * @see #getPropertiesInfo
	 * @see #setPropertiesInfo
	 */
	public static final Property propertiesInfo = newProperty(6, "", null);

	/**
	 * Get the {@code propertiesInfo} property.
	 * @see #propertiesInfo
	 */
	public String getPropertiesInfo() { return getString(propertiesInfo); }

	/**
	 * Set the {@code propertiesInfo} property.
	 * @see #propertiesInfo
	 */
	public void setPropertiesInfo(String v) { setString(propertiesInfo, v, null); }

	//////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////
	public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BEvvarixIoTVirtualPoint.class);
    
	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	public BEvvarixIoTVirtualPoint(){}
	
	// Child properties read "pointId" from propertiesInfo when they poll. If pointId is empty,
	// their read fails.
	public BEvvarixIoTVirtualPoint(String virtualPathName, String propertiesInfo) {
		setVirtualPathName(virtualPathName);
		setPropertiesInfo(propertiesInfo);
	}

	@Override
	public String toString(Context cx) {
		// The display text is the path name only, without value or status.
		return getVirtualPathName();
	}
	
	public BEvvarixIoTDevice device(){
		// Returns null when the point is not under a virtual gateway, so callers must handle a
		// missing device.
		if (getVirtualGateway() == null){return null;}
		// Assumes the gateway is a BEvvarixIoTVirtualGateway; any other gateway type throws
		// ClassCastException.
		return ((BEvvarixIoTVirtualGateway)getVirtualGateway()).device();
	}

	@Override
	public void updateStatus() {
		log.fine("updateStatus");
		// we have to update status of all properties
		SlotCursor<Property> sc = getProperties();
		// Only children of type BEvvarixIoTVirtualProperty are visited; every other slot is
		// skipped. Each child recomputes its status from the device status and its own read state.
		while (sc.next(BEvvarixIoTVirtualProperty.class)){
			((BEvvarixIoTVirtualProperty)sc.get()).updateStatus();
		}
	}
	
	// Subscribing the point object subscribes each of its virtual properties.
	@Override
	public void subscribed() {
		HelperVirtual.subscribeProperties(this);
	}

	////////////////////////////////////////////////////////////////
	// Attributes  
	////////////////////////////////////////////////////////////////
	private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".virtualpoint");
}

/*
 * Virtual component that stands for the device itself in the gateway's virtual space, carrying its
 * facets and virtual path name as slots. The gateway builds it through the one-argument
 * constructor and adds its property children later. Status refreshes and subscriptions are passed
 * down to those children, and device() reaches the real device through the gateway once the object
 * is attached.
 */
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
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.virtual.BVirtualComponent;

/**
 * Virtual component for the device itself within the virtual gateway's space. Its children are
 * BEvvarixIoTVirtualProperty slots. Both properties are transient, so neither is persisted.
 */
@NiagaraType
@NiagaraProperties
(
        {
                @NiagaraProperty
                (
                        name = "facets",
                        type = "BFacets",
                        defaultValue = "UNINITIALIZED_FACETS",
                        flags = Flags.TRANSIENT | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "virtualPathName",
                        type = "String",
                        defaultValue = "",
                        flags = Flags.TRANSIENT | Flags.HIDDEN
                )
        }
)
public class BEvvarixIoTVirtualDevice extends BVirtualComponent implements BIEvvarixIoTVirtualObject
{
    // Default value of the facets slot: a facets set with the single key "initialized" mapped to
    // BBoolean.FALSE.
    private static final BFacets UNINITIALIZED_FACETS =
            BFacets.make(
                    "initialized", BBoolean.FALSE
            );

    // Serves the facets from the facets slot, so replacing the slot value changes what callers of
    // getFacets see.
    @Override
    public BFacets getFacets() { return (BFacets)get(facets); }

    public void setFacets(BFacets v) { set(facets, v, null); }

    public static final Property facets = newProperty(Flags.TRANSIENT | Flags.SUMMARY, UNINITIALIZED_FACETS, null);

    @Override
    public String getVirtualPathName() { return getString(virtualPathName); }

    public void setVirtualPathName(String v) { setString(virtualPathName, v, null); }

    public static final Property virtualPathName = newProperty(Flags.TRANSIENT | Flags.HIDDEN, "", null);

//----------------------------------------------------------------
// Object Settings
//----------------------------------------------------------------

    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BEvvarixIoTVirtualDevice.class);

    // Slot name under which the gateway's loadObjects adds this device object to the parent it is
    // loading. That name is looked up first, so a second load does not add another device object.
    public static final String virtualDefaultObjectName = "Device";
    public static final String propertyDeviceId = "deviceid";
    public static final String propertyDeviceName = "devicename";
    public static final String propertySerialNumber = "serialnumber";
    public static final String propertyProfileId = "profileid";

//----------------------------------------------------------------
// Constructor.
//----------------------------------------------------------------

    public BEvvarixIoTVirtualDevice()
    {

    }

    // Used by the gateway's factory. Besides storing the path name, it ORs HIDDEN into the facets
    // slot flags on this instance while keeping TRANSIENT and SUMMARY, so the facets are not shown
    // for device objects made this way. The no-argument constructor leaves both slots at their
    // defaults.
    public BEvvarixIoTVirtualDevice(String virtualPathName)
    {
        this.setVirtualPathName(virtualPathName);
        this.setFlags(facets, this.getFlags(facets) | Flags.HIDDEN);

    }

    // Displays as its virtual path name, for example "Device" for the object the gateway adds by
    // default.
    @Override
    public String toString(Context cx)
    {
        return this.getVirtualPathName();
    }

    // Returns null until the object is attached to a virtual gateway. The cast assumes that
    // gateway is a BEvvarixIoTVirtualGateway.
    public BEvvarixIoTDevice device()
    {
        if (getVirtualGateway() == null)
        {
            return null;
        }
        return ((BEvvarixIoTVirtualGateway)getVirtualGateway()).device();
    }

    // Only direct property children of type BEvvarixIoTVirtualProperty are refreshed; all other
    // slots are skipped.
    @Override
    public void updateStatus()
    {
        log.fine("updateStatus");
        SlotCursor<Property> sc = this.getProperties();
        while(sc.next(BEvvarixIoTVirtualProperty.class))
        {
            ((BEvvarixIoTVirtualProperty)sc.get()).updateStatus();
        }
    }

    // Subscribing the device object subscribes each of its virtual properties.
    @Override
    public void subscribed()
    {
        HelperVirtual.subscribeProperties(this);
    }

    // Logger named after the main logger name with the ".virtualdevice" suffix.
    private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".virtualdevice");
}

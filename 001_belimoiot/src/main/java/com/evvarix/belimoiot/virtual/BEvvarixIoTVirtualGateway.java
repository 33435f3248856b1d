/*
 * Serves a device's points as a virtual space of transient components under that device.
 * loadVirtualSlots is the entry point. A parent that is not a device, point or property object
 * receives one device object and one virtual point per discovered point. The device object and
 * each point receive property children parsed from a semicolon-separated string of alternating
 * escaped names and values. addVirtualSlot resolves a single named child through the same parsing,
 * updateStatus asks the root's children to refresh, and device() and network() reach the owning
 * device and its network through the parent chain.
 */
package com.evvarix.belimoiot.virtual;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;
import com.evvarix.belimoiot.BEvvarixIoTDevice;
import com.evvarix.belimoiot.discovery.BEcosystemPointDiscoveryLeaf;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.helpers.HelperVirtual;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFloat;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.virtual.BVirtualComponent;
import javax.baja.virtual.BVirtualGateway;

/**
 * Virtual gateway that exposes a device's points as transient virtual components. It may only be
 * placed under a BEvvarixIoTDevice.
 */
@NiagaraType
public class BEvvarixIoTVirtualGateway extends BVirtualGateway
{
//----------------------------------------------------------------
// Object Settings
//----------------------------------------------------------------

    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BEvvarixIoTVirtualGateway.class);

    /**
     * Both the base-class check and the device-type check must pass; device() relies on this when
     * it casts the parent.
     */
    @Override
    public boolean isParentLegal(BComponent parent)
    {
        if (!super.isParentLegal(parent))
            return false;

        return parent instanceof BEvvarixIoTDevice;
    }

    /**
     * Resolves one named child on demand without loading its siblings. The requested name is
     * slot-escaped and matched against the escaped names in the parent's info string. Returns null
     * for property parents, for parents of any other type, when no name matches, when a slot of
     * that name already exists, and on any exception. Exceptions are swallowed and printed only at
     * FINE level.
     */
    protected Property addVirtualSlot(BVirtualComponent parent, String virtualPathName)
    {
        Property result = null;
        log.fine("addVirtualSlot parentName=" + parent.getName() + " virPathName=" + virtualPathName);
        try
        {
            if (parent instanceof BEvvarixIoTVirtualProperty)
            {
                log.fine("addVirtualSlot parent is BEvvarixIoTVirtualProperty no action");
            }
            else if (parent instanceof BEvvarixIoTVirtualDevice)
            {
                log.fine("addVirtualSlot parent is BEvvarixIoTVirtualDevice");
                BEvvarixIoTVirtualDevice o = (BEvvarixIoTVirtualDevice)parent;
                String virtualPropertyName = SlotPath.escape(virtualPathName);
                result = this.loadSinglePropertyForDevice(o, virtualPropertyName);
                log.fine("addVirtualSlot result=" + result.toString());
            }
            else if (parent instanceof BEvvarixIoTVirtualPoint)
            {
                log.fine("addVirtualSlot parent is BEvvarixIoTVirtualPoint");
                BEvvarixIoTVirtualPoint o = (BEvvarixIoTVirtualPoint)parent;
                String virtualPropertyName = SlotPath.escape(virtualPathName);
                result = this.loadSinglePropertyForPoint(o, virtualPropertyName);
                log.fine("addVirtualSlot result=" + result.toString());
            }
        } catch (Exception e)
        {
            if (log.isLoggable(Level.FINE)) e.printStackTrace();
        }

        log.fine("addVirtualSlot exit");
        return result;
    }

    /**
     * Entry point for filling a virtual component's children. Nothing is loaded unless the owning
     * device exists and is operational. The parent's type then picks the loader, and any parent
     * that is not a device, point or property object gets the object list. Exceptions from the two
     * property loaders are not caught here.
     */
    public void loadVirtualSlots(BVirtualComponent parent)
    {
        log.fine( "loadVirtualSlots parentName=" + parent.getName());
        if ( device() != null
                && device().isOperational()
           )
        {
            if (parent instanceof BEvvarixIoTVirtualProperty)
            {
                log.fine("loadVirtualSlots parent is BEvvarixIoTVirtualProperty no action");
                return;
            }
            else if (parent instanceof BEvvarixIoTVirtualDevice)
            {
                log.fine("loadVirtualSlots parent is BEvvarixIoTVirtualDevice");
                BEvvarixIoTVirtualDevice o = (BEvvarixIoTVirtualDevice)parent;
                loadPropertiesForDevice(o);
            }
            else if (parent instanceof BEvvarixIoTVirtualPoint)
            {
                log.fine("loadVirtualSlots parent is BEvvarixIoTVirtualPoint");
                BEvvarixIoTVirtualPoint o = (BEvvarixIoTVirtualPoint)parent;
                loadPropertiesForPoint(o);
            }
            else
            {
                log.fine("loadVirtualSlots parent is something other, loadObjects");
                loadObjects(parent);
            }

            log.fine("loadVirtualSlots exit");
        }
        else
        {
            log.fine("loadVirtualSlots device not operational");
        }
    }

    /**
     * Adds the device object if absent, then one virtual point per discovered point, keyed by its
     * escaped point name. Slots that already exist are kept as they are, so repeated loads only
     * add what is missing and never remove points. Any exception stops the loop where it happens
     * and is logged at INFO, leaving the objects added so far in place.
     */
    private void loadObjects(BVirtualComponent parent)
    {
        try
        {
            BEvvarixIoTVirtualDevice vo;
            BEvvarixIoTVirtualPoint vop;
            log.fine("loadObjects parentName=" + parent.getName());
            // No datapoints: neither the device object nor any point is added.
            if (device().getDatapoints() == null )
            {
                return;
            }

            Property property;
            property = parent.getProperty(BEvvarixIoTVirtualDevice.virtualDefaultObjectName);
            if (property == null)
            {
                vo = makeEvvarixIoTVirtualDevice(BEvvarixIoTVirtualDevice.virtualDefaultObjectName);
                parent.add(BEvvarixIoTVirtualDevice.virtualDefaultObjectName, vo, Flags.TRANSIENT);
            }

            ArrayList<BEcosystemPointDiscoveryLeaf> points = device().getPoints().buildPointsCollection();
            String propertyName;
            String virtualPropertiesInfo;
            BEcosystemPointDiscoveryLeaf pt;

            for (int i = 0; i < points.size(); i++)
            {
                pt = points.get(i);
                // The slot name is the escaped point name, while the virtual path name passed
                // below stays unescaped.
                propertyName = SlotPath.escape(pt.getPointName());

                property = parent.getProperty(propertyName);
                if (property == null)
                {
                    // The leaf's property entries are encoded into one string and handed to the
                    // new point. loadPropertiesForPoint later parses what the point returns from
                    // getPropertiesInfo.
                    virtualPropertiesInfo = HelperVirtual.buildPropertiesInfo(pt);
                    log.fine("loadObjects name="+ propertyName + " pi=" + virtualPropertiesInfo);
                    vop = makeEvvarixIoTVirtualPoint(pt.getPointName(), virtualPropertiesInfo);
                    parent.add(propertyName, vop, Flags.TRANSIENT);
                }
            }
        } catch (Exception e)
        {
            if (log.isLoggable(Level.FINE)) e.printStackTrace();
            log.info("Unable to loadObjects in EvvarixIoTVirtualGateway!");
        }
        log.fine("loadObjects exit");
    }

    /**
     * Checks boolean, numeric and enum in that order and falls back to string, so a leaf with
     * several kind flags gets the first match. The result is the Java class name, such as
     * javax.baja.sys.BFloat for a numeric leaf.
     */
    private String getTypeFromLeaf(BEcosystemPointDiscoveryLeaf pd)
    {
        if (pd.getIsBoolean())
        {
            return BBoolean.class.getTypeName();
        }
        if (pd.getIsNumeric())
        {
            return BFloat.class.getTypeName();
        }
        if (pd.getIsEnum())
        {
            return BEnum.class.getTypeName();
        }

        return BString.class.getTypeName();
    }

    /**
     * Adds a transient virtual property only when the parent has no slot of that name, of any
     * kind, and returns the new property. Otherwise it returns null and leaves the existing slot
     * and its value untouched.
     */
    private Property AddVirtualProperty(BVirtualComponent parent, String propName, BValue v, boolean valuePolled)
    {
        Slot property;
        property = parent.getSlot(propName);
        if (property == null)
        {
            return parent.add(propName, makeEvvarixIotVirtualProperty(propName, v, valuePolled), Flags.TRANSIENT, null);
        }
        return null;
    }

    /**
     * Rebuilds the device's info string on every call and adds each pair as a polled property,
     * skipping names already present. The string must hold an even number of tokens: an odd count
     * makes the second nextToken throw NoSuchElementException, which this method does not catch.
     */
    private void loadPropertiesForDevice(BEvvarixIoTVirtualDevice parent)
    {
        log.fine( "loadPropertiesForDevice parentName=" + parent.getName());

        String pname;
        String value;
        BValue v;
        String virtualPropertiesInfo = HelperVirtual.buildPropertiesInfo(device());
        log.fine("loadPropertiesForDevice name="+ parent.getName() + " pi=" + virtualPropertiesInfo);
        // StringTokenizer skips empty tokens between separators, so an empty value has to arrive
        // as the #EMPTY# marker to keep names and values paired. For example, "a;#EMPTY#;b;x"
        // yields a="" and b="x".
        StringTokenizer st = new StringTokenizer(virtualPropertiesInfo, ";");
        if (st.countTokens() > 0)
        {
            while (st.hasMoreTokens())
            {
                // tokens alternate between property name and value
                pname = SlotPath.unescape(st.nextToken());
                value = SlotPath.unescape(st.nextToken());
                v = BString.make(value.equals("#EMPTY#") ? "" : value);
                AddVirtualProperty(parent, pname, v, true);
            }
        }

        log.fine("loadPropertiesForDevice exit");
    }

    /**
     * Same parsing as loadPropertiesForDevice, but it stops at the first pair whose escaped name
     * equals pointName, which addVirtualSlot has already escaped, and returns only that property.
     * Returns null when no pair matches or the slot already exists.
     */
    private Property loadSinglePropertyForDevice(BEvvarixIoTVirtualDevice parent, String pointName)
    {
        log.fine( "loadSinglePropertyForDevice parentName=" + parent.getName());

        String pname;
        String value;
        BValue v;
        String virtualPropertiesInfo = HelperVirtual.buildPropertiesInfo(device());
        log.fine("loadSinglePropertyForDevice name="+ parent.getName() + " pi=" + virtualPropertiesInfo);
        StringTokenizer st = new StringTokenizer(virtualPropertiesInfo, ";");
        if (st.countTokens() > 0)
        {
            while (st.hasMoreTokens())
            {
                // tokens alternate between property name and value
                pname = SlotPath.unescape(st.nextToken());
                value = SlotPath.unescape(st.nextToken());
                v = BString.make(value.equals("#EMPTY#") ? "" : value);
                // The name is escaped again after unescaping so it compares in the same form as
                // the already-escaped request.
                if (SlotPath.escape(pname).equals(pointName))
                {
                    return AddVirtualProperty(parent, pname, v, true);
                }
            }
        }

        log.fine("loadSinglePropertyForDevice exit");
        return null;
    }

    /**
     * Parses the point's own info string instead of rebuilding it, and the same even-token rule
     * applies. Only the entry named like the leaf's currentValue slot is added as polled; every
     * other entry is added with valuePolled false.
     */
    private void loadPropertiesForPoint(BEvvarixIoTVirtualPoint parent)
    {
        log.fine( "loadPropertiesForPoint parentName=" + parent.getName());

        String pname;
        String value;
        BValue v;

        StringTokenizer st = new StringTokenizer(parent.getPropertiesInfo(), ";");
        if (st.countTokens() > 0)
        {
            while (st.hasMoreTokens())
            {
                // tokens alternate between property name and value
                pname = SlotPath.unescape(st.nextToken());
                value = SlotPath.unescape(st.nextToken());
                v = BString.make(value.equals("#EMPTY#") ? "" : value);

                AddVirtualProperty(parent, pname, v, (pname.equals(BEcosystemPointDiscoveryLeaf.currentValue.getName())));
            }
        }

        log.fine("loadPropertiesForPoint exit");
    }

    /**
     * Single-entry counterpart of loadPropertiesForPoint, matched by escaped name as in
     * loadSinglePropertyForDevice.
     */
    private Property loadSinglePropertyForPoint(BEvvarixIoTVirtualPoint parent, String pointName)
    {
        log.fine( "loadSinglePropertyForPoint parentName=" + parent.getName());

        String pname;
        String value;
        BValue v;

        StringTokenizer st = new StringTokenizer(parent.getPropertiesInfo(), ";");
        if (st.countTokens() > 0)
        {
            while (st.hasMoreTokens())
            {
                // tokens alternate between property name and value
                pname = SlotPath.unescape(st.nextToken());
                value = SlotPath.unescape(st.nextToken());
                v = BString.make(value.equals("#EMPTY#") ? "" : value);
                if (SlotPath.escape(pname).equals(pointName))
                {
                    return AddVirtualProperty(parent, pname, v, (pname.equals(BEcosystemPointDiscoveryLeaf.currentValue.getName())));
                }
            }
        }

        log.fine("loadSinglePropertyForPoint exit");
        return null;
    }

    /**
     * Every device object, point object and property this gateway creates goes through one of
     * these three protected factories.
     */
    protected BEvvarixIoTVirtualDevice makeEvvarixIoTVirtualDevice(String virtualPathName)
    {
        return new BEvvarixIoTVirtualDevice(virtualPathName);
    }

    protected BEvvarixIoTVirtualPoint makeEvvarixIoTVirtualPoint(String virtualPathName, String propertiesInfo)
    {
        return new BEvvarixIoTVirtualPoint(virtualPathName, propertiesInfo);
    }

    protected BEvvarixIoTVirtualProperty makeEvvarixIotVirtualProperty(String virtualPathName, BValue value, boolean valuePolled)
    {
        return new BEvvarixIoTVirtualProperty(virtualPathName, value, valuePolled);
    }

    /**
     * Only direct children of the space root that implement BIEvvarixIoTVirtualObject are
     * refreshed. Each device object in turn refreshes its own properties.
     */
    public void updateStatus()
    {
        log.fine("updateStatus");
        BComponentSpace space = this.getVirtualSpace();
        // Without a space or a root there is nothing to refresh, and the call returns without
        // doing anything.
        if (space != null)
        {
            BComponent root = space.getRootComponent();
            if (root != null)
            {
                SlotCursor<Property> sc = root.getProperties();
                while (sc.next(BIEvvarixIoTVirtualObject.class))
                {
                    ((BIEvvarixIoTVirtualObject) sc.get()).updateStatus();
                }
            }
        }
    }

    /**
     * The cast relies on isParentLegal restricting the parent to BEvvarixIoTDevice.
     */
    BEvvarixIoTDevice device()
    {
        return (BEvvarixIoTDevice)this.getParent();
    }

    /**
     * Assumes the device's network is a BEvvarixDigitalEcosystem.
     */
    BEvvarixDigitalEcosystem network()
    {
        return (BEvvarixDigitalEcosystem)device().getNetwork();
    }

    /**
     * Logger named after the main logger name with the ".virtualgateway" suffix.
     */
    private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".virtualgateway");
}

package com.evvarix.belimoiot.virtual;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;
import com.evvarix.belimoiot.BEvvarixIoTDevice;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.helpers.HelperVirtual;
import com.tridium.ndriver.poll.BINPollable;

import java.util.logging.Logger;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.virtual.BVirtualComponent;

import org.json.simple.JSONObject;

//@formatter:off
@NiagaraType

/**
 * Represents a single property of a virtual device or virtual point.
 */
@NiagaraProperties({
	@NiagaraProperty(
			name = "status",
			type = "BStatus",
			flags = 3,
			defaultValue = "BStatus.stale")
	, @NiagaraProperty(
			name = "useFacets",
			type = "boolean",
			flags = 7,
			defaultValue = "false")
	, @NiagaraProperty(
			name = "valuePolled",
			type = "boolean",
			flags = 7,
			defaultValue = "false")
	, @NiagaraProperty(
			name = "pollFrequency",
			type = "BPollFrequency",
			flags = 7,
			defaultValue = "BPollFrequency.normal")
	, @NiagaraProperty(
			name = "virtualPathName",
			type = "String",
			defaultValue = "",
			flags = 6)
})
//@formatter:on
public class BEvvarixIoTVirtualProperty extends BVirtualComponent
		implements BIStatus, BINPollable {
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
	private static final BFacets UNINITIALIZED_FACETS = BFacets
			.make("initialized", BBoolean.FALSE);

	/*@ The is the logical status of a BStatusValue. */
	//@formatter:off
	public static final Property status = newProperty(
			3, BStatus.stale, null);
	//@formatter:on
	/**
	 * Get the {@code status} property.
	 * The is the logical status of a BStatusValue.
	 * @see #status
	 */
	public BStatus getStatus() {
		return (BStatus) get(status);
	}

	/**
	 * Set the {@code status} property.
	 * The is the logical status of a BStatusValue.
	 * @see #status
	 */
	public void setStatus(BStatus v) {
		set(status, v, null);
	}
	
	/*@ If true, facets are used when converting the value to a string rep. */
	//@formatter:off
	public static final Property useFacets = newProperty(
			7, false, null);
	//@formatter:on
	
	/**
	 * Get the {@code useFacets} property.
	 * If true, facets are used when converting the value to a string rep.
	 * @see #useFacets
	 */
	public boolean getUseFacets() {
		return getBoolean(useFacets);
	}

	/**
	 * Set the {@code useFacets} property.
	 * If true, facets are used when converting the value to a string rep.
	 * @see #useFacets
	 */
	public void setUseFacets(boolean v) {
		setBoolean(useFacets, v, null);
	}

	/*@ If true, the 'value' property also gets used to record the value polled periodically. */
	//@formatter:off
	public static final Property valuePolled = newProperty(
			7, false, null);
	//@formatter:on
	
	/**
	 * Get the {@code valuePolled} property.
	 * If true, the 'value' property also gets used to record the value polled periodically.
	 * @see #valuePolled
	 */
	public boolean getValuePolled() {
		return getBoolean(valuePolled);
	}
	/**
	 * Set the {@code valuePolled} property.
	 * If true, the 'value' property also gets used to record the value polled periodically.
	 * @see #valuePolled
	 */
	public void setValuePolled(boolean v) {
		setBoolean(valuePolled, v, null);
	}
	
	/*@The poll frequency that determines how often the value is polled. */
	//@formatter:off
	public static final Property pollFrequency = newProperty(
			7,
			BPollFrequency.normal, null);
	//@formatter:on
	/**
	 * Get the {@code pollFrequency} property.
	 * The poll frequency that determines how often the value is polled.
	 * @see #pollFrequency
	 */
	public BPollFrequency getPollFrequency() {
		return (BPollFrequency) get(pollFrequency);
	}

	/**
	 * Set the {@code pollFrequency} property.
	 * The poll frequency that determines how often the value is polled.
	 * @see #pollFrequency
	 */
	public void setPollFrequency(BPollFrequency v) {
		set(pollFrequency, v, null);
	}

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
	public String getVirtualPathName() { return getString(virtualPathName); }
	
	/**
	 * Set the {@code virtualPathName} property.
	 * @see #virtualPathName
	 */
	public void setVirtualPathName(String v) { setString(virtualPathName, v, null); }

	//////////////////////////////////////////////////////////////////
	// Type
	////////////////////////////////////////////////////////////////
	public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BEvvarixIoTVirtualProperty.class);
    

	/*@ Bits of the internal flags field. */
	private static final int FATAL_FAULT = 1;
	private static final int STALE = 2;
	/*@ Bit mask for all invalid bits. */
	private static final int INVALID_MASK = BStatus.FAULT | BStatus.DOWN | BStatus.STALE;
	
	@Override 
	public boolean isParentLegal(BComponent c){
		if (!super.isParentLegal(c)){return false;}
		// parent() casts to BIEvvarixIoTVirtualObject and relies on this restriction.
		return c instanceof BEvvarixIoTVirtualDevice || c instanceof BEvvarixIoTVirtualPoint;
	}

	public BEvvarixIoTVirtualProperty(){}
	
	public BEvvarixIoTVirtualProperty(String virtualPathName, BValue v, boolean valuePolled){
		setVirtualPathName(virtualPathName);
		setValuePolled(valuePolled); // if true value will be polled periodically
		setUseFacets(false);
		setValue(v);
	}
	
	@Override
	public void started() throws Exception {
		log.info("BEvvarixIoTVirtualProperty.started enter");
		super.started();
	}	

	@Override
	public void stopped() throws Exception {
		log.info("BEvvarixIoTVirtualProperty.stopped");
		// Leaves the poll scheduler and marks the value stale before the component stops.
		unsubscribed();
		super.stopped();
	}
	
	@Override
	public String toString(Context cx) {
		// Loads slots first so the dynamic value slot is present when read.
		loadSlots();
		StringBuffer sb = new StringBuffer();
		// A null status is shown as '-' instead of the value.
		if (getStatus().isNull()) {
			sb.append('-');
		} else {
			sb.append(valueToString(cx));
		}
		
		sb.append(' ').append(getStatus().toString(cx));
		return sb.toString();
	}
	
	public void subscribed() {
		log.fine("subscribed");
		subscribed = true;
		pollSubscribe();
	}

	public void unsubscribed() {
		log.fine("unsubscribed");
		// Only the flag is set here; the status shows STALE at the next updateStatus.
		stale(true);
		subscribed = false;
		pollUnsubscribe(); 
	}

	/**
	 * Get the {@code value} slot.
	 */
	public BValue getValue() {
		return get("value");
	}

	/**
	 * Set the {@code value} slot.
	 */
	public void setValue(BValue v) {
		setValue(v, null);
	}

	/**
	 * Set the {@code value} property.
	 */
	public void setValue(BValue v, Context cx) {
		// The value slot is dynamic. It is added READONLY and TRANSIENT on the first set and updated in
		// place afterwards.
		Property prop = getProperty("value");
		if (prop == null) {
			add("value", v, Flags.READONLY | Flags.TRANSIENT, cx);
		} else {
			set(prop, v, cx);
		}
	}

	/**
	 * Create a value slot of type {@code typeName}.
	 */
	protected void CreateValueSlot(String typeName){
		// Names are compared with Java class names. Any unmatched name yields a string slot.
		// Exceptions are only logged, never thrown to the caller.
		try {
			if (typeName.equals(BBoolean.class.getTypeName())){
				add("value", BBoolean.make(false));
			} else if (typeName.equals(BFloat.class.getTypeName())){
				add("value", BFloat.make(0f));
			} else if (typeName.equals(BEnum.class.getTypeName())){
				// Requires the parent facets to hold a BEnumRange under "range".
				BEnumRange er = (BEnumRange)parent().getFacets().get("range");
				add("value", BDynamicEnum.make(0, er));
			} else {
				add("value", BString.make(""));
			}	
		} catch (Exception e) {
			log.severe("CreateValueSlot Exception: " + e.getMessage());
		}
	}

	protected String valueToString(Context cx) {
		BValue v = getValue();
		// Returns the text "null" when there is no value or no parent.
		if ((v == null) || (parent() == null)){return "null";}
		// With useFacets, the parent's facets replace the caller's context for formatting.
		return v.toString(getUseFacets() ? parent().getFacets() : cx);
	}
	
	public BIEvvarixIoTVirtualObject parent() {
		return((BIEvvarixIoTVirtualObject)getParent());
	}
	
	public void readOk(BValue v) {
		log.fine("readOk name=" + getName() + " v=" + v.toString());
		setValue(v);
		readOk();
	}

	public void readOk() {
		// Stale must be cleared before updateStatus, or the recomputed status would keep STALE.
		stale(false);  // Make sure stale is cleared
		readFault = null;
		updateStatus();
	}
	
	public void updateStatus(){		
		updateStatus(0, null);
		// Every status update also re-subscribes to polling while the property is subscribed. This
		// is a no-op when already polled, so readOk and readFail keep the property in the scheduler.
		checkSubscription();
	}
	
	/*@ Update the status based on the specified meta data, and device/network status. */
	public void updateStatus(int metaBits, BFacets metaFacets) {
		// Starts from the current bits so bits not recomputed below survive. Disabled, down, fault
		// and stale are each re-derived from the device status and local flags.
		int newStatus = getStatus().getBits();

		BStatus ds = getDeviceStatus();

		if (ds.isDisabled()) {
			newStatus |= BStatus.DISABLED;
		} else {
			newStatus = newStatus & ~BStatus.DISABLED;
		}

		if (ds.isDown()) {
			newStatus |= BStatus.DOWN;
		} else {
			newStatus = newStatus & ~BStatus.DOWN;
		}

		// The fault bit stays set while readFault is pending; only readOk clears it.
		if (fatalFault() || (readFault != null) || ds.isFault()) {
			newStatus |= BStatus.FAULT;
		} else {
			newStatus = newStatus & ~BStatus.FAULT;
		}

		if (stale()) {
			newStatus |= BStatus.STALE;
		} else {
			newStatus = newStatus & ~BStatus.STALE;
		}

		// Only take over this bit from metaBits if metadata facets are given
		if (metaFacets != null) {
			if ((metaBits & BStatus.ALARM) != 0) {
				newStatus |= BStatus.ALARM;
			} else {
				newStatus = newStatus & ~BStatus.ALARM;
			}
		}

		// Every bit of metaBits is set here, so the block above can only clear the alarm bit, never keep
		// it cleared when metaBits has it.
		newStatus |= metaBits;
		// Nothing is written when the bits are unchanged, unless metadata facets are given, which
		// always force a write.
		if (oldStatus == newStatus && metaFacets == null) {
			return;
		}

		BFacets f = BFacets.NULL;
		// Facets from the current status are carried over only when no INVALID_MASK bit is set;
		// otherwise the status gets BFacets.NULL.
		if ((newStatus & INVALID_MASK) == 0) {
			f = BFacets.make(getStatus().getFacets(), metaFacets);
		}

		setStatus(BStatus.make(newStatus, f));
		oldStatus = newStatus;
	}
	
	public void doPoll() {
		// network() dereferences device(), so the property must sit under a gateway with a device.
		// While the network is disabled, the status is left untouched.
		if (!network().getEnabled()){return;}
		// if a slot is not 'polled' always return last ok status
		if (!getValuePolled()){
			readOk();
			return;
		}
		
		if (parent() instanceof BEvvarixIoTVirtualDevice) {
			// device properties
			// build properties info string which has all the device properties
			// in 'pipe' structure key;value| values separated with '|'
			String virtualPropertiesInfo = HelperVirtual.buildPropertiesInfo(device());
			// get current value for property
			String currentValue = HelperVirtual.getValueByName(virtualPropertiesInfo, getVirtualPathName());
			// The marker "#EMPTY#" in the properties info becomes an empty string value.
			BValue vDev = BString.make((currentValue.equals("#EMPTY#")) ? "" : currentValue);
			readOk(vDev);
		} else if (parent() instanceof BEvvarixIoTVirtualPoint) {
			String pId = HelperVirtual.getValueByName(((BEvvarixIoTVirtualPoint)parent()).getPropertiesInfo(),
					"pointId");
			// A point without pointId gets a read fault instead of a value.
			if (pId.isEmpty()) {
				log.warning("doPoll InvalidPointId p=" + pId + " vp=" + parent().getVirtualPathName());
				readFail("Invalid point id.");
			}
			else {
				String value = getCurrentValue(pId);
				// A point id the device has no data for gets a read fault instead of a value.
				if (value == null) {
					readFail("No data for Pointid '" + pId + "'");
					return;
				}
				BValue vPnt = BString.make(value);
				readOk(vPnt);
			}
		}
	}

	// Without a device, the null status sets none of the disabled, down or fault bits.
	protected BStatus getDeviceStatus() {
		if (device() == null) {
			return BStatus.nullStatus;
		} else {
			return device().getStatus();
		}
	}

	public BEvvarixIoTDevice device(){
		if (getVirtualGateway() == null){return null;}
		return ((BEvvarixIoTVirtualGateway)getVirtualGateway()).device();
	}

	BEvvarixDigitalEcosystem network(){
		return ((BEvvarixDigitalEcosystem)device().getNetwork());
	}
	
	public void readFail(String failureMsg) {
		readFault = failureMsg;
		// Forces the next comparison to differ, so the fault status is written even if the bits
		// look unchanged.
		oldStatus = -1; // Put us in some kind of fail state
		updateStatus();
	}
	
	protected void pollSubscribe() {
		synchronized (SUBSCRIPTION_LOCK) {
			// The guard under the lock keeps two threads from subscribing the same property twice.
			if (!pollSubscribed) {
				network().getPollScheduler().subscribe(this);
				pollSubscribed = true;
			}
		}
	}

	protected void pollUnsubscribe() {
		synchronized (SUBSCRIPTION_LOCK) {
			if (pollSubscribed) {
				network().getPollScheduler().unsubscribe(this);
				pollSubscribed = false;
			}
		}
	}

	protected void checkSubscription() {
		synchronized (SUBSCRIPTION_LOCK) {
			// Java monitors are reentrant, so pollSubscribe taking the same lock again does not
			// block. Once unsubscribed, a late status update does not subscribe it again.
			if (subscribed) pollSubscribe();	
		}
	}

	/**
	 * get current device value of the pointid
	 * @param pointid
	 * @return the value as string, or null if not available
	 */
	private String getCurrentValue(String pointid){
		// Returns null when no datapoints are loaded or the id is absent.
		if (device().getDatapoints() == null){
			log.fine("No datapoints available");
			return null;
		}
		if (device().getDatapoints().containsKey(pointid) == false){
			log.fine("No data for Pointid '" + pointid + "'");
			return null;
		}
		// Each datapoint entry must be a JSONObject holding a "value" key.
		return ((JSONObject)device().getDatapoints().get(pointid)).get(VALUE).toString();
	}
	
	private boolean fatalFault() {
		return (flags & FATAL_FAULT) != 0;
	}

	private boolean stale() {
		return (flags & STALE) != 0;
	}

	private void stale(boolean value) {
		if (value) {
			flags |= STALE;
		} else {
			flags &= ~STALE;
		}
	}

	private int flags = STALE;
	private String readFault = null;
	// Matches the initial STALE flag. A fresh property on a healthy device computes newStatus =
	// STALE and oldStatus = STALE, so the first updateStatus with no metadata writes nothing.
	private int oldStatus = BStatus.STALE;
	public static final String VALUE  = "value";
	private boolean pollSubscribed = false;
	// Set while the property is subscribed, between subscribed() and unsubscribed().
	private volatile boolean subscribed = false;
	// A per-instance lock guarding pollSubscribed.
	private Object SUBSCRIPTION_LOCK = new Object();
	private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".virtualproperty");
}

/*
 * Represents one cloud device, identified by deviceid, whose string and boolean properties are
 * filled from the JSON record that the network's resources component returns for that id. Starting
 * subscribes the device to the network's poll scheduler and loads the record once; stopping
 * unsubscribes it. Each ping refreshes the properties and sets the ping and config state, while
 * each poll keeps the record's datapoints object and stamps LastCloudRead. Ping and poll both skip
 * the cloud when the network is disabled, and they also skip it when the id is invalid. A status
 * change is passed to the virtual gateway child.
 */
package com.evvarix.belimoiot;

import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.point.BEvvarixIoTPointDeviceExt;
import com.evvarix.belimoiot.virtual.BEvvarixIoTVirtualGateway;
import com.tridium.ndriver.BNDevice;
import com.tridium.ndriver.poll.BINPollable;
import com.tridium.ndriver.util.SfUtil;

import java.util.Iterator;
import java.util.logging.Logger;

import javax.baja.driver.ping.BIPingable;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.simple.JSONObject;

@NiagaraType
@NiagaraProperties({
		@NiagaraProperty(
				name = "pollFrequency",
				type = "BPollFrequency",
				defaultValue = "BPollFrequency.normal"
		),
		@NiagaraProperty(
				name = "points",
				type = "BEvvarixIoTPointDeviceExt",
				defaultValue = "new BEvvarixIoTPointDeviceExt()"
		),
		@NiagaraProperty(
				name = "LastCloudRead",
				type = "BAbsTime",
				defaultValue = "BAbsTime.NULL",
				flags = 3
		),
		@NiagaraProperty(
				name = "deviceid",
				type = "String",
				defaultValue = "\"undef-d-\" + Clock.time()",
				flags = 8,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "devicename",
				type = "String",
				defaultValue = "\"\"",
				flags = 9,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "ownerid",
				type = "String",
				defaultValue = "\"\"",
				flags = 9,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "ownername",
				type = "String",
				defaultValue = "\"\"",
				flags = 9,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "projectname",
				type = "String",
				defaultValue = "\"\"",
				flags = 9,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "addresscity",
				type = "String",
				defaultValue = "\"\"",
				flags = 9,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "addresscountry",
				type = "String",
				defaultValue = "\"\"",
				flags = 9,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "serialnumber",
				type = "String",
				defaultValue = "\"\"",
				flags = 9,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "profileid",
				type = "String",
				defaultValue = "\"\"",
				flags = 9,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "profilename",
				type = "String",
				defaultValue = "\"\"",
				flags = 9,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "profileref",
				type = "String",
				defaultValue = "",
				flags = 9,
				facets = {
						@Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
				}
		),
		@NiagaraProperty(
				name = "virtualGateway",
				type = "BEvvarixIoTVirtualGateway",
				defaultValue = "new BEvvarixIoTVirtualGateway()",
				flags = 1
		)
})
public class BEvvarixIoTDevice
extends BNDevice
implements BINPollable, BIPingable
{
	  
	/*-
	 * Status
	 */
	public static final Property status = newProperty(75,
			    BStatus.ok,
			    SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
			);

	/*-
	 * Poll Frequency
	 */
	public BPollFrequency getPollFrequency() { return (BPollFrequency)get(pollFrequency); }
	// Poll frequency of this device under the network's poll scheduler.
	public void setPollFrequency(BPollFrequency v) { set(pollFrequency, v, null); }
	public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);
	
	/*-
	 * Points
	 */
	public BEvvarixIoTPointDeviceExt getPoints() { return (BEvvarixIoTPointDeviceExt)get(points); }
	public void setPoints(BEvvarixIoTPointDeviceExt v) { set(points, v, null); }
	public static final Property points = newProperty(0, new BEvvarixIoTPointDeviceExt(), null);
	
	
	/*-
	 * Time of last read
	 */
	public BAbsTime getLastCloudRead() { return (BAbsTime)get(LastCloudRead); }
	// Stays BAbsTime.NULL until a poll gets a non-empty record. From then on, each such poll sets
	// it to the current time, even when the record has no datapoints.
	public void setLastCloudRead(BAbsTime v) { set(LastCloudRead, v, null); }
	public static final Property LastCloudRead = newProperty(3,
			BAbsTime.NULL, 
			null
		);
	 
	/*-
	 * Device Information 
	 */
	
	/*-
	 * Device identifier
	 */
	public String getDeviceid() { return getString(deviceid); }
	public void setDeviceid(String v) { setString(deviceid, v, null); }
	// The default is computed once, when the class loads, so new devices share the same undef-d-
	// value, which isValidId rejects until a real id is written.
	public static final Property deviceid = newProperty(8,
			"undef-d-" + Clock.time(),
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);

	
	/*-
	 * Device name
	 */
	public String getDevicename() { return getString(devicename); }
	// Like the other string fields below, filled by updateProperties when the device record has a
	// key with exactly this name.
	public void setDevicename(String v) { setString(devicename, v, null); }
	public static final Property devicename = newProperty(9,
			"",
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);
	
	/*-
	 * Owner Id
	 */
	public String getOwnerid() { return getString(ownerid); }
	public void setOwnerid(String v) { setString(ownerid, v, null); }
	public static final Property ownerid = newProperty(9,
			"",
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);
	
	/*-
	 * Owner Name
	 */
	public String getOwnername() { return getString(ownername); }
	public void setOwnername(String v) { setString(ownername, v, null); }

	public static final Property ownername = newProperty(9,
			"",
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);
	
	/*-
	 * Project Name
	 */
	public String getProjectname() { return getString(projectname); }
	public void setProjectname(String v) { setString(projectname, v, null); }

	public static final Property projectname = newProperty(9,
			"",
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);
	
	/*-
	 * Address: City
	 */
	public String getAddresscity() { return getString(addresscity); }
	public void setAddresscity(String v) { setString(addresscity, v, null); }

	public static final Property addresscity = newProperty(9,
			"",
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);
	
	/*-
	 * Address: Country
	 */
	public String getAddresscountry() { return getString(addresscountry); }
	public void setAddresscountry(String v) { setString(addresscountry, v, null); }

	public static final Property addresscountry = newProperty(9,
			"",
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);
	
	/*-
	 * Device serial
	 */
	public String getSerialnumber() { return getString(serialnumber); }
	public void setSerialnumber(String v) { setString(serialnumber, v, null); }

	public static final Property serialnumber = newProperty(9,
			"",
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);
	
	/*-
	 * Profile Id
	 */
	public String getProfileid() { return getString(profileid); }
	public void setProfileid(String v) { setString(profileid, v, null); }

	public static final Property profileid = newProperty(9,
			"",
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);
	
	/*-
	 * Profile name
	 */
	public String getProfilename() { return getString(profilename); }
	public void setProfilename(String v) { setString(profilename, v, null); }

	public static final Property profilename = newProperty(9,
			"",
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);

	
	/*-
	 * Profile reference
	 */
	public String getProfileref() { return getString(profileref); }
	public void setProfileref(String v) { setString(profileref, v, null); }

	public static final Property profileref = newProperty(9,
			"",
			SfUtil.incl(SfUtil.MGR_EDIT_READONLY)
		);

	/*-
	 * VIRTUAL GATEWAY
	 */
	public BEvvarixIoTVirtualGateway getVirtualGateway() { return (BEvvarixIoTVirtualGateway)get(virtualGateway); }
	// Child whose updateStatus runs on every status change of this device; see changed.
	public void setVirtualGateway(BEvvarixIoTVirtualGateway v) { set(virtualGateway, v, null); }
	public static final Property virtualGateway = newProperty(1, new BEvvarixIoTVirtualGateway(), null);
	
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BEvvarixIoTDevice.class);
	

	// Datapoints object from the latest poll whose record had one; it is null until then, and
	// getDatapoints hands out this same object.
	private JSONObject lastdatapoints = null;
	public JSONObject getDatapoints() { return lastdatapoints; }
	

	
	/**
	 * Get Icon
	 * Custom
	 */
	@Override
	public BIcon getIcon() { return icon; }

	/** Custom Icon */
	private static final BIcon icon = BIcon.make("module://belimoiot/rc/icons/device_t.png");
	
	@Override
	public Type getNetworkType()
	{
		return BEvvarixDigitalEcosystem.TYPE;
	}
	
	@Override
	public void started() throws Exception
	{
		// The base start runs first, then the device joins the poll scheduler before its record is
		// loaded.
		super.started();
		network().getPollScheduler().subscribe(this);
		
		// Load the device properties
		JSONObject data = network().getEcosystemResources().getDevice(getDeviceid());
		// A null or empty record leaves the properties as they are; otherwise they are current
		// before the first ping.
		if((data != null) && data.isEmpty() == false) {
			log.fine("started updateProperties");
			updateProperties(data);
		}
		
		// The id is checked after the load, so configFail reflects the id as the record left it;
		// an empty or undef- id fails here.
		if(!isValidId()) {
			configFail("Invalid device id");
		}
	}
	
	@Override
	public void stopped() throws Exception
	{
		// Unsubscribes before the base stop, the reverse of started, which subscribes after the
		// base start.
		network().getPollScheduler().unsubscribe(this);
		super.stopped();
	}
	
	@Override
	public void changed(Property p, Context cx) {
		super.changed(p, cx);
		
		// Changes before start or after stop are not passed on.
		if(!this.isRunning()) return;  // quit if not running
		
		if(p.equals(status)) {
			getVirtualGateway().updateStatus();
		}
	}

	/**
	 * Is operational check
	 */
	public boolean isOperational() {
		// A null status counts as down. Down, disabled or fault each make the device not
		// operational, while ok or stale alone gives true.
		BStatus status = this.getStatus();
		if(status == null) {
			status = BStatus.down;
		}
	    boolean down = status.isDown() || status.isDisabled() || status.isFault();
	    return !down;
	}
	
	private boolean isValidId() {
		// An id is valid when it is non-empty and does not start with undef in any letter case:
		// abc passes, while an empty id, undef-d-123 or UNDEF-x fail.
		return !(getDeviceid().length() <= 0 || getDeviceid().toLowerCase().startsWith("undef"));
	}

	
	/**
	 * This component can only be placed under the Evvarix Ecosystem network or a device group
	 */
	@Override 
	public boolean isParentLegal(BComponent parent) {
		// Besides the base rules, only the ecosystem network or a device group may hold a device.
		if (!super.isParentLegal(parent)) {
			return false;
		};
		return ((parent instanceof BEvvarixDigitalEcosystem) || (parent instanceof BEvvarixIoTGroup));
	}
	
	@Override
	public void doPing() {
		// A disabled network fails the ping before the id is looked at.
		if(!network().getEnabled()) {
			pingFail("Network disabled");
			return;
		}
		
		
		// A valid id clears any config fault first. The ping then passes only if the device is
		// running and the cloud returns a non-empty record, which also refreshes the properties.
		// An invalid id sets configFail and calls neither pingOk nor pingFail.
		if(isValidId()) {
			configOk();
			
			if(isRunning()) {
				JSONObject data = network().getEcosystemResources().getDevice(getDeviceid());
				if((data != null) && data.isEmpty() == false) {
					log.fine("doPing updateProperties");
					updateProperties(data);
					pingOk();
				} else {
					pingFail("Data resource missing");
				}
			} else {
				pingFail("Device not running");
				log.fine("doPing device not running.");
			}
		} else {
			configFail("Invalid device id");
		}
	}
	
	/**
	 * Update properties
	 */
	private void updateProperties(JSONObject preset) {
		// A null record is ignored.
		if(preset == null) return;
		for(Iterator<String> iterator = preset.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			// The datapoints key is left to doPoll and never set as a property.
			if(key.equals("datapoints")) continue;;
			// Each remaining key must match a property name exactly; for example, a key devicename
			// with value A sets devicename to A. An unknown key, or a property that is neither
			// string nor boolean, is only logged as a warning.
			Property property = this.getProperty(key);
			if(property != null) {
				if(property.getType().is(BString.TYPE)) {
					// The JSON value is cast to String here and to Boolean below, so its JSON type
					// must match the property type or a ClassCastException ends the update.
					this.set(property, BString.make((String)preset.get(key)));
				}
				else if(property.getType().is(BBoolean.TYPE)) {
					this.set(property, BBoolean.make((Boolean)preset.get(key)));
				}
				else {
					log.warning("Property '" + key + "' of type '" + property.getType() + "' not managed.");
				}
			} 
			else {
				log.warning("Property '" + key + "' not found.");
			}
		}
	}

	/**
	 * Read the device datapoints from the cloud
	 */
	@Override
	public void doPoll() {
		// A disabled network or an invalid id returns quietly, leaving datapoints and
		// LastCloudRead as they were.
		if(!network().getEnabled()) {
			return;
		}
		if(!isValidId()) {
			return;
		}
		
		// Only the datapoints object of the record is used here; the other properties are
		// refreshed by ping, not by poll.
		JSONObject data = network().getEcosystemResources().getDevice(getDeviceid());
		if((data != null) && data.isEmpty() == false) {
			JSONObject datapoints = (JSONObject)data.get("datapoints");
			// A record without datapoints keeps the previous object, but the read time below still
			// advances.
			if(datapoints != null) {
				this.lastdatapoints = datapoints;
			}
			this.setLastCloudRead(Clock.time());
		} else {
			return;
		}
	}

	protected BEvvarixDigitalEcosystem network() {
		// The cast relies on isParentLegal keeping devices under the ecosystem network or its
		// groups.
		return (BEvvarixDigitalEcosystem)getNetwork();
	}

	private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".device");

}

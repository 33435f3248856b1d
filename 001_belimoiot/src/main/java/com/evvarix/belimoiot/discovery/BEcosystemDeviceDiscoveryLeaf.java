package com.evvarix.belimoiot.discovery;

import com.evvarix.belimoiot.BEvvarixIoTDevice;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.tridium.ndriver.discover.BINDiscoveryIcon;
import com.tridium.ndriver.discover.BNDiscoveryLeaf;
import com.tridium.ndriver.util.SfUtil;

import java.util.Iterator;
import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.simple.JSONObject;

/**
 * Discovery leaf for one device. Its properties are shown read-only in the discovery manager. A
 * leaf matches an existing BEvvarixIoTDevice by deviceid alone, and updateTarget copies every field
 * onto that device.
 */
@NiagaraType
@NiagaraProperties({
  // updateProperties finds these slots by JSON key, so each name must equal its key exactly, case
  // included. A renamed slot silently stops being filled and only logs "not found".
  @NiagaraProperty(name = "deviceid", type = "String", defaultValue = "\"undefined id\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "devicename", type = "String", defaultValue = "\"\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "ownerid", type = "String", defaultValue = "\"\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "ownername", type = "String", defaultValue = "\"\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "projectname", type = "String", defaultValue = "\"\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "addresscity", type = "String", defaultValue = "\"\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "addresscountry", type = "String", defaultValue = "\"\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "serialnumber", type = "String", defaultValue = "\"\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "profileid", type = "String", defaultValue = "\"\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "profilename", type = "String", defaultValue = "\"\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "profileref", type = "String", defaultValue = "",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)"))
})
public class BEcosystemDeviceDiscoveryLeaf
  extends BNDiscoveryLeaf implements BINDiscoveryIcon {

  /*- deviceid Property -*/
  /**
   * Slot for the unique deviceid of the device.
   * @see #getDeviceid
   * @see #setDeviceid
   */
  public static final Property deviceid = newProperty(11, "undefined id", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code deviceid} property.
   * Slot for the unique deviceid of the device.
   * @see #deviceid
   */
  public String getDeviceid() { return getString(deviceid); }

  /**
   * Set the {@code deviceid} property.
   * Slot for the unique deviceid of the device.
   * @see #deviceid
   */
  public void setDeviceid(String v) { setString(deviceid, v, null); }

  /*- devicename Property -*/
  /**
   * Slot for the devicename of the device.
   * @see #getDevicename
   * @see #setDevicename
   */
  public static final Property devicename = newProperty(11, "", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code devicename} property.
   * Slot for the devicename of the device.
   * @see #devicename
   */
  public String getDevicename() { return getString(devicename); }

  /**
   * Set the {@code devicename} property.
   * Slot for the devicename of the device.
   * @see #devicename
   */
  public void setDevicename(String v) { setString(devicename, v, null); }

  /*- ownerid Property -*/
  /**
   * Slot for the ownerid of the device.
   * @see #getOwnerid
   * @see #setOwnerid
   */
  public static final Property ownerid = newProperty(11, "", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code ownerid} property.
   * Slot for the ownerid of the device.
   * @see #ownerid
   */
  public String getOwnerid() { return getString(ownerid); }

  /**
   * Set the {@code ownerid} property.
   * Slot for the ownerid of the device.
   * @see #ownerid
   */
  public void setOwnerid(String v) { setString(ownerid, v, null); }

  /*- ownername Property -*/
  /**
   * Slot for the ownername of the device.
   * @see #getOwnername
   * @see #setOwnername
   */
  public static final Property ownername = newProperty(11, "", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code ownername} property.
   * Slot for the ownername of the device.
   * @see #ownername
   */
  public String getOwnername() { return getString(ownername); }

  /**
   * Set the {@code ownername} property.
   * Slot for the ownername of the device.
   * @see #ownername
   */
  public void setOwnername(String v) { setString(ownername, v, null); }

  /*- projectname Property -*/
  /**
   * Slot for the projectname of the device.
   * @see #getProjectname
   * @see #setProjectname
   */
  public static final Property projectname = newProperty(11, "", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code projectname} property.
   * Slot for the projectname of the device.
   * @see #projectname
   */
  public String getProjectname() { return getString(projectname); }

  /**
   * Set the {@code projectname} property.
   * Slot for the projectname of the device.
   * @see #projectname
   */
  public void setProjectname(String v) { setString(projectname, v, null); }

  /*- addresscity Property -*/
  /**
   * Slot for the addresscity of the device.
   * @see #getAddresscity
   * @see #setAddresscity
   */
  public static final Property addresscity = newProperty(11, "", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code addresscity} property.
   * Slot for the addresscity of the device.
   * @see #addresscity
   */
  public String getAddresscity() { return getString(addresscity); }

  /**
   * Set the {@code addresscity} property.
   * Slot for the addresscity of the device.
   * @see #addresscity
   */
  public void setAddresscity(String v) { setString(addresscity, v, null); }

  /*- addresscountry Property -*/
  /**
   * Slot for the addresscountry of the device.
   * @see #getAddresscountry
   * @see #setAddresscountry
   */
  public static final Property addresscountry = newProperty(11, "", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code addresscountry} property.
   * Slot for the addresscountry of the device.
   * @see #addresscountry
   */
  public String getAddresscountry() { return getString(addresscountry); }

  /**
   * Set the {@code addresscountry} property.
   * Slot for the addresscountry of the device.
   * @see #addresscountry
   */
  public void setAddresscountry(String v) { setString(addresscountry, v, null); }

  /*- serialnumber Property -*/
  /**
   * Slot for the serialnumber of the device.
   * @see #getSerialnumber
   * @see #setSerialnumber
   */
  public static final Property serialnumber = newProperty(11, "", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code serialnumber} property.
   * Slot for the serialnumber of the device.
   * @see #serialnumber
   */
  public String getSerialnumber() { return getString(serialnumber); }

  /**
   * Set the {@code serialnumber} property.
   * Slot for the serialnumber of the device.
   * @see #serialnumber
   */
  public void setSerialnumber(String v) { setString(serialnumber, v, null); }

  /*- profileid Property -*/
  /**
   * Slot for the profileid of the device.
   * @see #getProfileid
   * @see #setProfileid
   */
  public static final Property profileid = newProperty(11, "", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code profileid} property.
   * Slot for the profileid of the device.
   * @see #profileid
   */
  public String getProfileid() { return getString(profileid); }

  /**
   * Set the {@code profileid} property.
   * Slot for the profileid of the device.
   * @see #profileid
   */
  public void setProfileid(String v) { setString(profileid, v, null); }

  /*- profilename Property -*/
  /**
   * Slot for the profilename of the device.
   * @see #getProfilename
   * @see #setProfilename
   */
  public static final Property profilename = newProperty(11, "", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code profilename} property.
   * Slot for the profilename of the device.
   * @see #profilename
   */
  public String getProfilename() { return getString(profilename); }

  /**
   * Set the {@code profilename} property.
   * Slot for the profilename of the device.
   * @see #profilename
   */
  public void setProfilename(String v) { setString(profilename, v, null); }

  /*- profileref Property -*/
  /**
   * Slot for the profileref of the device.
   * @see #getProfileref
   * @see #setProfileref
   */
  public static final Property profileref = newProperty(11, "", SfUtil.incl("ed.ro"));

  /**
   * Get the {@code profileref} property.
   * Slot for the profileref of the device.
   * @see #profileref
   */
  public String getProfileref() { return getString(profileref); }

  /**
   * Set the {@code profileref} property.
   * Slot for the profileref of the device.
   * @see #profileref
   */
  public void setProfileref(String v) { setString(profileref, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEcosystemDeviceDiscoveryLeaf.class);

  // Fills slots from a JSON object whose keys are slot names. The "datapoints" key is skipped.
  // Unknown keys, and slot types other than String and boolean, are only logged. Any exception,
  // including a null preset, is caught and logged, so nothing is reported to the caller.
  public void updateProperties(JSONObject preset) {
    log.fine("Device Leaf updateProperties");
    try {
      // The key set is iterated raw and each key is cast to String. json-simple objects are
      // HashMaps, so the order in which keys are applied is unspecified.
      Iterator<?> it = preset.keySet().iterator();
      String key;
      while(it.hasNext()) {
        key = (String)it.next();
        // Ignore the datapoints
        if(key.equals("datapoints")) {continue;}
        Property p = getProperty(key);
        if(p != null) {
          // The JSON value is cast to String or Boolean to match the slot type. A value of another
          // Java type, such as a number for a String slot, throws here. That ends the whole loop
          // through the catch below: keys applied earlier stay set, and the remaining keys are not
          // applied.
          if(p.getType().is(BString.TYPE)) {
            set(p, BString.make((String)preset.get(key)));
          } else if(p.getType().is(BBoolean.TYPE)) {
            set(p, BBoolean.make((Boolean)preset.get(key)));
          } else {
            log.warning("Property '"+ key +"' of type '"+ p.getType() +"' not managed.");
          }
        } else {
          log.warning("Property '"+ key +"' not found.");
        }
      }
    } catch(Exception e) {
      // Only the message is logged and nothing is rethrown. The leaf may be left partly updated,
      // depending on hash order.
      log.severe("updateProperties Exception: "+ e.getMessage());
    }
  }

  // The only component type that can be created from or matched to this leaf.
  public TypeInfo[] getValidDatabaseTypes() {
    return new TypeInfo[] { BEvvarixIoTDevice.TYPE.getTypeInfo() };
  }

  // Equality of deviceid is the only identity test. Two leaves carrying the same deviceid both
  // match the same device. The cast is outside any try, so a target of another type throws to the
  // caller.
  public boolean isExisting(BComponent target) {
    BEvvarixIoTDevice dev = (BEvvarixIoTDevice)target;
    boolean result =  this.getDeviceid().equals(dev.getDeviceid());
    log.fine("isExisting "+ result);
    return result;
  }

  // Copies all eleven fields in order. If a setter throws, the fields set before it keep the new
  // values and the later ones keep the old. The exception is only logged.
  public void updateTarget(BComponent target) {
    log.fine("Device Leaf updateTarget");
    try {
      BEvvarixIoTDevice dev = (BEvvarixIoTDevice)target;
      dev.setDeviceid(this.getDeviceid());
      dev.setDevicename(this.getDevicename());
      dev.setOwnerid(this.getOwnerid());
      dev.setOwnername(this.getOwnername());
      dev.setProjectname(this.getProjectname());
      dev.setAddresscity(this.getAddresscity());
      dev.setAddresscountry(this.getAddresscountry());
      dev.setSerialnumber(this.getSerialnumber());
      dev.setProfileid(this.getProfileid());
      dev.setProfilename(this.getProfilename());
      dev.setProfileref(this.getProfileref());
    } catch(Exception e) {
      log.severe("updateTarget Exception: "+ e.getMessage());
    }
  }

  // Icon is loaded from the belimoiot module's resources, so the path must match a file packaged
  // in that module.
  public BIcon getDiscoveryIcon() {
    return BIcon.make("module://belimoiot/rc/icons/device_t.png");
  }

  // Child of the main module logger, so its level and handlers follow that logger unless set
  // separately.
  private final static Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".devicediscoveryleaf");

}

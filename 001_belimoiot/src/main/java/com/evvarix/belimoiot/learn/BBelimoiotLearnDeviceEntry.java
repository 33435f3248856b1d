package com.evvarix.belimoiot.learn;

import com.tridium.ndriver.util.SfUtil;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Entry describing one learned device. Every property carries MGR_EDIT_READONLY, which generates
 * as "ed.ro", so the values cannot be edited in the manager dialog.
 */
@NiagaraType
@NiagaraProperties({
// The block between the BAJA markers is generated from these annotations; change a property here
// and regenerate, since hand edits inside the block are overwritten. deviceid shows "undefined
// learn" until it is set, the other fields start empty.
@NiagaraProperty(
  name = "deviceid",
  type = "String",
  defaultValue = "\"undefined learn\"",
  facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
),
@NiagaraProperty(
  name = "devicename",
  type = "String",
  defaultValue = "\"\"",
  facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
),
@NiagaraProperty(
  name = "ownername",
  type = "String",
  defaultValue = "\"\"",
  facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
),
@NiagaraProperty(
  name = "projectname",
  type = "String",
  defaultValue = "\"\"",
  facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
),
@NiagaraProperty(
  name = "addresscity",
  type = "String",
  defaultValue = "\"\"",
  facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
),
@NiagaraProperty(
  name = "addresscountry",
  type = "String",
  defaultValue = "\"\"",
  facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
),
@NiagaraProperty(
  name = "serialnumber",
  type = "String",
  defaultValue = "\"\"",
  facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
),
@NiagaraProperty(
  name = "profilename",
  type = "String",
  defaultValue = "\"\"",
  facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
)
})
   
public class BBelimoiotLearnDeviceEntry 
   extends BComponent {

 /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

   
   //region Property "deviceid"
   
   /**
    * Slot for the {@code deviceid} property.
    * @see #getDeviceid
    * @see #setDeviceid
    */
   public static final Property deviceid = newProperty(0, "undefined learn", SfUtil.incl("ed.ro"));

   /** deviceid gets the {@code deviceid} property.  @see #deviceid*/
   public String getDeviceid() { return getString(deviceid); }
    
   /** deviceid sets the {@code deviceid} property.  @see #deviceid */
   public void setDeviceid(String v) { setString(deviceid, v, null); }
   
   //endregion Property "deviceid"

   //region Property "devicename"
   
   /**
    * Slot for the {@code devicename} property.
    * @see #getDevicename
    * @see #setDevicename
    */
   public static final Property devicename = newProperty(0, "", SfUtil.incl("ed.ro"));

   /** devicename gets the {@code devicename} property.  @see #devicename*/
   public String getDevicename() { return getString(devicename); }
    
   /** devicename sets the {@code devicename} property.  @see #devicename */
   public void setDevicename(String v) { setString(devicename, v, null); }
   
   //endregion Property "devicename"

   //region Property "ownername"
   
   /**
    * Slot for the {@code ownername} property.
    * @see #getOwnername
    * @see #setOwnername
    */
   public static final Property ownername = newProperty(0, "", SfUtil.incl("ed.ro"));

   /** ownername gets the {@code ownername} property.  @see #ownername*/
   public String getOwnername() { return getString(ownername); }
    
   /** ownername sets the {@code ownername} property.  @see #ownername */
   public void setOwnername(String v) { setString(ownername, v, null); }
   
   //endregion Property "ownername"

   //region Property "projectname"
   
   /**
    * Slot for the {@code projectname} property.
    * @see #getProjectname
    * @see #setProjectname
    */
   public static final Property projectname = newProperty(0, "", SfUtil.incl("ed.ro"));

   /** projectname gets the {@code projectname} property.  @see #projectname*/
   public String getProjectname() { return getString(projectname); }
    
   /** projectname sets the {@code projectname} property.  @see #projectname */
   public void setProjectname(String v) { setString(projectname, v, null); }
   
   //endregion Property "projectname"

   //region Property "addresscity"
   
   /**
    * Slot for the {@code addresscity} property.
    * @see #getAddresscity
    * @see #setAddresscity
    */
   public static final Property addresscity = newProperty(0, "", SfUtil.incl("ed.ro"));

   /** addresscity gets the {@code addresscity} property.  @see #addresscity*/
   public String getAddresscity() { return getString(addresscity); }
    
   /** addresscity sets the {@code addresscity} property.  @see #addresscity */
   public void setAddresscity(String v) { setString(addresscity, v, null); }
   
   //endregion Property "addresscity"

   //region Property "addresscountry"
   
   /**
    * Slot for the {@code addresscountry} property.
    * @see #getAddresscountry
    * @see #setAddresscountry
    */
   public static final Property addresscountry = newProperty(0, "", SfUtil.incl("ed.ro"));

   /** addresscountry gets the {@code addresscountry} property.  @see #addresscountry*/
   public String getAddresscountry() { return getString(addresscountry); }
    
   /** addresscountry sets the {@code addresscountry} property.  @see #addresscountry */
   public void setAddresscountry(String v) { setString(addresscountry, v, null); }
   
   //endregion Property "addresscountry"

   //region Property "serialnumber"
   
   /**
    * Slot for the {@code serialnumber} property.
    * @see #getSerialnumber
    * @see #setSerialnumber
    */
   public static final Property serialnumber = newProperty(0, "", SfUtil.incl("ed.ro"));

   /** serialnumber gets the {@code serialnumber} property.  @see #serialnumber*/
   public String getSerialnumber() { return getString(serialnumber); }
    
   /** serialnumber sets the {@code serialnumber} property.  @see #serialnumber */
   public void setSerialnumber(String v) { setString(serialnumber, v, null); }
   
   //endregion Property "serialnumber"

   //region Property "profilename"
   
   /**
    * Slot for the {@code profilename} property.
    * @see #getProfilename
    * @see #setProfilename
    */
   public static final Property profilename = newProperty(0, "", SfUtil.incl("ed.ro"));

   /** profilename gets the {@code profilename} property.  @see #profilename*/
   public String getProfilename() { return getString(profilename); }
    
   /** profilename sets the {@code profilename} property.  @see #profilename */
   public void setProfilename(String v) { setString(profilename, v, null); }
   
   //endregion Property "profilename"


  //region Type
   
   @Override
   public Type getType() { return TYPE; }
   // getType returns this TYPE; Sys.loadType registers the class with the Niagara type system, and
   // it has to stay in step with the class name.
   public static final Type TYPE = Sys.loadType(BBelimoiotLearnDeviceEntry.class);
   
   //endregion Type

 /*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/

   public BBelimoiotLearnDeviceEntry() { 
   }
   // Sets only deviceid; all other fields keep their empty defaults. The public no-arg constructor
   // above is kept because the framework creates components through it.
   public BBelimoiotLearnDeviceEntry(String deviceId) {
      setDeviceid(deviceId);
   }
}

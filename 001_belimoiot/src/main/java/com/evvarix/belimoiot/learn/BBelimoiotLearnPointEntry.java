package com.evvarix.belimoiot.learn;

import com.tridium.ndriver.util.SfUtil;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Learn entry holding only a deviceid, read-only in the manager dialog. Its slot code between the
 * BAJA markers is generated from this annotation, so edit the annotation and regenerate.
 */
@NiagaraType
@NiagaraProperty(
   name = "deviceid",
   type = "String",
   defaultValue = "\"undefined learn\"",
   facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
)
public class BBelimoiotLearnPointEntry extends BComponent
{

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

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBelimoiotLearnPointEntry.class);

  //endregion Type

 /*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/

}

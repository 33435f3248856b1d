package com.evvarix.belimoiot.discovery;

import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.helpers.HelperEnumeration;
import com.evvarix.belimoiot.point.BBBooleanPoint;
import com.evvarix.belimoiot.point.BBBooleanWritable;
import com.evvarix.belimoiot.point.BBEnumPoint;
import com.evvarix.belimoiot.point.BBEnumWritable;
import com.evvarix.belimoiot.point.BBNumericPoint;
import com.evvarix.belimoiot.point.BBNumericWritable;
import com.evvarix.belimoiot.point.BBStringPoint;
import com.evvarix.belimoiot.point.BBStringWritable;
import com.evvarix.belimoiot.point.BEvvarixIoTProxyExt;
import com.evvarix.belimoiot.point.BIEvvarixPoint;
import com.tridium.ndriver.discover.BINDiscoveryIcon;
import com.tridium.ndriver.discover.BNPointDiscoveryLeaf;
import com.tridium.ndriver.util.SfUtil;

import java.util.logging.Logger;

import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Discovery leaf for one datapoint. Its isBoolean, isNumeric, isEnum and canWrite flags choose
 * which control point class is created. Its pointId identifies the point against the
 * BEvvarixIoTProxyExt of existing points.
 */
@NiagaraType
@NiagaraProperties({
  // Flags 11 with MGR_EDIT_READONLY show a slot read-only in the manager. DescriptionFull uses
  // flags 6 and MGR_UNSEEN, so it stays hidden yet still feeds the enumeration facets.
  @NiagaraProperty(name = "pointId", type = "String", defaultValue = "\"undefined id\"",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "pointCaption", type = "String", defaultValue = "",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "pointName", type = "String", defaultValue = "",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "currentValue", type = "String", defaultValue = "",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "DescriptionFull", type = "String", defaultValue = "",
                      flags = 6, facets = @Facet("SfUtil.incl(SfUtil.MGR_UNSEEN)")),
  @NiagaraProperty(name = "Description", type = "String", defaultValue = "",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "Unit", type = "String", defaultValue = "",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "canWrite", type = "boolean", defaultValue = "false",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "isEnum", type = "boolean", defaultValue = "false",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "isBoolean", type = "boolean", defaultValue = "false",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "isNumeric", type = "boolean", defaultValue = "false",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "isString", type = "boolean", defaultValue = "false",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")),
  @NiagaraProperty(name = "Enumeration", type = "String", defaultValue = "",
                      flags = 11, facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)"))
})
public class BEcosystemPointDiscoveryLeaf
  extends BNPointDiscoveryLeaf implements BINDiscoveryIcon {

  //region Property "pointId"

  /**
   * Get the {@code pointId} property.
   * Slot for the unique pointId of the point.
   * @see #pointId
   */
  public String getPointId() { return getString(pointId); }

  /**
   * Set the {@code pointId} property.
   * Slot for the unique pointId of the point.
   * @see #pointId
   */
  public void setPointId(String v) { setString(pointId, v, null); }

  /**
   * Slot for the unique pointId of the point.
   * @see #getPointId
   * @see #setPointId
   */
  public static final Property pointId = newProperty(11, "undefined id", SfUtil.incl("ed.ro"));
  //endregion

  //region Property "pointCaption"

  /**
   * Get the {@code pointCaption} property.
   * Slot for the pointCaption of the point.
   * @see #pointCaption
   */
  public String getPointCaption() { return getString(pointCaption); }

  /**
   * Set the {@code pointCaption} property.
   * Slot for the pointCaption of the point.
   * @see #pointCaption
   */
  public void setPointCaption(String v) { setString(pointCaption, v, null); }

  /**
   * Slot for the pointCaption of the point.
   * @see #getPointCaption
   * @see #setPointCaption
   */
  public static final Property pointCaption = newProperty(11, "", SfUtil.incl("ed.ro"));
  //endregion

  //region Property "pointName"

  /**
   * Get the {@code pointName} property.
   * Slot for the name of the point.
   * @see #pointName
   */
  public String getPointName() { return getString(pointName); }

  /**
   * Set the {@code pointName} property.
   * Slot for the name of the point.
   * @see #pointName
   */
  public void setPointName(String v) { setString(pointName, v, null); }

  /**
   * Slot for the name of the point.
   * @see #getPointName
   * @see #setPointName
   */
  public static final Property pointName = newProperty(11, "", SfUtil.incl("ed.ro"));
  //endregion

  //region Property "currentValue"

  /**
   * Get the {@code currentValue} property.
   * Slot for the currentValue of the point.
   * @see #currentValue
   */
  public String getCurrentValue() { return getString(currentValue); }

  /**
   * Set the {@code currentValue} property.
   * Slot for the currentValue of the point.
   * @see #currentValue
   */
  public void setCurrentValue(String v) { setString(currentValue, v, null); }

  /**
   * Slot for the currentValue of the point.
   * @see #getCurrentValue
   * @see #setCurrentValue
   */
  public static final Property currentValue = newProperty(11, "", SfUtil.incl("ed.ro"));
  //endregion

  //region Property "DescriptionFull"

  /**
   * Get the {@code DescriptionFull} property.
   * Slot for the DescriptionFull of the point.
   * @see #DescriptionFull
   */
  public String getDescriptionFull() { return getString(DescriptionFull); }

  /**
   * Set the {@code DescriptionFull} property.
   * Slot for the DescriptionFull of the point.
   * @see #DescriptionFull
   */
  public void setDescriptionFull(String v) { setString(DescriptionFull, v, null); }

  /**
   * Slot for the DescriptionFull of the point.
   * @see #getDescriptionFull
   * @see #setDescriptionFull
   */
  public static final Property DescriptionFull = newProperty(6, "", SfUtil.incl("un"));
  //endregion

  //region Property "Description"

  /**
   * Get the {@code Description} property.
   * Slot for the Description of the point.
   * @see #Description
   */
  public String getDescription() { return getString(Description); }

  /**
   * Set the {@code Description} property.
   * Slot for the Description of the point.
   * @see #Description
   */
  public void setDescription(String v) { setString(Description, v, null); }

  /**
   * Slot for the Description of the point.
   * @see #getDescription
   * @see #setDescription
   */
  public static final Property Description = newProperty(11, "", SfUtil.incl("ed.ro"));
  //endregion

  //region Property "Unit"

  /**
   * Get the {@code Unit} property.
   * Slot for the Unit of the point.
   * @see #Unit
   */
  public String getUnit() { return getString(Unit); }

  /**
   * Set the {@code Unit} property.
   * Slot for the Unit of the point.
   * @see #Unit
   */
  public void setUnit(String v) { setString(Unit, v, null); }

  /**
   * Slot for the Unit of the point.
   * @see #getUnit
   * @see #setUnit
   */
  public static final Property Unit = newProperty(11, "", SfUtil.incl("ed.ro"));
  //endregion

  //region Property "canWrite"

  /**
   * Get the {@code canWrite} property.
   * Slot for the canWrite of the point.
   * @see #canWrite
   */
  public boolean getCanWrite() { return getBoolean(canWrite); }

  /**
   * Set the {@code canWrite} property.
   * Slot for the canWrite of the point.
   * @see #canWrite
   */
  public void setCanWrite(boolean v) { setBoolean(canWrite, v, null); }

  /**
   * Slot for the canWrite of the point.
   * @see #getCanWrite
   * @see #setCanWrite
   */
  public static final Property canWrite = newProperty(11, false, SfUtil.incl("ed.ro"));
  //endregion

  //region Property "isEnum"

  /**
   * Get the {@code isEnum} property.
   * Slot for the isEnum of the point.
   * @see #isEnum
   */
  public boolean getIsEnum() { return getBoolean(isEnum); }

  /**
   * Set the {@code isEnum} property.
   * Slot for the isEnum of the point.
   * @see #isEnum
   */
  public void setIsEnum(boolean v) { setBoolean(isEnum, v, null); }

  /**
   * Slot for the isEnum of the point.
   * @see #getIsEnum
   * @see #setIsEnum
   */
  public static final Property isEnum = newProperty(11, false, SfUtil.incl("ed.ro"));
  //endregion

  //region Property "isBoolean"

  /**
   * Get the {@code isBoolean} property.
   * Slot for the isBoolean of the point.
   * @see #isBoolean
   */
  public boolean getIsBoolean() { return getBoolean(isBoolean); }

  /**
   * Set the {@code isBoolean} property.
   * Slot for the isBoolean of the point.
   * @see #isBoolean
   */
  public void setIsBoolean(boolean v) { setBoolean(isBoolean, v, null); }

  /**
   * Slot for the isBoolean of the point.
   * @see #getIsBoolean
   * @see #setIsBoolean
   */
  public static final Property isBoolean = newProperty(11, false, SfUtil.incl("ed.ro"));
  //endregion

  //region Property "isNumeric"

  /**
   * Get the {@code isNumeric} property.
   * Slot for the isNumeric of the point.
   * @see #isNumeric
   */
  public boolean getIsNumeric() { return getBoolean(isNumeric); }

  /**
   * Set the {@code isNumeric} property.
   * Slot for the isNumeric of the point.
   * @see #isNumeric
   */
  public void setIsNumeric(boolean v) { setBoolean(isNumeric, v, null); }

  /**
   * Slot for the isNumeric of the point.
   * @see #getIsNumeric
   * @see #setIsNumeric
   */
  public static final Property isNumeric = newProperty(11, false, SfUtil.incl("ed.ro"));
  //endregion

  //region Property "isString"

  /**
   * Get the {@code isString} property.
   * Slot for the isString of the point.
   * @see #isString
   */
  public boolean getIsString() { return getBoolean(isString); }

  /**
   * Set the {@code isString} property.
   * Slot for the isString of the point.
   * @see #isString
   */
  public void setIsString(boolean v) { setBoolean(isString, v, null); }

  /**
   * Slot for the isString of the point.
   * @see #getIsString
   * @see #setIsString
   */
  public static final Property isString = newProperty(11, false, SfUtil.incl("ed.ro"));
  //endregion

  //region Property "Enumeration"

  /**
   * Get the {@code Enumeration} property.
   * Slot for the Enumeration of the point.
   * @see #Enumeration
   */
  public String getEnumeration() { return getString(Enumeration); }

  /**
   * Set the {@code Enumeration} property.
   * Slot for the Enumeration of the point.
   * @see #Enumeration
   */
  public void setEnumeration(String v) { setString(Enumeration, v, null); }

  /**
   * Slot for the Enumeration of the point.
   * @see #getEnumeration
   * @see #setEnumeration
   */
  public static final Property Enumeration = newProperty(11, "", SfUtil.incl("ed.ro"));
  //endregion

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEcosystemPointDiscoveryLeaf.class);

  // Flags are tested in the order Boolean, Numeric, Enum, and the first true one wins. If none is
  // set, a string point results. canWrite only chooses the writable variant. For example,
  // isNumeric and isEnum both true with canWrite false gives BBNumericPoint.
  public TypeInfo[] getValidDatabaseTypes() {
    if(getIsBoolean()) {
      // Boolean Point
      if(this.getCanWrite()) {
        return new TypeInfo[] { BBBooleanWritable.TYPE.getTypeInfo() };
      } else {
        return new TypeInfo[] { BBBooleanPoint.TYPE.getTypeInfo() };
      }
    } else if(getIsNumeric()) {
      // Numeric Point
      if(this.getCanWrite()) {
        return new TypeInfo[] { BBNumericWritable.TYPE.getTypeInfo() };
      } else {
        return new TypeInfo[] { BBNumericPoint.TYPE.getTypeInfo() };
      }
    } else if(getIsEnum()) {
      // Enum Point
      if(this.getCanWrite()) {
        return new TypeInfo[] { BBEnumWritable.TYPE.getTypeInfo() };
      } else {
        return new TypeInfo[] { BBEnumPoint.TYPE.getTypeInfo() };
      }
    } else {
      // String
      if(this.getCanWrite()) {
        return new TypeInfo[] { BBStringWritable.TYPE.getTypeInfo() };
      } else {
        return new TypeInfo[] { BBStringPoint.TYPE.getTypeInfo() };
      }
    }
  }

  // The point name is used as the discovery name, so an empty pointName yields an empty name.
  @Override
  public String getDiscoveryName() {
    return this.getPointName();
  }

  // Identity is pointId alone. The casts are not caught: a target that is not a BControlPoint, or
  // one whose proxy ext is not a BEvvarixIoTProxyExt, throws to the caller.
  @Override
  public boolean isExisting(BComponent target) {
    log.fine("isExisting");
    BControlPoint targetPoint = (BControlPoint)target;

    BEvvarixIoTProxyExt pointExt = (BEvvarixIoTProxyExt)targetPoint.getProxyExt();
    return this.getPointId().equals(pointExt.getPointid());
  }

  @Override
  public void updateTarget(BComponent target) {
    log.fine("updateTarget Point Leaf");
    try {
      BControlPoint targetPoint = (BControlPoint)target;

      // A new proxy ext replaces any existing one on each update. State held only in the old ext
      // is discarded, and just pointid and canWrite are carried over.
      BEvvarixIoTProxyExt pointExt = new BEvvarixIoTProxyExt();
      pointExt.setPointid(this.getPointId());
      pointExt.setCanWrite(this.getCanWrite());
      targetPoint.setProxyExt(pointExt);

      // This cast runs after the proxy ext has been replaced. A target that does not implement
      // BIEvvarixPoint keeps the new ext but gets none of the fields below, and the exception is
      // only logged.
      BIEvvarixPoint evvarixPoint = (BIEvvarixPoint)target;

      // Set description
      evvarixPoint.setDescription(this.getDescription());
      evvarixPoint.setDescriptionFull(this.getDescriptionFull());

      // Set caption
      evvarixPoint.setPointCaption(this.getPointCaption());

      // Set Point ID
      evvarixPoint.setPointid(this.getPointId());

    } catch(Exception e) {
      // Any exception, not just I/O, ends up here. It is logged and swallowed, and the steps done
      // before it remain applied.
      log.severe("updateTarget Point Leaf IOException: "+ e.getMessage());
    }
  }

  // Numeric points with a non-empty Unit get unit facets, enum points get enumeration facets, and
  // everything else gets null. A point flagged numeric with an empty Unit falls through to the
  // enum test: with isEnum also true it gets enumeration facets. Any failure returns null.
  @Override
  public BFacets getDiscoveryPointFacets() {
    log.fine("getDiscoveryPointFacets");
    BFacets result = null;
    try {
      // Checked first, so a numeric flag takes precedence over isEnum whenever a unit is present.
      if(getIsNumeric() && getUnit().length() > 0) {
        result = CreateUnit();
      } else if(getIsEnum()) {
        result = HelperEnumeration.createEnumerationFacets(getEnumeration(), getDescriptionFull());
      }
    } catch(Exception e) {
      log.severe("getDiscoveryPointFacets IOException: "+ e.getMessage());
      result = null;
    }
    return result;
  }

  // An unknown unit name is logged as a warning and yields null, so the point is created without
  // unit facets rather than failing.
  private BFacets CreateUnit() {
    try {
      BUnit bu = BUnit.getUnit(this.getUnit());
      return BFacets.make("units", bu);
    } catch(Exception e) {
      log.warning("Unit '"+ this.getUnit() +"' not found in database.");
      return null;
    }
  }

  // Device facets are the same as the point facets, so both paths see identical units or
  // enumeration.
  public BFacets getDiscoveryDeviceFacets() {
    log.fine("getDiscoveryDeviceFacets");
    return this.getDiscoveryPointFacets();
  }

  @Override
  public BIcon getDiscoveryIcon() {
    // The branch order matches getValidDatabaseTypes, so the icon always agrees with the point
    // class that would be created.
    if(getIsBoolean()) {
      return BIcon.make("module://belimoiot/rc/icons/pointboolean_t.png");
    } else if(getIsNumeric()) {
      return BIcon.make("module://belimoiot/rc/icons/pointnumeric_t.png");
    } else if(getIsEnum()) {
      return BIcon.make("module://belimoiot/rc/icons/pointenum_t.png");
    } else {
      return BIcon.make("module://belimoiot/rc/icons/pointstring_t.png");
    }
  }

  // Child of the main module logger, so its level and handlers follow that logger unless set
  // separately.
  private final static Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".pointdiscoveryleaf");
}

/*
 * Turns one point's JSON description into a framework component. Its read-only slots record
 * whether the point is usable and hidden, its caption, name, description and unit, whether it is
 * writable, its value kind, its enumeration text and whether its id marks it as history. All of
 * the work happens once, in the two-argument constructor. It checks the required keys, then
 * derives the flags from base type, format, access, visibility and the id prefix. The accessors
 * only wrap the framework property slots, so the component holds no other state.
 */
package com.evvarix.belimoiot.point;

import com.evvarix.belimoiot.helpers.HelperCommon;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.simple.JSONObject;

@NiagaraType
@NiagaraProperties
(
        {
                // Each entry here has a matching static Property field, getter and setter in the
                // class body, and name, default and flags must agree between the two places.
                @NiagaraProperty
                (
                        name = "Valid",
                        type = "boolean",
                        defaultValue = "false",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "Hide",
                        type = "boolean",
                        defaultValue = "false",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "PointCaption",
                        type = "String",
                        defaultValue = "",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "PointName",
                        type = "String",
                        defaultValue = "",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "DescriptionFull",
                        type = "String",
                        defaultValue = "",
                        flags = Flags.HIDDEN
                ),
                @NiagaraProperty
                (
                        name = "Unit",
                        type = "String",
                        defaultValue = "",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "canWrite",
                        type = "boolean",
                        defaultValue = "false",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "isEnum",
                        type = "boolean",
                        defaultValue = "false",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "isBoolean",
                        type = "boolean",
                        defaultValue = "false",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "isNumeric",
                        type = "boolean",
                        defaultValue = "false",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "isString",
                        type = "boolean",
                        defaultValue = "false",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "isHistory",
                        type = "boolean",
                        defaultValue = "false",
                        flags = Flags.READONLY | Flags.SUMMARY
                ),
                @NiagaraProperty
                (
                        name = "Enumeration",
                        type = "String",
                        defaultValue = "",
                        flags = Flags.READONLY | Flags.SUMMARY
                )
        }
)
public class BEvvarixPointProfile extends BComponent
{

    public boolean getValid() { return getBoolean(Valid); }

    public void setValid(boolean v) { setBoolean(Valid, v, null); }

    // READONLY with SUMMARY, used by every slot except DescriptionFull, blocks editing from the
    // user interface while the constructor still writes the value through the setter. Valid
    // defaults to false, so a profile built from incomplete JSON reads as unusable.
    public static final Property Valid = newProperty(Flags.READONLY | Flags.SUMMARY, false, null);

    public boolean getHide() { return getBoolean(Hide); }

    public void setHide(boolean v) { setBoolean(Hide, v, null); }

    public static final Property Hide = newProperty(Flags.READONLY | Flags.SUMMARY, false, null);

    public String getPointCaption() { return getString(PointCaption); }

    public void setPointCaption(String v) { setString(PointCaption, v, null); }

    public static final Property PointCaption = newProperty(Flags.READONLY | Flags.SUMMARY, "", null);

    public String getPointName() { return getString(PointName); }

    public void setPointName(String v) { setString(PointName, v, null); }

    public static final Property PointName = newProperty(Flags.READONLY | Flags.SUMMARY, "", null);

    public String getDescriptionFull() { return getString(DescriptionFull); }

    public void setDescriptionFull(String v) { setString(DescriptionFull, v, null); }

    // DescriptionFull is the only slot flagged HIDDEN alone, without READONLY or SUMMARY.
    public static final Property DescriptionFull = newProperty(Flags.HIDDEN, "", null);

    public String getUnit() { return getString(Unit); }

    public void setUnit(String v) { setString(Unit, v, null); }

    public static final Property Unit = newProperty(Flags.READONLY | Flags.SUMMARY, "", null);

    public boolean getCanWrite() { return getBoolean(canWrite); }

    public void setCanWrite(boolean v) { setBoolean(canWrite, v, null); }

    // The slot is named canWrite in lower case while its accessors are getCanWrite and
    // setCanWrite; the is-prefixed flags below follow the same pattern.
    public static final Property canWrite = newProperty(Flags.READONLY | Flags.SUMMARY, false, null);

    public boolean getIsEnum() { return getBoolean(isEnum); }

    public void setIsEnum(boolean v) { setBoolean(isEnum, v, null); }

    public static final Property isEnum = newProperty(Flags.READONLY | Flags.SUMMARY, false, null);

    public boolean getIsBoolean() { return getBoolean(isBoolean); }

    public void setIsBoolean(boolean v) { setBoolean(isBoolean, v, null); }

    public static final Property isBoolean = newProperty(Flags.READONLY | Flags.SUMMARY, false, null);

    public boolean getIsNumeric() { return getBoolean(isNumeric); }

    public void setIsNumeric(boolean v) { setBoolean(isNumeric, v, null); }

    public static final Property isNumeric = newProperty(Flags.READONLY | Flags.SUMMARY, false, null);

    public boolean getIsString() { return getBoolean(isString); }

    public void setIsString(boolean v) { setBoolean(isString, v, null); }

    public static final Property isString = newProperty(Flags.READONLY | Flags.SUMMARY, false, null);

    public boolean getIsHistory() { return getBoolean(isHistory); }

    public void setIsHistory(boolean v) { setBoolean(isHistory, v, null); }

    public static final Property isHistory = newProperty(Flags.READONLY | Flags.SUMMARY, false, null);

    public String getEnumeration() { return getString(Enumeration); }

    public void setEnumeration(String v) { setString(Enumeration, v, null); }

    public static final Property Enumeration = newProperty(Flags.READONLY | Flags.SUMMARY, "", null);

    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BEvvarixPointProfile.class);

    // Builds the profile from one point's JSON map. Nothing is set unless both the display-name
    // key and the name key are present, so a map missing either leaves every slot at its default
    // and Valid false. The id is read only for the history test at the end. The source must be
    // non-null, and a key holding a value that is not a String makes its cast throw
    // ClassCastException.
    public BEvvarixPointProfile(String id, JSONObject source)
    {
        super();
        if (source.containsKey("bMg3Fgui.displayname") && source.containsKey("default.name"))
        {
            // Valid is raised first so the text branch below can drop it again for unsupported
            // formats.
            setValid(true);
            setPointCaption((String)source.get("bMg3Fgui.displayname"));
            setPointName((String)source.get("default.name"));
            // Without a description key the hidden description stays empty.
            if (source.containsKey("default.description"))
            {
                setDescriptionFull((String)source.get("default.description"));
            }
            // With no base type key, no value-kind flag and no unit are set, yet the point stays
            // valid.
            if (source.containsKey("default.basetype"))
            {
                // The enumeration key takes precedence over the base type: an enum point records
                // only isEnum and the enumeration text, and its unit and format are never read.
                if (source.containsKey("bMg3Fgui.enumeration"))
                {
                    setIsEnum(true);
                    setEnumeration((String)source.get("bMg3Fgui.enumeration"));
                }
                else
                {
                    String baseType = (String)source.get("default.basetype");
                    // The format is only read for "text" points; a missing one makes them invalid.
                    String format = (String)source.get("default.format");
                    // The unit is copied for every non-enum base type, including text and bool
                    // points.
                    if (source.containsKey("default.unit"))
                    {
                        setUnit((String)source.get("default.unit"));
                    }

                    // Example: base type "int" or "real" gives isNumeric and "bool" gives
                    // isBoolean. Any other unlisted value sets no kind flag while leaving Valid
                    // true.
                    if (baseType.equals("text"))
                    {
                        if ("text/plain".equals(format))
                        {
                            setIsString(true);
                        }
                        else
                        {
                            setValid(false); // only text/plain string points are supported
                        }
                    }
                    else if (baseType.equals("int"))
                    {
                        setIsNumeric(true);
                    }
                    else if (baseType.equals("real"))
                    {
                        setIsNumeric(true);
                    }
                    else if (baseType.equals("bool"))
                    {
                        setIsBoolean(true);
                    }
                }
            }

            // Only the exact value "rw" sets canWrite; any other access value, or none, leaves it
            // false.
            if (source.containsKey("default.access"))
            {
                if (source.get("default.access").equals("rw"))
                {
                    setCanWrite(true);
                }
            }

            // Only the exact value "hide" sets Hide; other visibility values leave it false.
            if (source.containsKey("bMg3Fgui.visibility"))
            {
                if (source.get("bMg3Fgui.visibility").equals("hide"))
                {
                    setHide(true);
                }
            }

            // ids starting with "eprcloud." denote history points
            String[] idFields = TextUtil.split(id, '.');
            // At least two fields are required: "eprcloud.t1" splits into "eprcloud" and "t1" and
            // is marked history, while a bare "eprcloud" gives one field and is not.
            if (idFields.length > 1)
            {
                if (idFields[0].equals("eprcloud"))
                {
                    setIsHistory(true);
                }
            }
        }
    }

    // Logger named after the common main logger name with the ".deviceprofile" suffix.
    private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".deviceprofile");
}

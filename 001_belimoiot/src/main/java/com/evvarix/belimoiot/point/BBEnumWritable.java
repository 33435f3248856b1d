package com.evvarix.belimoiot.point;

import com.evvarix.belimoiot.helpers.HelperCommon;
import com.tridium.ndriver.util.SfUtil;

import java.util.logging.Logger;

import javax.baja.control.BEnumWritable;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Writable enum point with the same four string properties as BBEnumPoint. The code between the
 * BAJA AUTO GENERATED markers is rebuilt from these annotations, so change the annotations and
 * regenerate rather than editing the slots.
 */
@NiagaraType
@NiagaraProperties({
        // Description and pointCaption are SUMMARY; DescriptionFull is HIDDEN but still stored.
        // pointid is READONLY for users only, since setPointid still writes it. The
        // MGR_EDIT_READONLY facet also keeps it read-only in manager edit dialogs. Its
        // defaultValue is Java source, hence the escaped quotes.
        @NiagaraProperty(
                name = "Description",
                type = "String",
                defaultValue = "",
                flags = Flags.SUMMARY
        ),
        @NiagaraProperty(
                name = "DescriptionFull",
                type = "String",
                defaultValue = "",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "pointCaption",
                type = "String",
                defaultValue = "",
                flags = Flags.SUMMARY
        ),
        @NiagaraProperty(
            name = "pointid",
            type = "String",
            defaultValue = "\"undefined id\"",
            flags = Flags.SUMMARY | Flags.READONLY,
            facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
        )
})

public class BBEnumWritable extends BEnumWritable implements BIEvvarixPoint {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "Description"

    /**
     * Slot for the "Description" property.
     * @see #getDescription
     * @see #setDescription
     */
    public static final Property Description = newProperty(Flags.SUMMARY, "", null);

    /**
     * Get the "Description" property value.
     * @see #Description
     */
    public String getDescription() { return getString(Description); }

    /**
     * Set the "Description" property value.
     * @see #Description
     */
    public void setDescription(String v) { setString(Description, v, null); }

    //endregion Property "Description"

    //region Property "DescriptionFull"

    /**
     * Slot for the "DescriptionFull" property.
     * @see #getDescriptionFull
     * @see #setDescriptionFull
     */
    public static final Property DescriptionFull = newProperty(Flags.HIDDEN, "", null);

    /**
     * Get the "DescriptionFull" property value.
     * @see #DescriptionFull
     */
    public String getDescriptionFull() { return getString(DescriptionFull); }

    /**
     * Set the "DescriptionFull" property value.
     * @see #DescriptionFull
     */
    public void setDescriptionFull(String v) { setString(DescriptionFull, v, null); }

    //endregion Property "DescriptionFull"

    //region Property "pointCaption"

    /**
     * Slot for the "pointCaption" property.
     * @see #getPointCaption
     * @see #setPointCaption
     */
    public static final Property pointCaption = newProperty(Flags.SUMMARY, "", null);

    /**
     * Get the "pointCaption" property value.
     * @see #pointCaption
     */
    public String getPointCaption() { return getString(pointCaption); }

    /**
     * Set the "pointCaption" property value.
     * @see #pointCaption
     */
    public void setPointCaption(String v) { setString(pointCaption, v, null); }

    //endregion Property "pointCaption"

    //region Property "pointid"

    /**
     * Slot for the "pointid" property.
     * @see #getPointid
     * @see #setPointid
     */
    public static final Property pointid = newProperty(Flags.SUMMARY | Flags.READONLY, "undefined id", SfUtil.incl("ed.ro"));

    /**
     * Get the "pointid" property value.
     * @see #pointid
     */
    public String getPointid() { return getString(pointid); }

    /**
     * Set the "pointid" property value.
     * @see #pointid
     */
    public void setPointid(String v) { setString(pointid, v, null); }

    //endregion Property "pointid"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    // Resolved once at class load; the class must be declared as a type of its module or this
    // lookup fails.
    public static final Type TYPE = Sys.loadType(BBEnumWritable.class);

    //endregion Type

    public BIcon getIcon() { return icon; }
    // Same image as BBEnumPoint, created once and shared by all instances; the module path
    // resolves inside the belimoiot module, so the file must ship there.
    private static final BIcon icon = BIcon.make("module://belimoiot/rc/icons/pointenum_t.png");

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".benumwritable");
}

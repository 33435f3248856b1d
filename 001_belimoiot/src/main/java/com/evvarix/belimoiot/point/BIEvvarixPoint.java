/*
 * Declares the framework interface type for point components, giving access to a short
 * description, caption and point id plus a setter for the full description. TYPE registers the
 * interface with the type system.
 */
package com.evvarix.belimoiot.point;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public interface BIEvvarixPoint extends BInterface
{
    public String getDescription();

    public void setDescription(String value);

    public void setDescriptionFull(String value);

    public String getPointCaption();

    public void setPointCaption(String value);

    public String getPointid();

    public void setPointid(String value);

    public static final Type TYPE = Sys.loadType(BIEvvarixPoint.class);

}

/*
 * Builds learn entries for one device's points. `run` asks the point device extension for its
 * discovered leaves. For each leaf it adds an entry named by the escaped point id. Only the
 * device's cloud id is set on each entry; no other leaf field is copied. A null collection ends
 * the run with nothing learned.
 */
package com.evvarix.belimoiot.learn;

import com.evvarix.belimoiot.discovery.BEcosystemPointDiscoveryLeaf;
import com.evvarix.belimoiot.point.BEvvarixIoTPointDeviceExt;

import java.util.ArrayList;

import javax.baja.job.BJob;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Learn job of the point manager: one BBelimoiotLearnPointEntry per point of the device, named by
 * the point id.
 */
@NiagaraType
@NiagaraProperty(
   name = "learnedPoints",
   type = "BComponent",
   defaultValue = "new BComponent()",
   flags = 2
)
public class BBelimoiotLearnPointsJob
   extends BJob {

   /**
    * Container for the learned entries, one child per point.
    */
   public static final Property learnedPoints = newProperty(2, new BComponent(), null);

   public BComponent getLearnedPoints() { return (BComponent)get(learnedPoints); }

   @Override
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BBelimoiotLearnPointsJob.class);

   /**
    * The extension gives both the point leaves and the device they belong to.
    */
   public BBelimoiotLearnPointsJob(BEvvarixIoTPointDeviceExt points) {
      this.points = points;
   }

   @Override
   public void run(Context cx) throws Exception {
      // Null when the device's record or profile is missing: nothing is learned then.
      ArrayList<BEcosystemPointDiscoveryLeaf> leafs = points.buildPointsCollection();
      if (leafs == null) return;
      for (BEcosystemPointDiscoveryLeaf leaf : leafs) {
         BBelimoiotLearnPointEntry entry = new BBelimoiotLearnPointEntry();
         // Every entry of one run gets the same device id, read from the extension's device on
         // each pass.
         entry.setDeviceid(points.getEvvarixIoTDevice().getDeviceid());
         // Escaping keeps point ids with characters a slot name cannot hold usable as names. For
         // example, a space becomes `$20`, as the enumeration test shows.
         getLearnedPoints().add(SlotPath.escape(leaf.getPointId()), entry);
      }
   }

   private final BEvvarixIoTPointDeviceExt points;
}

/*
 * Fills a container of learn entries from the cloud device list. `run` walks every JSON device
 * returned by the network's resources and builds one entry per device. Each string-valued field is
 * copied into the entry slot of the same name, and the entry is added under its escaped device id.
 * The network given to the constructor is the only source of data, and `learnedDevices` is the
 * only state the job writes.
 */
package com.evvarix.belimoiot.learn;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;

import javax.baja.job.BJob;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.simple.JSONObject;

/**
 * Learn job of the device manager: one BBelimoiotLearnDeviceEntry per device the cloud lists,
 * filled from the cloud's fields of the same names.
 */
@NiagaraType
@NiagaraProperty(
   name = "learnedDevices",
   type = "BComponent",
   defaultValue = "new BComponent()",
   flags = 2
)
public class BBelimoiotLearnDevicesJob
   extends BJob {

   /**
    * Container for the learned entries, one child per device.
    */
   public static final Property learnedDevices = newProperty(2, new BComponent(), null);

   /**
    * Returns the container the manager reads the learned entries from.
    */
   public BComponent getLearnedDevices() { return (BComponent)get(learnedDevices); }

   @Override
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BBelimoiotLearnDevicesJob.class);

   /**
    * The network is kept to reach its ecosystem resources when the job runs.
    */
   public BBelimoiotLearnDevicesJob(BEvvarixDigitalEcosystem network) {
      this.network = network;
   }

   @Override
   public void run(Context cx) throws Exception {
      // The list comes from the network's resources. The device tests show that a page request
      // that fails ends the list early, so fewer devices than the cloud holds may be learned.
      for (Object item : network.getEcosystemResources().getDevices(null)) {
         JSONObject device = (JSONObject)item;
         BBelimoiotLearnDeviceEntry entry = new BBelimoiotLearnDeviceEntry();
         // Each entry slot takes the device field of the same name.
         for (Property p : entry.getPropertiesArray()) {
            // Numbers, nested objects and absent keys fail this test, so those slots keep their
            // default values.
            if (device.get(p.getName()) instanceof String) {
               entry.set(p, BString.make((String)device.get(p.getName())));
            }
         }
         // The slot name is the escaped `deviceid` just copied from the device. An id with
         // characters a slot name cannot hold, such as a space, still gives a valid name.
         getLearnedDevices().add(SlotPath.escape(entry.getDeviceid()), entry);
      }
   }

   private final BEvvarixDigitalEcosystem network;
}

/*
 * Lets the user view and discover the IoT devices of the loaded ecosystem or group. The table
 * model takes its columns from the manager's shared column fields. The controller's Discover
 * builds a device learn job for the resolved network, gives it to the learn pane and submits it.
 * When the view loads or that job completes, updateLearnData copies the job's learned entries into
 * the discovery list. The learn pane turns each entry into a new row of the network's device type,
 * named and keyed by device id, and matches entries to existing devices by device id.
 */
package com.evvarix.belimoiot.ui;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;
import com.evvarix.belimoiot.BEvvarixIoTDevice;
import com.evvarix.belimoiot.BEvvarixIoTGroup;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.learn.BBelimoiotLearnDeviceEntry;
import com.evvarix.belimoiot.learn.BBelimoiotLearnDevicesJob;
import com.tridium.util.ArrayUtil;

import java.util.logging.Logger;

import javax.baja.driver.BDevice;
import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceController;
import javax.baja.driver.ui.device.DeviceExtsColumn;
import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * Workbench manager view for the devices under a BEvvarixDigitalEcosystem or a BEvvarixIoTGroup. It
 * supplies its own table model, command controller and learn pane.
 */
@NiagaraType
public class BEvvarixIoTDeviceManager
        extends BDeviceManager
{
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BEvvarixIoTDeviceManager.class);

    public BEvvarixIoTDeviceManager()
    {
        log.finest("Constructor");
    }

    /**
     * Resolves the network from the loaded value. A group gives its own network and an ecosystem
     * is returned as is. Any other value gives null.
     */
    public BEvvarixDigitalEcosystem getNetwork()
    {
        BObject owner = getCurrentValue();

        // The cast requires the group's network to be a BEvvarixDigitalEcosystem; any other
        // network type throws ClassCastException here.
        if(owner instanceof BEvvarixIoTGroup) return (BEvvarixDigitalEcosystem)((BEvvarixIoTGroup) owner).getNetwork();

        if(owner instanceof BEvvarixDigitalEcosystem) return (BEvvarixDigitalEcosystem) owner;

        return null;
    }

    @Override
    public void doLoadValue(BObject obj, Context cx)
    {
        // The base load runs first, and then the discovery list is rebuilt from whatever job the
        // learn pane holds at that moment.
        super.doLoadValue(obj, cx);
        updateLearnData();
    }

    /**
     * Fills the discovery list from the learn pane's current job, keeping only
     * BBelimoiotLearnDeviceEntry children. With no job the list is left as it was. The cast
     * requires the job to be a BBelimoiotLearnDevicesJob.
     */
    void updateLearnData()
    {
        log.finest("updateLearnData");
        BBelimoiotLearnDevicesJob learnJob = (BBelimoiotLearnDevicesJob) getLearn().getJob();

        if (learnJob != null)
        {
            getLearn().updateRoots(learnJob.getLearnedDevices().getChildren(BBelimoiotLearnDeviceEntry.class));
        }
    }

    /**
     * Returns only the selected components whose type is BEvvarixIoTDevice, in selection order. An
     * empty array comes back when the model or its table is not built yet.
     */
    public BEvvarixIoTDevice[] getSelectedDevices()
    {
        if(getModel() == null || getModel().getTable() == null) return new BEvvarixIoTDevice[] {};
        log.finest("getSelectedDevices");
        BComponent[] selection = getModel().getTable().getSelectedComponents();

        // The array grows one element per match through ArrayUtil.addOne, so its length equals the
        // match count. For example, three selected rows with two devices among them give a length
        // of 2.
        BEvvarixIoTDevice[] devices = new BEvvarixIoTDevice[0];

        for(int i = 0; i < selection.length; i++)
        {
            // Type.is also accepts subtypes of BEvvarixIoTDevice.
            if (selection[i].getType().is(BEvvarixIoTDevice.TYPE))
            {
                devices = (BEvvarixIoTDevice[]) ArrayUtil.addOne(devices, (BEvvarixIoTDevice) selection[i]);
            }
        }

        return devices;
    }

    /**
     * The base manager calls these three factories to build its model, controller and learn pane.
     */
    protected MgrModel makeModel() { return new Model(this); }
    protected MgrController makeController() { return new Controller(this); }
    protected MgrLearn makeLearn() { return new Learn(this); }

    class Model
            extends DeviceModel
    {
        Model(BDeviceManager manager)
        {
            super(manager);
        }

        @Override
        protected MgrColumn[] makeColumns()
        {
            // Returns the outer manager's cols array, so the table's column order is the order of
            // that array.
            return cols;
        }
    }

    class Learn
            extends MgrLearn
    {
        Learn(BDeviceManager manager) { super(manager); }

        protected MgrColumn[] makeColumns()
        {
            // With no columns of its own, the discovery table shows no extra data columns.
            return new MgrColumn[] {};
        }

        @Override
        public BImage getIcon(Object dis)
        {
            // Every discovered entry gets the same device icon.
            return stationIcon;
        }

        public MgrTypeInfo[] toTypes(Object discovery)
        {
            // Each discovery offers exactly one type to create, the network's device type.
            return MgrTypeInfo.makeArray(getNetwork().getDeviceType());
        }

        public void toRow(Object discovery, MgrEditRow row)
        {
            BBelimoiotLearnDeviceEntry learnEntry = (BBelimoiotLearnDeviceEntry) discovery;
            // The device name is escaped so it is valid as a slot name. For example, characters
            // such as spaces cannot appear in a slot name unescaped.
            row.setDefaultName(SlotPath.escape(learnEntry.getDevicename()));
            // Writes into the same colDeviceid column that the main table shows, so a new device
            // starts with the discovered id.
            row.setCell(colDeviceid, BString.make(learnEntry.getDeviceid()));
        }

        @Override
        public boolean isExisting(Object dis, BComponent comp)
        {
            BBelimoiotLearnDeviceEntry learnEntry = (BBelimoiotLearnDeviceEntry) dis;
            BEvvarixIoTDevice d = (BEvvarixIoTDevice) comp;
            // An entry counts as already added when a device has an equal device id string. The
            // cast requires comp to be a BEvvarixIoTDevice.
            return d.getDeviceid().equals(learnEntry.getDeviceid());
        }

        /**
         * When learn job completes update discovery list.
         */
        @Override
        public void jobComplete(BJob job)
        {
            log.finest("jobCompleted");
            // The base handling runs first. Only a device learn job refreshes the list.
            super.jobComplete(job);
            if (job instanceof BBelimoiotLearnDevicesJob)
            {
                updateLearnData();
            }
        }
    }

    class Controller
            extends DeviceController {
        Controller(BDeviceManager m) {
            super(m);
        }

        @Override
        public void updateCommands() {
            super.updateCommands();
        }

        /**
         * Discover submits a device learn job and hands it to the learn pane.
         */
        @Override
        public void doDiscover(Context cx) throws Exception {
            // The job is bound to the network resolved now. It is handed to the learn pane before
            // submit, so the pane already holds the job when jobComplete arrives.
            BBelimoiotLearnDevicesJob job = new BBelimoiotLearnDevicesJob(getNetwork());
            getLearn().setJob(job);
            job.submit(cx);
        }
    }

    static Lexicon lex = Lexicon.make(BEvvarixIoTDeviceManager.class);
    static BImage stationIcon = BImage.make("module://belimoiot/rc/icons/device_t.png");
    MgrColumn colName = new MgrColumn.Name();
    MgrColumn colType = new MgrColumn.Type();
    /**
     * The extensions column is built from a fresh BEvvarixIoTDevice used as a prototype.
     */
    MgrColumn colDeviceExts = new DeviceExtsColumn(new BEvvarixIoTDevice());
    MgrColumn colStatus = new MgrColumn.Prop(BDevice.status);
    MgrColumn colEnabled = new MgrColumn.Prop(BDevice.enabled, 3);
    MgrColumn colHealth = new MgrColumn.Prop(BDevice.health, 0);
    MgrColumn colDeviceid = new MgrColumn.Prop(BEvvarixIoTDevice.deviceid, 3);

    /**
     * The order here is the main table's column order. colDeviceid is also the cell that toRow
     * fills.
     */
    MgrColumn[] cols = new MgrColumn[] {
      colName, colType, colDeviceExts, colStatus, colEnabled, colHealth, colDeviceid
    };

    /**
     * The logger sits under the module's main logger name with a ".devicemanager" suffix.
     */
    private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".devicemanager");

}

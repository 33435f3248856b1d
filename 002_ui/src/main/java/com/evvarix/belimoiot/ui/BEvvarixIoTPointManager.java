/*
 * Manages the proxy points under an IoT point device extension and discovers new ones. The model
 * lists only numeric, string, boolean and enum points and their writable forms, using the shared
 * column fields. The controller adds a Discover command and turns off Edit and Add after each
 * command update. Discover builds a point learn job for the loaded extension, hands it to the
 * learn pane and submits it. When the view loads or that job completes, updateLearnData copies the
 * learned point entries into the discovery list.
 */
package com.evvarix.belimoiot.ui;

import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.learn.BBelimoiotLearnDeviceEntry;
import com.evvarix.belimoiot.learn.BBelimoiotLearnPointEntry;
import com.evvarix.belimoiot.learn.BBelimoiotLearnPointsJob;
import com.evvarix.belimoiot.point.BEvvarixIoTPointDeviceExt;
import com.evvarix.belimoiot.point.BEvvarixIoTProxyExt;
import com.tridium.util.ArrayUtil;

import java.util.logging.Logger;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.driver.ui.point.PointController;
import javax.baja.driver.ui.point.PointModel;
import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

@NiagaraType
public class BEvvarixIoTPointManager
        extends BPointManager
{
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BEvvarixIoTPointManager.class);

    public BEvvarixIoTPointManager()
    {
        log.finest("Constructor");
    }

    /**
     * Update our learn data when the client
     * value loads, ensuring we are in sync
     * with the client's current learn state.
     */
    @Override
    public void doLoadValue(BObject obj, Context cx)
    {
        // The base load runs first, and then the discovery list is rebuilt from the learn pane's
        // current job, if there is one.
        super.doLoadValue(obj, cx);
        updateLearnData();
    }

    /**
     * Fills the discovery list from the learned points of the current learn job, keeping only
     * children of type BBelimoiotLearnPointEntry. With no job the list is left unchanged. The
     * cast requires the job to be a BBelimoiotLearnPointsJob.
     */
    void updateLearnData()
    {
        log.finest("updateLearnData");
        BBelimoiotLearnPointsJob learnJob = (BBelimoiotLearnPointsJob) getLearn().getJob();

        if (learnJob != null)
        {
            getLearn().updateRoots(learnJob.getLearnedPoints().getChildren(BBelimoiotLearnPointEntry.class));
        }
    }

    /**
     * Returns the selected components whose type is BEvvarixIoTPointDeviceExt, in selection order.
     * An empty array comes back when the model or its table is not built yet.
     */
    public BEvvarixIoTPointDeviceExt[] getSelectedDevices()
    {
        log.finest("getSelectedDevices1");
        if(getModel() == null || getModel().getTable() == null) return new BEvvarixIoTPointDeviceExt[] {};
        log.finest("getSelectedDevices2");
        BComponent[] selection = getModel().getTable().getSelectedComponents();

        // Starts empty. Each match adds one element through ArrayUtil.addOne, so two matching
        // points among five selected rows give a length of 2.
        BEvvarixIoTPointDeviceExt[] points = new BEvvarixIoTPointDeviceExt[0];

        for(int i = 0; i < selection.length; i++)
        {
            // Type.is also accepts subtypes of BEvvarixIoTPointDeviceExt.
            if (selection[i].getType().is(BEvvarixIoTPointDeviceExt.TYPE))
            {
                points = (BEvvarixIoTPointDeviceExt[]) ArrayUtil.addOne(points, (BEvvarixIoTPointDeviceExt) selection[i]);
            }
        }

        return points;
    }

    /**
     * The base manager calls these factories to build its model, controller and learn pane.
     */
    protected MgrModel makeModel() { return new Model(this); }
    protected MgrController makeController() { return new Controller(this); }
    protected MgrLearn makeLearn() { return new Learn(this); }

    class Model
            extends PointModel
    {
        Model(BPointManager manager)
        {
            super(manager);
        }

        @Override
        protected MgrColumn[] makeColumns()
        {
            // Returns the outer manager's cols array, so the table shows those twelve columns in
            // that order.
            return cols;
        }

        /**
         * Lists eight creatable point types, each as a MgrTypeInfo built from a fresh instance,
         * covering the read-only and writable forms of numeric, string, boolean and enum points.
         */
        public MgrTypeInfo[] getNewTypes()
        {
            return new MgrTypeInfo[] {
                    MgrTypeInfo.make(new BNumericPoint()),
                    MgrTypeInfo.make(new BNumericWritable()),
                    MgrTypeInfo.make(new BStringPoint()),
                    MgrTypeInfo.make(new BStringWritable()),
                    MgrTypeInfo.make(new BBooleanPoint()),
                    MgrTypeInfo.make(new BBooleanWritable()),
                    MgrTypeInfo.make(new BEnumPoint()),
                    MgrTypeInfo.make(new BEnumWritable())
            };
        }

        /**
         * Limits which components the model shows to these eight types. These are the same eight
         * types that getNewTypes lists.
         */
        public Type[] getIncludeTypes() {
            return new Type[] {
                    BNumericPoint.TYPE,
                    BNumericWritable.TYPE,
                    BStringPoint.TYPE,
                    BStringWritable.TYPE,
                    BBooleanPoint.TYPE,
                    BBooleanWritable.TYPE,
                    BEnumPoint.TYPE,
                    BEnumWritable.TYPE
            };
        }
    }

    class Learn
            extends MgrLearn
    {
        Learn(BPointManager manager) { super(manager); }

        public BImage getIcon(Object dis)
        {
            // Logs the runtime class of each discovery object at the fine level.
            log.fine("getIcon " +dis.getClass());
            // Every discovered entry gets the same numeric point icon.
            return pointIcon;
        }

        protected MgrColumn[] makeColumns()
        {
            log.finest("makeColumns");
            // With no columns of its own, the discovery table shows no extra data columns.
            return new MgrColumn[] {};
        }

        public void toRow(Object discovery, MgrEditRow row)
        {
            log.finest("toRow");
            BBelimoiotLearnPointEntry learnEntry = (BBelimoiotLearnPointEntry) discovery;
        }

        @Override
        public boolean isExisting(Object dis, BComponent comp)
        {
            BBelimoiotLearnPointEntry learnEntry = (BBelimoiotLearnPointEntry) dis;
            BEvvarixIoTProxyExt d = (BEvvarixIoTProxyExt) ((BControlPoint) comp).getProxyExt();
            return false;
        }

        /**
         * When learn job completes update discovery list.
         */
        @Override
        public void jobComplete(BJob job)
        {
            log.finest("jobCompleted");
            // The base handling runs first. Only a point learn job refreshes the discovery list.
            super.jobComplete(job);
            if (job instanceof BBelimoiotLearnPointsJob)
            {
                updateLearnData();
            }
        }

        public MgrTypeInfo[] toTypes(Object o) throws Exception {
            return new MgrTypeInfo[]{};
        }
    }

    /**
     * Controller is where we can define additional mgr commands.
     */
    class Controller
            extends PointController {
        Controller(BPointManager m) {
            super(m);
        }

        /**
         * Load list of default commands and
         * append our discover command.
         *
         * @return IMgrCommand[]
         */
        @Override
        protected IMgrCommand[] makeCommands() {
            // Keeps the base command list and appends the inherited discover command at the end,
            // and that command runs doDiscover below.
            return append(super.makeCommands(), new IMgrCommand[]{discover});
        }

        /**
         * Update the controller commands to set
         * the enabled state (based on whether we
         * can execute the command or not).
         */
        @Override
        public void updateCommands() {
            // The base update runs first, so the two disables below override whatever enabled
            // state it set. Because they run on every update, Edit and Add stay disabled.
            super.updateCommands();

            // Don't allow "Edit" of points
            edit.setEnabled( false );

            // Don't allow "Add" of points
            add.setEnabled( false );
        }

        /**
         * Discover submits a point learn job for the loaded points and hands it to the learn pane.
         */
        @Override
        public void doDiscover(Context cx) throws Exception {
            // The cast requires the loaded value to be a BEvvarixIoTPointDeviceExt. The job goes
            // to the learn pane before submit, so the pane already holds it when jobComplete
            // arrives.
            BBelimoiotLearnPointsJob job = new BBelimoiotLearnPointsJob((BEvvarixIoTPointDeviceExt) getCurrentValue());
            getLearn().setJob(job);
            job.submit(cx);
        }
    }

    static Lexicon lex = Lexicon.make(BEvvarixIoTPointManager.class);
    /**
     * The numeric point icon is shared by all instances and used for every discovered entry.
     */
    static BImage pointIcon = BImage.make("module://belimoiot/rc/icons/pointnumeric_t.png");
    MgrColumn colPath = new MgrColumn.Path(2);
    MgrColumn colName = new MgrColumn.Name();
    MgrColumn colType = new MgrColumn.Type();
    /**
     * The column shows the point's text form under the heading "Out".
     */
    MgrColumn colToString = new MgrColumn.ToString("Out", 0);
    /**
     * Each PropPath column walks its property chain from the control point. Here it goes through
     * the proxy extension to its enabled flag.
     */
    MgrColumn colEnabled = new MgrColumn.PropPath(new Property[]{ BControlPoint.proxyExt, BProxyExt.enabled }, 3);
    /**
     * The facets column reads the point's own facets, with no step through the proxy extension.
     */
    MgrColumn colFacets = new MgrColumn.PropPath(new Property[]{ BControlPoint.facets }, 3);
    MgrColumn colTuning = new MgrColumn.PropPath(new Property[]{ BControlPoint.proxyExt, BProxyExt.tuningPolicyName }, 1);
    MgrColumn colDeviceFacets = new MgrColumn.PropPath(new Property[]{ BControlPoint.proxyExt, BProxyExt.deviceFacets }, 3);
    MgrColumn colConversion = new MgrColumn.PropPath(new Property[]{ BControlPoint.proxyExt, BProxyExt.conversion }, 3);
    MgrColumn colFaultCause = new MgrColumn.PropPath(new Property[]{ BControlPoint.proxyExt, BProxyExt.faultCause }, 2);
    MgrColumn colReadValue = new MgrColumn.PropPath(new Property[]{ BControlPoint.proxyExt, BProxyExt.readValue }, 2);
    MgrColumn colWriteValue = new MgrColumn.PropPath(new Property[]{ BControlPoint.proxyExt, BProxyExt.writeValue }, 2);

    /**
     * The order here is the point table's column order.
     */
    MgrColumn[] cols = new MgrColumn[] {
            colPath, colName, colType, colToString, colEnabled, colFacets, colTuning, colDeviceFacets, colConversion, colFaultCause, colReadValue, colWriteValue
    };

    /**
     * The logger sits under the module's main logger name with a ".pointmanager" suffix.
     */
    private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".pointmanager");
}

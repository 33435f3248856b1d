/*
 * Fills a point's history from a remote ecosystem instead of recording the point's own value
 * changes. At start it sets an unlimited, irregular history named after the component handle, but
 * only if no history exists yet. Activating it starts a periodic clock ticket that fires
 * pollingIntervalElapsed, which runs doUploadHistory. That asks the ecosystem for records newer
 * than a filter time and passes this object as the data parser. ProcessData then turns each JSON
 * record into a trend record matching the parent point's output type and appends it. The ticket
 * field is shared by the start and stop timer methods.
 */
package com.evvarix.belimoiot;

import com.evvarix.belimoiot.comm.BIHistoryDataParser;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.point.BEvvarixIoTProxyExt;
import com.evvarix.belimoiot.point.BIEvvarixPoint;

import java.io.IOException;
import java.util.logging.Logger;

import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BCapacity;
import javax.baja.history.BCollectionInterval;
import javax.baja.history.BEnumTrendRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BStringTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The three properties drive uploading: uploadFrom is the earliest time to request,
 * pollingInterval is the ticket period, and lastUpload records when the last request was made.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty( name = "uploadFrom", type = "BAbsTime", defaultValue = "BAbsTime.make()", flags = 8),
        @NiagaraProperty(name = "pollingInterval",
                type = "BRelTime",
                defaultValue = "BRelTime.makeMinutes(15)",
                flags = 8,
                facets = @Facet(name = "BFacets.MIN", value = "BRelTime.make(1)")),
        @NiagaraProperty(
                name = "lastUpload",
                type = "BAbsTime",
                defaultValue = "BAbsTime.NULL",
                flags = 9),
})
@NiagaraActions({
        @NiagaraAction(name = "pollingIntervalElapsed", flags = 20),
        @NiagaraAction(name = "RemoveHistory", flags = 16),
        @NiagaraAction(name = "ClearHistory", flags = 16),
        @NiagaraAction(name = "UploadHistory", flags = 16),
})
public class BEvvarixIoTHistoryExt extends BHistoryExt implements BIHistoryDataParser {

    // Handle of the periodic polling schedule; null whenever no timer is running.
    private Clock.Ticket ticket;

    @Override
    public void started() throws Exception {
        super.started();
        // Runs at every start, but PresetConfig changes the configuration only while no history
        // exists yet.
        PresetConfig();
    }

    @Override
    public void stopped() throws Exception {

        super.stopped();
        // Cancelling the ticket here stops pollingIntervalElapsed from firing on a stopped
        // component.
        stopPollingTimer();

    }

    @Override
    public boolean isParentLegal(BComponent parent) {

        if (!super.isParentLegal(parent)) {

            return false;
        }

        // Besides the base class rules, the parent must be a Evvarix point, because the getters
        // below cast its proxy extension.
        return parent instanceof BIEvvarixPoint;
    }

    // Left empty, so live value changes never reach the history; the only append calls are in
    // ProcessData.
    public void pointChanged(BAbsTime bAbsTime, BStatusValue bStatusValue) {

    }

    @Override
    public void clockChanged(BRelTime shift) throws Exception {
        super.clockChanged(shift);

        // A clock shift reschedules the ticket so polling follows the new clock, but only while
        // the extension is active.
        if (getActive()) {

            startPollingTimer();
        }
    }

    @Override
    public void changed(Property p, Context cx) {
        super.changed(p, cx);

        // Changes applied while the component is being decoded leave the timer untouched.
        if (cx == Context.decoding) {

            return;
        }

        // A component that is not running must not schedule a ticket, so its property edits are
        // only stored.
        if (!isRunning()) {

            return;
        }

        if (p.equals(pollingInterval)) {

            // A zero or negative interval returns early and leaves any existing ticket running
            // with its old period.
            if (!isValidInterval(getPollingInterval())) {

                return;
            }

            // startPollingTimer cancels the old ticket first, so a changed interval replaces the
            // schedule rather than adding a second one.
            if (getActive()) {

                startPollingTimer();
            }

        }
    }

    // Activation starts polling; the start time, current time and value arguments are not used.
    public void activated(BAbsTime startTime, BAbsTime currentTime, BStatusValue value) throws IOException {

        startPollingTimer();
    }

    public void deactivated(BAbsTime currentTime, BStatusValue value) {

        stopPollingTimer();
    }

    // The order of checks decides ties: a proxy that reports boolean wins over numeric, then enum,
    // and anything else gets string records. ProcessData picks its record class from the point's
    // out value instead.
    public Type getRecordType() {

        BEvvarixIoTProxyExt pointExt = (BEvvarixIoTProxyExt) getParentPoint().getProxyExt();

        if (pointExt.isBoolean()) {

            return BBooleanTrendRecord.TYPE;
        }

        if (pointExt.isNumeric()) {

            return BNumericTrendRecord.TYPE;
        }

        if (pointExt.isEnum()) {

            return BEnumTrendRecord.TYPE;
        }

        return BStringTrendRecord.TYPE;
    }

    public void doRemoveHistory() {

        // Deleting is allowed only while the extension is disabled; if it is enabled, only a
        // warning is logged and nothing is removed.
        if (!getEnabled()) {

            // The connection starts as null so the catch block closes it only if it was opened
            // before the failure.
            HistorySpaceConnection hsc = null;
            try {

                BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
                BHistoryDatabase hdb = service.getDatabase();

                hsc = hdb.getConnection(null);
                hsc.deleteHistory(this.getHistoryConfig().getId());
                hsc.close();

                log.info("doRemoveHistory executed");
            } catch (Exception ex) {
                if (hsc != null) hsc.close();
                log.severe("doRemoveHistory Exception: " + ex.getMessage());
            }
        } else {

            log.warning("History cannot be removed because is enabled. [" + getHistoryName() + "]");
        }
    }

    public void doClearHistory() {

        HistorySpaceConnection hsc = null;
        try {

            BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
            BHistoryDatabase hdb = service.getDatabase();

            hsc = hdb.getConnection(null);
            // Clears every record but keeps the history itself, then flushes so the empty state is
            // written to the database.
            hsc.clearAllRecords(this.getHistoryConfig().getId());
            hsc.flush(getHistory());
            hsc.close();

            log.info("doClearHistory executed");
        } catch (Exception ex) {
            if (hsc != null) hsc.close();
            log.severe("doClearHistory Exception: " + ex.getMessage());
        }
    }

    public void doUploadHistory() {

        log.info("doUploadHistory");
        // Requests records for this device and point id starting at the filter time, passing this
        // object as the BIHistoryDataParser.
        getEvvarixDigitalEcosystem().getEcosystemResources().getHistory(
                getEvvarixIoTDevice().getDeviceid(),
                getParentExt().getPointid(),
                getFilterTime(),
                this);
        // lastUpload is set as soon as the request call returns, whether or not any record was
        // stored.
        setLastUpload(BAbsTime.now());
    }

    public void doPollingIntervalElapsed() {

        // The periodic timer action simply runs one upload.
        doUploadHistory();
    }

    // Uses whichever is later: uploadFrom or the newest stored timestamp. For example, if
    // uploadFrom is T and the last record is T plus 2 hours, the request starts at T plus 2 hours.
    // An empty history, an older last record or any database error keeps uploadFrom.
    private BAbsTime getFilterTime() {

        BAbsTime result = getUploadFrom();
        HistorySpaceConnection hsc = null;
        try {

            BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
            BHistoryDatabase hdb = service.getDatabase();

            hsc = hdb.getConnection(null);
            long records = hsc.getRecordCount(this.getHistory());

            if (records > 0) {

                BAbsTime lastRecordDt = hsc.getLastTimestamp(getHistory());
                if (lastRecordDt.isAfter(getUploadFrom())) {

                    result = lastRecordDt;
                }
            }
            hsc.close();

        } catch (Exception ex) {

            if (hsc != null) hsc.close();
            log.severe("getFilterTime Exception: " + ex.getMessage());
        }

        return result;
    }

    // Returns the newest stored timestamp, or null when the history is empty or the lookup fails;
    // a null result makes ProcessData keep every record.
    private BAbsTime getLastStoredTime() {

        BAbsTime result = null;

        HistorySpaceConnection hsc = null;
        try {

            BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
            BHistoryDatabase hdb = service.getDatabase();

            hsc = hdb.getConnection(null);
            long records = hsc.getRecordCount(this.getHistory());

            if (records > 0) {

                result = hsc.getLastTimestamp(getHistory());
            }
            hsc.close();

        } catch (Exception ex) {

            if (hsc != null) hsc.close();
            log.severe("getLastStoredTime Exception: " + ex.getMessage());
        }

        return result;
    }

    public void PresetConfig() {

        // An existing history keeps its name and settings; only a warning is logged.
        if (getHistory() != null) {

            log.warning("History name cannot be preset. [" + getHistoryName() + "]");

        } else {

            // activePeriod is hidden because activation here only starts polling.
            setFlags(activePeriod, Flags.HIDDEN);
            // The name derives from the component handle, so a handle "1a2f" yields "Evvarix_1A2F".
            setHistoryName(BFormat.make("Evvarix_" + getHandle().toString().toUpperCase()));
            // Unlimited capacity keeps every uploaded record, and irregular collection fits
            // records that are appended with their remote timestamps instead of at a fixed rate.
            this.getHistoryConfig().setCapacity(BCapacity.makeUnlimited());
            this.getHistoryConfig().setInterval(BCollectionInterval.makeIrregular());
        }
    }

    @Override
    public void ProcessData(JSONArray records) {

        // An empty batch returns before any logging or database lookup.
        if (records.size() == 0) {

            return;
        }

        log.finest("ProcessData dev=" + getEvvarixIoTDevice().getDevicename() + " pid=" + getParentExt().getPointid() + " recsize=" + records.size());
        int countRecord = 0;
        try {
            BAbsTime readDt = null;
            // The last stored time is read once before the loop, so every record in the batch is
            // compared with the newest timestamp that existed before this batch.
            BAbsTime lastDt = getLastStoredTime();

            for (Object item : records) {

                // The counter is incremented before the key check, so recnum in the log is the
                // 1-based position in the array, counting skipped records too.
                countRecord++;
                JSONObject historyData = (JSONObject) item;

                // A record missing either key is skipped with a finest-level log entry only.
                if (!historyData.containsKey("timestamp") || !historyData.containsKey("value")) {

                    log.finest("ProcessData recnum=" + countRecord + ": invalid data keys");
                    continue;
                }

                // The timestamp text is parsed with BAbsTime.make, so it must be in the form that
                // method accepts.
                readDt = BAbsTime.make((String) historyData.get("timestamp"));

                // skip records that are already stored
                if (lastDt != null) {

                    // A record whose timestamp equals the last stored one counts as stored and is
                    // skipped, so it is not appended twice.
                    if (!readDt.isAfter(lastDt)) {
                        continue;
                    }
                }

                // Every appended record gets ok status; the JSON supplies no status.
                BStatus status = BStatus.ok;

                // toString turns JSON numbers, booleans and strings alike into text, and each
                // branch below parses that text for its own type.
                String value = historyData.get("value").toString();
                try {

                    // The branch is chosen by the class of the parent point's current out status
                    // value. A value that fails to parse, such as "abc" for a numeric point,
                    // throws into the inner catch below.
                    if (getParentPoint().getOutStatusValue() instanceof BStatusNumeric) {

                        BNumericTrendRecord record = new BNumericTrendRecord();
                        record.set(readDt, Double.parseDouble(value), status);
                        log.finest("ProcessData appending recnum=" + countRecord + " rec=" + record.toString());
                        append(record);
                    } else if (getParentPoint().getOutStatusValue() instanceof BStatusBoolean) {

                        BBooleanTrendRecord record = new BBooleanTrendRecord();
                        // Boolean.valueOf yields true only for "true" in any letter case; every
                        // other text, including "1", is stored as false.
                        record.set(readDt, Boolean.valueOf(value), status);
                        log.finest("ProcessData appending recnum=" + countRecord + " rec=" + record.toString());
                        append(record);
                    } else if (getParentPoint().getOutStatusValue() instanceof BStatusString) {

                        BStringTrendRecord record = new BStringTrendRecord();
                        record.set(readDt, value, status);
                        log.finest("ProcessData appending recnum=" + countRecord + " rec=" + record.toString());
                        append(record);
                    } else if (getParentPoint().getOutStatusValue() instanceof BStatusEnum) {

                        if (HelperCommon.isNumeric(value)) {

                            // received value is shifted by one to get the range ordinal
                            int v = Integer.parseInt(value) + 1;
                            log.finest("ProcessData Enum v=" + v);
                            // The enum range comes from the point's "range" facet. For example, a
                            // received "2" becomes ordinal 3 and is appended only if that range
                            // defines ordinal 3; otherwise a warning is logged.
                            BEnumRange r = (BEnumRange)getParentPoint().getFacets().get("range");
                            if (r.isOrdinal(v)) {

                                log.finest("ProcessData Enum r=" + r + " ord=" + r.getTag(v));

                                BEnumTrendRecord record = new BEnumTrendRecord();
                                // The record stores a dynamic enum holding just the ordinal; the
                                // range is used only for the check and the log message.
                                record.set(readDt, BDynamicEnum.make(v), status);
                                log.finest("ProcessData appending recnum=" + countRecord + " rec=" + record.toString());
                                append(record);
                            } else {

                                log.warning("ProcessData Enum value is not valid range: v=" + value);
                            }
                        } else {

                            log.warning("ProcessData Enum value is not numeric: v=" + value);
                        }
                    }

                } catch (Exception ex) {

                    // Catching inside the loop means one bad record is logged and the rest of the
                    // batch is still processed.
                    log.severe("ProcessData Exception: " + ex.getMessage());
                }
            }
        } catch (IOException ex) {

            // An IOException that reaches this catch ends the rest of the batch; countRecord shows
            // how far it got.
            log.severe("ProcessData IOException [rec=]" + countRecord + ": " + ex.getMessage());
        }
    }

    // This accessor and the two below go through getParentExt, which casts the parent point's
    // proxy extension; isParentLegal requires the parent to be a BIEvvarixPoint.
    public final BEvvarixDigitalEcosystem getEvvarixDigitalEcosystem() {

        return getParentExt().getEvvarixDigitalEcosystem();
    }

    public final BEvvarixIoTProxyExt getParentExt() {

        return (BEvvarixIoTProxyExt) getParentPoint().getProxyExt();
    }

    public final BEvvarixIoTDevice getEvvarixIoTDevice() {

        return getParentExt().getBEvvarixIoTDevice();
    }

    /*
        Polling Timer Logic
     */

    private void startPollingTimer() {

        // Cancelling first keeps at most one ticket alive, even when this is called repeatedly
        // from activation, clock shifts and interval edits.
        stopPollingTimer();

        // A zero or negative interval leaves polling stopped, since the old ticket was already
        // cancelled above.
        if (!isValidInterval(getPollingInterval())) {

            return;
        }

        if (isRunning()) {

            // The clock invokes the pollingIntervalElapsed action on this component once per
            // interval, which leads to doPollingIntervalElapsed.
            ticket = Clock.schedulePeriodically(
                    this,
                    getPollingInterval(),
                    pollingIntervalElapsed,
                    null);
        }
    }

    private void stopPollingTimer() {

        // Cancelling and clearing happen together under the lock, so the same ticket is not
        // cancelled twice by concurrent stop calls.
        synchronized (lock) {

            if (ticket != null) {

                ticket.cancel();
                ticket = null;
            }
        }
    }

    private boolean isValidInterval(BRelTime interval) {

        // Only the millisecond count is checked, so any positive interval is accepted here.
        return interval.getMillis() > 0;
    }

    // Used only by stopPollingTimer to guard the ticket.
    private final Object lock = new Object();
    // The logger name is the shared main logger name plus ".historyext", so its level can be set
    // separately from the rest of the module.
    private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".historyext");

    /*
        Generated Code
     */

    ////////////////////////////////////////////////////////////////
    // Property "uploadFrom"
    ///////////////////////////////////////////////////////////////

    /**
     * Slot for the <b>uploadFrom</b> property.
     *
     * @see #getUploadFrom
     * @see #setUploadFrom
     */
    public static final Property uploadFrom = newProperty(8, BAbsTime.make(), null);

    /**
     * Get the <b>uploadFrom</b> property.
     *
     * @see #uploadFrom
     */
    public BAbsTime getUploadFrom() {
        return (BAbsTime) get(uploadFrom);
    }

    /**
     * Set the <b>uploadFrom</b> property.
     *
     * @see #uploadFrom
     */
    public void setUploadFrom(BAbsTime v) {
        set(uploadFrom, v, null);
    }

    ////////////////////////////////////////////////////////////////
    // Property "pollingInterval"
    ///////////////////////////////////////////////////////////////

    /**
     * Slot for the <b>pollingInterval</b> property.
     *
     * @see #getPollingInterval
     * @see #setPollingInterval
     */
    public static final Property pollingInterval = newProperty(8, BRelTime.makeMinutes(15), BFacets.make("min", BRelTime.make(1L)));

    /**
     * Get the <b>pollingInterval</b> property.
     *
     * @see #pollingInterval
     */
    public BRelTime getPollingInterval() {
        return (BRelTime) get(pollingInterval);
    }

    /**
     * Set the <b>pollingInterval</b> property.
     *
     * @see #pollingInterval
     */
    public void setPollingInterval(BRelTime v) {
        set(pollingInterval, v, null);
    }

    ////////////////////////////////////////////////////////////////
    // Property "lastUpload"
    ///////////////////////////////////////////////////////////////

    /**
     * Slot for the <b>lastUpload</b> property.
     *
     * @see #getLastUpload
     * @see #setLastUpload
     */
    public static final Property lastUpload = newProperty(9, BAbsTime.NULL, null);

    /**
     * Get the <b>lastUpload</b> property.
     *
     * @see #lastUpload
     */
    public BAbsTime getLastUpload() {
        return (BAbsTime) get(lastUpload);
    }

    /**
     * Set the <b>lastUpload</b> property.
     *
     * @see #lastUpload
     */
    public void setLastUpload(BAbsTime v) {
        set(lastUpload, v, null);
    }

    ////////////////////////////////////////////////////////////////
    // Action "pollingIntervalElapsed"
    ///////////////////////////////////////////////////////////////

    /**
     * Slot for the <b>pollingIntervalElapsed</b> action.
     *
     * @see #pollingIntervalElapsed()
     */
    public static final Action pollingIntervalElapsed = newAction(20, null);

    /**
     * Invoke the <b>pollingIntervalElapsed</b> action.
     *
     * @see #pollingIntervalElapsed
     */
    public void pollingIntervalElapsed() {
        // Invoking through the action slot is how the clock ticket reaches
        // doPollingIntervalElapsed.
        invoke(pollingIntervalElapsed, null, null);
    }

    ////////////////////////////////////////////////////////////////
    // Action "RemoveHistory"
    ///////////////////////////////////////////////////////////////

    /**
     * Slot for the <b>RemoveHistory</b> action.
     *
     * @see #RemoveHistory()
     */
    public static final Action RemoveHistory = newAction(16, null);

    /**
     * Invoke the <b>RemoveHistory</b> action.
     *
     * @see #RemoveHistory
     */
    public void RemoveHistory() {
        invoke(RemoveHistory, null, null);
    }

    ////////////////////////////////////////////////////////////////
    // Action "ClearHistory"
    ///////////////////////////////////////////////////////////////

    /**
     * Slot for the <b>ClearHistory</b> action.
     *
     * @see #ClearHistory()
     */
    public static final Action ClearHistory = newAction(16, null);

    /**
     * Invoke the <b>ClearHistory</b> action.
     *
     * @see #ClearHistory
     */
    public void ClearHistory() {
        invoke(ClearHistory, null, null);
    }

    ////////////////////////////////////////////////////////////////
    // Action "UploadHistory"
    ///////////////////////////////////////////////////////////////

    /**
     * Slot for the <b>UploadHistory</b> action.
     *
     * @see #UploadHistory()
     */
    public static final Action UploadHistory = newAction(16, null);

    /**
     * Invoke the <b>UploadHistory</b> action.
     *
     * @see #UploadHistory
     */
    public void UploadHistory() {
        invoke(UploadHistory, null, null);
    }

    @Override
    public Type getType() { return TYPE; }
    // TYPE registers this class with the Niagara type system; getType returns it for every
    // instance.
    public static final Type TYPE = Sys.loadType(BEvvarixIoTHistoryExt.class);
}

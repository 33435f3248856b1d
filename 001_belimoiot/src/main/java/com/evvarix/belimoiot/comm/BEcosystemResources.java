/*
 * Talks to a cloud REST API to read device lists, single devices, device profiles and history
 * pages, and to post datapoint writes. Every call goes through getRequest or postRequest, which
 * open an HTTPS connection to port 443 on the host of the parent's configured API base URL and add
 * the parent's authorization token. Config and authorization are read from the parent ecosystem on
 * each request, so the component must sit under one before anything is fetched. checkApiVersion
 * sets Ready and ApiVersion, and failed HTTP replies record LastFailTime and LastFailCause. Device
 * records are flattened by loadDeviceData, and history pages go to the target's ProcessData one
 * page at a time.
 */
package com.evvarix.belimoiot.comm;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;
import com.evvarix.belimoiot.BEvvarixIoTHistoryExt;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.helpers.HelperUrl;
import com.evvarix.belimoiot.point.BEvvarixDeviceProfile;
import com.tridium.ndriver.discover.BNDiscoveryPreferences;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Logger;

import javax.baja.naming.BIpHost;
import javax.baja.net.HttpsConnection;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * obtain resources from cloud (device list, devices data, current data)
 */
@NiagaraType
@NiagaraProperties({
        // TRANSIENT marks the two failure properties as not saved with the station, so failure
        // details only describe the current run, while Ready and ApiVersion persist.
        @NiagaraProperty(name = "Ready", type = "boolean",  defaultValue = "false", flags = Flags.READONLY),
        @NiagaraProperty(name = "LastFailTime", type = "BAbsTime",  defaultValue = "BAbsTime.NULL", flags = Flags.READONLY | Flags.TRANSIENT),
        @NiagaraProperty(name = "LastFailCause", type = "String",  defaultValue = "", flags = Flags.READONLY | Flags.TRANSIENT),
        @NiagaraProperty(name = "ApiVersion", type = "String",  defaultValue = "", flags = Flags.READONLY),
})
public class BEcosystemResources extends BComponent {
    // Only a BEvvarixDigitalEcosystem can host this component, which lets network(), config() and
    // authorization() cast and read the parent.
    @Override
    public boolean isParentLegal(BComponent component) {
        if(!super.isParentLegal(component))
            return false;

        return component instanceof BEvvarixDigitalEcosystem;
    }

    @Override
    public void	started() throws Exception {
        super.started();
    }

    public void stopped() {}

    public boolean getReady()
    {
        return getBoolean(Ready);
    }

    public void setReady(boolean value)
    {
        setBoolean(Ready, value, null);
    }

    public BAbsTime getLastFailTime() { return (BAbsTime)get(LastFailTime); }

    public void setLastFailTime(BAbsTime value) { set(LastFailTime, value, null); }

    public String getLastFailCause() { return getString(LastFailCause); }

    public void setLastFailCause(String value) { setString(LastFailCause, value, null); }

    public String getApiVersion() { return getString(ApiVersion); }
    public void setApiVersion(String value) { setString(ApiVersion, value, null); }

    // These slots mirror the @NiagaraProperty declarations above, so defaults and flags must be
    // kept the same in both places.
    public static final Property Ready = newProperty(Flags.READONLY, false, null);

    public static final Property LastFailTime = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.NULL, null);

    public static final Property LastFailCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

    public static final Property ApiVersion = newProperty(Flags.READONLY, "", null);

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BEcosystemResources.class);

    /*
        returns true if the cloud api answers with its version
         */
    public boolean checkApiVersion()
    {
        // Ready becomes true only when a reply holds "version". getRequest returns an empty object
        // when authorization is not ready, so an unauthorized call leaves Ready false.
        JSONObject data = getRequest("/api/v3/api-info");
        if (data != null && data.containsKey("version"))
        {
            // The version value is cast directly, so it is expected to be a JSON string.
            setApiVersion((String) data.get("version"));
            setReady(true);
        }
        else
            setReady(false);

        return getReady();
    }
    /*
        discovery devices list
     */
    public JSONArray getDevices(BNDiscoveryPreferences prefs)
    {
        JSONArray result = new JSONArray();

        int offset = 0;

        // Pages are fetched by offset. A reply without "paging" (a single page, or a failed
        // request) sets offset to -1, which ends the loop.
        do
        {
            JSONObject dataSource = getRequest("/api/v3/devices?offset=" + offset);

            if (dataSource != null && dataSource.containsKey("data"))
            {
                JSONArray devices = (JSONArray)dataSource.get("data");

                for(Object device: devices)
                {
                    // An empty deviceid makes loadDeviceData take the id from the record's own
                    // "id" field.
                    JSONObject item = loadDeviceData("", (JSONObject) device);

                    if (prefs != null)
                        prefs.getJob().log().message("Loading device " + item.get("deviceid"));

                    result.add(item);
                }
            }

            if (dataSource != null && dataSource.containsKey("paging"))
            {
                JSONObject pagedata = (JSONObject)dataSource.get("paging");
                int limit = 0;
                int total = 0;

                if (pagedata.containsKey("limit"))
                    limit = Integer.parseInt(((Long)pagedata.get("limit")).toString());

                if (pagedata.containsKey("total"))
                    total = Integer.parseInt(((Long)pagedata.get("total")).toString());

                // With total 250 and limit 100, offset goes 0 to 100, then 200, and then
                // 250-200=50 is not above 100, so offset becomes -1. That is three requests. A
                // missing or zero limit with total above zero leaves offset at 0, and the loop
                // condition offset > 0 also ends after one page.
                if ((total - offset) > limit)
                    offset += limit;
                else
                    offset = -1;

                if (prefs != null)
                {
                    // Division by zero cannot happen here, because offset can only be positive
                    // when total - offset > limit >= 0, which needs total > 0. In the 250/100
                    // example, progress reports 40, 80 and then 100.
                    int percent = offset < 0 ? 100 : offset * 100 / total;
                    prefs.getJob().progress(percent);
                }
            }
            else
                offset = -1;
        } while (!(prefs != null  && prefs.getJob().isCanceled()) && (offset > 0));

        return result;
    }

    private JSONObject loadDeviceData(String deviceid, JSONObject deviceData)
    {
        // Builds a flat object with lower-case keys from the nested cloud record. A key is written
        // only when its source field exists. A present parent object with a missing child field
        // stores null, because JSONObject is a HashMap.
        JSONObject result = new JSONObject();

        // load basic informations of device (id, owner, branch, serialnumber)
        if (deviceid.length() > 0)
            result.put("deviceid", deviceid);
        else
        if (deviceData.containsKey("id"))
            result.put("deviceid", deviceData.get("id"));
        else
            result.put("deviceid", "undef-l-" + Clock.millis());

        if (deviceData.containsKey("owner"))
        {
            JSONObject data = (JSONObject) deviceData.get("owner");
            result.put("ownerid", data.get("entityId"));
            result.put("ownername", data.get("displayName"));
        }

        if (deviceData.containsKey("projectName"))
            result.put("projectname", deviceData.get("projectName"));

        if (deviceData.containsKey("addressCity"))
            result.put("addresscity", deviceData.get("addressCity"));

        if (deviceData.containsKey("addressCountry"))
            result.put("addresscountry", deviceData.get("addressCountry"));

        if (deviceData.containsKey("projectName"))
            result.put("projectname", deviceData.get("projectName"));

        if (deviceData.containsKey("serialNumber"))
            result.put("serialnumber", deviceData.get("serialNumber"));

        if (deviceData.containsKey("displayName"))
            result.put("devicename", deviceData.get("displayName"));

        // load device profile
        if (deviceData.containsKey("dataprofile"))
        {
            // profileref is what getDeviceProfile later appends to "/api/v3".
            JSONObject data = (JSONObject) deviceData.get("dataprofile");

            result.put("profileid", data.get("entityId"));
            result.put("profilename", data.get("displayName"));
            result.put("profileref", data.get("ref"));
        }

        // load device current state
        if (deviceData.containsKey("state"))
        {
            JSONObject data = (JSONObject) deviceData.get("state");

            // The datapoints value is stored as parsed, without conversion, for the caller to
            // read.
            if (data.containsKey("datapoints"))
                   result.put("datapoints", data.get("datapoints"));
        }
        return result;
    }

    // load single device data by id
    public JSONObject getDevice(String deviceid)
    {
        // An empty result is distinct from null, so callers must test for keys rather than for
        // null.
        JSONObject result = new JSONObject();

        // Returns the parsed record with deviceid forced to the requested id. It is empty when the
        // request fails or yields no device record (one with an "id").
        JSONObject dataSource = getRequest("/api/v3/devices/" + deviceid);

        if (dataSource != null && dataSource.containsKey("id"))
            result = loadDeviceData(deviceid, dataSource);

        return result;
    }

    // set point to device, extensions
    public boolean setDatapoint(String deviceId, String pointId, double writeValue) {
        // Sends {"datapoints":{pointId:value}}. The four overloads differ only in value type,
        // which json-simple writes as a JSON number, boolean or quoted string.
        JSONObject datapoints = new JSONObject();
        JSONObject dataBody = new JSONObject();
        datapoints.put(pointId, writeValue);
        dataBody.put("datapoints", datapoints);
        return setDeviceParameter(deviceId, dataBody);
    }

    public boolean setDatapoint(String deviceId, String pointId, int writeValue) {
        JSONObject datapoints = new JSONObject();
        JSONObject dataBody = new JSONObject();
        datapoints.put(pointId, writeValue);
        dataBody.put("datapoints", datapoints);
        return setDeviceParameter(deviceId, dataBody);
    }

    public boolean setDatapoint(String deviceId, String pointId, boolean writeValue) {
        JSONObject datapoints = new JSONObject();
        JSONObject dataBody = new JSONObject();
        datapoints.put(pointId, writeValue);
        dataBody.put("datapoints", datapoints);
        return setDeviceParameter(deviceId, dataBody);
    }

    public boolean setDatapoint(String deviceId, String pointId, String writeValue) {
        JSONObject datapoints = new JSONObject();
        JSONObject dataBody = new JSONObject();
        datapoints.put(pointId, writeValue);
        dataBody.put("datapoints", datapoints);
        return setDeviceParameter(deviceId, dataBody);
    }

    private boolean setDeviceParameter(String deviceid, JSONObject datapoint)
    {
        return setDeviceParameter(deviceid, datapoint.toString());
    }
    private boolean setDeviceParameter(String deviceid, String datapoint)
    {
        boolean result = false;

        // Success is judged only by an "id" in the reply. postRequest returns an empty object for
        // any status other than 200, so any non-200 reply counts as a failure here.
        JSONObject dataSource = postRequest("/api/v3/devices/" + deviceid + "/parametrizations", datapoint);

        if (dataSource != null && dataSource.containsKey("id"))
        {
            result = true;
        }
        else
        {
            String datasourcemsg = "Content null";
            if (dataSource != null)
                datasourcemsg = dataSource.toString();

            log.warning("setDatapoint fails, datasource invalid. [" + datasourcemsg + "]");
        }

        return result;
    }

    public BEvvarixDeviceProfile getDeviceProfile(String ref)
    {
        // ref is concatenated straight onto "/api/v3", so it must begin with "/" to form a valid
        // path. A failed request passes an empty object to the profile constructor.
        return new BEvvarixDeviceProfile(getRequest("/api/v3" + ref));
    }

    public void getHistory(String deviceid, String pointid, BAbsTime dtFrom, BEvvarixIoTHistoryExt target){

        // ZonedDateTime.parse needs the ISO text that BAbsTime encodes with its zone offset.
        // Formatting as ISO_INSTANT converts it to UTC with a trailing Z, so 12:00 at offset
        // -05:00 is sent as 17:00Z.
        String dts = dtFrom.encodeToString();
        ZonedDateTime zdt = ZonedDateTime.parse(dts);

        int offset = 0;

        do {

            // The enabled flag is checked before each page, so disabling the extension mid-run
            // stops before the next request.
            if (!target.getEnabled()) {
                log.warning("History data cannot be processed because extension is not enabled. [" + target.getHistoryName() + "]");
                return;
            }

            // Every page uses the same from time. Only offset changes between requests.
            String query = "/api/v3/devices/" + deviceid + "/data/history/datapoints/" + pointid + "?offset=" + offset + "&from=" + zdt.format(DateTimeFormatter.ISO_INSTANT);

            log.finest("getHistory query=" + query);

            JSONObject dataSource = getRequest(query);

            if (dataSource != null && dataSource.containsKey("data")) {

                // ProcessData can run several times per getHistory call, once per page, so the
                // target must accept data in parts.
                target.ProcessData((JSONArray) dataSource.get("data"));

            }
            if (dataSource != null && dataSource.containsKey("paging"))
            {
                JSONObject pagedata = (JSONObject)dataSource.get("paging");
                int limit = 0;
                int total = 0;

                if (pagedata.containsKey("limit"))
                    limit = Integer.parseInt(((Long)pagedata.get("limit")).toString());

                if (pagedata.containsKey("total"))
                    total = Integer.parseInt(((Long)pagedata.get("total")).toString());

                // This uses the same paging rule as getDevices, but there is no cancel check. It
                // runs until the pages are exhausted or a reply comes without paging.
                if ((total - offset) > limit)
                    offset += limit;
                else
                    offset = -1;
            }
            else
                offset = -1;
        } while (offset > 0);

    }

    private JSONObject getRequest(String resource)
    {
        JSONObject result = new JSONObject();

        // Both guards return an empty object instead of null, and every caller treats that as "no
        // data".
        if (!authorization().getReady())
        {
            log.warning("getRequest fails, authorization is not ready");
            return result;
        }

        // Any token shorter than 10 characters is rejected without contacting the server.
        if (authorization().getAccessToken().length() < 10)
        {
            log.warning("getRequest execution, access token is invalid");
            return result;
        }

        log.finer("getRequest execution");

        // The resource string is the full request path including any query, joined to the host
        // returned by HelperUrl.getHost and the fixed port 443.
        HttpsConnection conn = new HttpsConnection(new BIpHost(HelperUrl.getHost(config().getApiBaseUrl())), 443, resource);

        try {
            conn.setRequestMethod("GET");

            conn.setRequestHeader("Content-Type", "application/json");

            // Every existing content-length header is removed before one is set, so exactly one is
            // sent.
            while (conn.getRequestHeader("content-length") != null) {
                conn.removeRequestHeader("content-length");
            }

            // GET carries no body, hence a length of zero.
            conn.setRequestHeader("content-length", 0);

            conn.setRequestHeader("Authorization", authorization().getTokenType() + " " + authorization().getAccessToken());

            conn.setTimeout(config().getTimeout());

            conn.connect();

            byte[] responseContent = conn.readContent();

            String response = "";

            JSONParser parser = new JSONParser();

            // An empty body leaves result empty. A non-empty body is parsed whatever the status,
            // so an error body reaches the caller as parsed JSON.
            if (responseContent.length > 0) {
                log.finest("getRequest content size: " + responseContent.length);
                // The bytes are decoded with the platform default charset.
                response = new String(responseContent);
                result = (JSONObject)parser.parse(response);
            }

            // A non-200 status records the failure time and cause, but the parsed body is still
            // returned.
            if (conn.getStatusCode() == 200)
                log.finest("getRequest response: " + response);
            else {
                setLastFailTime(Clock.time());
                setLastFailCause("Http response code: " + conn.getStatusCode());

                log.warning("getRequest response fail, status=" + conn.getStatusMessage() + " response=" + response);
            }
            conn.close();

        } catch (Exception e) {
            // Any exception is caught here, including a parse error or a reply that is a JSON
            // array rather than an object. In those cases result is never assigned and the method
            // returns an empty object.
            log.severe("getRequest IOException: " + e.getMessage());
        }

        return result;
    }

    private JSONObject postRequest(String resource, JSONObject data)
    {
        // The body is serialized with json-simple's toString before sending.
        return postRequest(resource, data.toString());
    }

    private JSONObject postRequest(String resource, String bodyData){
        JSONObject result = new JSONObject();

        // These guards behave the same as in getRequest and return an empty object.
        if (!authorization().getReady())
        {
            log.warning("postRequest fails, authorization is not ready");
            return result;
        }

        if (authorization().getAccessToken().length() < 10)
        {
            log.warning("postRequest execution, access token is invalid");
            return result;
        }

        log.finer("postRequest execution");

        HttpsConnection conn = new HttpsConnection(new BIpHost(HelperUrl.getHost(config().getApiBaseUrl())), 443, resource);

        try {
            conn.setRequestMethod("POST");

            conn.setRequestHeader("Content-Type", "application/json");

            while (conn.getRequestHeader("content-length") != null) {
                conn.removeRequestHeader("content-length");
            }

            // The length is taken from bodyData.length(), a character count.
            conn.setRequestHeader("content-length", bodyData.length());

            conn.setRequestHeader("Authorization", authorization().getTokenType() + " " + authorization().getAccessToken());

            conn.setTimeout(config().getTimeout());

            // post sends the UTF-8 body and returns the HTTP status, which picks one of the three
            // branches below.
            final int rc = conn.post(resource, "application/json", bodyData.getBytes(StandardCharsets.UTF_8));

            String response = "";

            // Only a 200 reply is parsed into the result. A 403 reply and any other status both
            // return an empty object.
            if (rc == 200) {
                byte[] responseContent = conn.readContent();

                JSONParser parser = new JSONParser();

                if (responseContent.length > 0) {
                    log.finest("postRequest content size: " + responseContent.length);
                    response = new String(responseContent);
                    result = (JSONObject) parser.parse(response);
                }

                log.warning("postRequest response: " + response);
            }
            else if (rc == 403)
            {
                // A 403 reply is recorded with a fixed cause and its body is not read.
                setLastFailTime(Clock.time());
                setLastFailCause("Http access denied");

                log.warning("postRequest access denied response");
            }
            else
            {
                // may contain the response data
                final byte[] responseContent = conn.readContent();
                response = new String(responseContent);
                // Failure time and cause are recorded here as in getRequest, and the whole request
                // and reply are logged.
                setLastFailTime(Clock.time());
                setLastFailCause("Http response code: " + rc);

                log.warning("postRequest response fail, rc=" + rc + " resource=" + resource + " body=" + bodyData + " length=" + bodyData.length() + " response=" + response);
            }

            conn.close();

        } catch (Exception e) {
            log.severe("postRequest IOException: " + e.getMessage());
        }

        return result;

    }

    // The cast holds because isParentLegal admits only BEvvarixDigitalEcosystem parents.
    protected BEvvarixDigitalEcosystem network() { return (BEvvarixDigitalEcosystem)getParent(); }

    // Both accessors look up the parent on every call, so changes to the parent's config or
    // authorization take effect on the next request.
    protected BEcosystemConfig config() { return network().getEcosystemConfig(); }

    protected BEcosystemAuthorization authorization() { return network().getEcosystemAuthorization(); }
    
    // The logger name is the shared main logger name plus ".resources", so its level can be set
    // apart from the other loggers.
    private final static Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".resources");
}

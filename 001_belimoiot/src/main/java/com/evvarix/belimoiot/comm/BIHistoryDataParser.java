package com.evvarix.belimoiot.comm;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.simple.JSONArray;

/*
handle requests for parse history response data, this allows multiple histories on same device/datapoint
history package response contains multiple datapoints, group by device
 */
@NiagaraType
public interface BIHistoryDataParser extends BInterface {
    /**
     * Called once per history page with that page's "data" array, possibly several times for one
     * request.
     */
    void ProcessData(JSONArray data);

    Type TYPE = Sys.loadType(BIHistoryDataParser.class);
}

/*
 * Holds the datapoints array from a JSON device description and looks up one entry by its id. The
 * constructor keeps the array when the source has a datapoints key, and getPoint walks it and
 * wraps the first matching entry's featureValues in a BEvvarixPointProfile.
 */
package com.evvarix.belimoiot.point;

import com.evvarix.belimoiot.helpers.HelperCommon;

import java.util.Iterator;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@NiagaraType
public class BEvvarixDeviceProfile extends BComponent
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Type

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BEvvarixDeviceProfile.class);

    //endregion Type
    
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public BEvvarixDeviceProfile(JSONObject source)
    {
        // A null or empty source leaves datapoints as the empty array from its initializer, so
        // getPoint then finds nothing.
        if (source == null || source.isEmpty())
        {
            return;
        }

        if (source.containsKey("datapoints"))
        {
            datapoints = (JSONArray) source.get("datapoints");
        }
    }

    private JSONArray datapoints = new JSONArray();

    public BEvvarixPointProfile getPoint(String datapointname) 
    {
        Iterator<JSONObject> cursor = datapoints.iterator(); 
        
        while (cursor.hasNext())
        {
            JSONObject item = cursor.next();

            if(item.containsKey("id"))
            {
                // Only the first entry whose id equals the name is used; later entries with the
                // same id are never reached.
                if (item.get("id").equals(datapointname))
                {
                    return new BEvvarixPointProfile(datapointname, (JSONObject) item.get("featureValues"));
                }
            }
        }

        log.warning("Datapointname '" + datapointname +  "' not found.");
        // Null means no entry had a matching id.
        return null;
    }

    private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".deviceprofile");
}

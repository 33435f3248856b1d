/*
 * Builds the list of discoverable points for one device from the ecosystem's device record and the
 * device profile named by its "profileref" entry. It also tells the driver framework which device,
 * folder and proxy types belong with this extension. getDiscoveryObjects and buildPointsCollection
 * both fetch the device record by the device's id. They hand its "datapoints" object and the
 * cached profile to getPointLeafs, which keeps only keys whose point profile is valid and not
 * hidden. buildSingleLeaf copies the type flags, enumeration, unit, name, caption and description
 * from the profile into a leaf, and the caller adds the datapoint's current "value".
 */
package com.evvarix.belimoiot.point;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;
import com.evvarix.belimoiot.BEvvarixIoTDevice;
import com.evvarix.belimoiot.discovery.BEcosystemPointDiscoveryLeaf;
import com.evvarix.belimoiot.discovery.BEcosystemPointDiscoveryPreferences;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.evvarix.belimoiot.helpers.HelperEnumeration;
import com.tridium.ndriver.discover.BINDiscoveryObject;
import com.tridium.ndriver.discover.BNDiscoveryPreferences;
import com.tridium.ndriver.point.BNPointDeviceExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.simple.JSONObject;

/**
 * The Point Device Extension contains a list of all items retrieved from the
 * corresponding device. These points can either be built into the database or
 * modified in a custom class. Note that this class extends BNPointDeviceExt,
 * which is the very abstract superclass of all point device extensions.
 * 
 * <p>
 * The following methods are overridden to complete a point device
 * extension's implementation:
 * <ul>
 * <li>getDiscoveryObjects()
 * <li>getProxyExtType()
 * </ul>
 */
@NiagaraType
public class BEvvarixIoTPointDeviceExt extends BNPointDeviceExt
{

    /**
     * Both steps run for each instance, so the preferences slot is hidden and holds
     * ecosystem-specific preferences before any discovery reads it.
     */
    public BEvvarixIoTPointDeviceExt()
    {
    	// Set the HIDDEN flag on the discoveryPreferences slot
    	setFlags(discoveryPreferences,  Flags.HIDDEN);  
    	// Set the discoveryPreferences slot to use the Ecosystem preferences
    	setDiscoveryPreferences(new BEcosystemPointDiscoveryPreferences());
    }
    //-------------------------------------------------------------------------------------------------------------
	private BEvvarixDeviceProfile deviceProfile=null;
	
	/**
	 * The profile is loaded lazily: the device record's "profileref" string names the profile
	 * fetched from the ecosystem resources. Once it is non-null, every later call reuses it. While
	 * the lookup yields null, each call tries the lookup again.
	 */
	private BEvvarixDeviceProfile getDeviceProfile() {
		if(deviceProfile==null)
		{
			JSONObject data=getEvvarixDigitalEcosystem().getEcosystemResources().getDevice(getEvvarixIoTDevice().getDeviceid());
			// A missing, empty or reference-less record leaves the field null, and getPointLeafs
			// then returns no leaves.
			if((data!=null)&&(!data.isEmpty())&&(data.containsKey("profileref"))) {
				deviceProfile = getEvvarixDigitalEcosystem().getEcosystemResources().getDeviceProfile( (String)data.get("profileref"));
			}
		} 
		return deviceProfile;
	}
	

//-------------------------------------------------------------------------------------------------------------
    public final BEvvarixDigitalEcosystem getEvvarixDigitalEcosystem() { return (BEvvarixDigitalEcosystem)getNetwork(); }
    
    /**
     * These casts assume the extension sits under this driver's network and device; getDeviceType
     * below declares that device type.
     */
    public final BEvvarixIoTDevice getEvvarixIoTDevice() { return (BEvvarixIoTDevice)getDevice(); }

    @Override public Type getDeviceType() { return BEvvarixIoTDevice.TYPE; }

    @Override public Type getPointFolderType() { return BEvvarixIoTPointFolder.TYPE; }

    /**
     * Proxies created for discovered points get this extension type, which reads and writes the
     * datapoint named by its pointid.
     */
    @Override public Type getProxyExtType() { return BEvvarixIoTProxyExt.TYPE; }

    @Override public void started() throws Exception
    { 
      super.started(); 
    }
//-------------------------------------------------------------------------------------------------------------

    @Override public BINDiscoveryObject[] getDiscoveryObjects(BNDiscoveryPreferences pref) throws Exception {
		log.finest("getDiscoveryObjects start id="+getEvvarixIoTDevice().getDeviceid());

		// Starts as an empty array, so the paths that find no data or no profile reference still
		// return a non-null result.
		BEcosystemPointDiscoveryLeaf[] result = new BEcosystemPointDiscoveryLeaf[0];
		JSONObject data=getEvvarixDigitalEcosystem().getEcosystemResources().getDevice(getEvvarixIoTDevice().getDeviceid());
		if((data!=null)&&(!data.isEmpty()))
		{
			// Logs at most the first 200 characters; Math.min keeps substring in range, so a
			// 50-character record logs all 50.
			log.finest("Data (200chrs): "+data.toString().substring(0,Math.min(200,data.toString().length())));
			if((data!=null)&&(data.containsKey("profileref"))) {
				JSONObject datapoints = (JSONObject)data.get("datapoints");
				// Even with a profile reference, this list is empty when "datapoints" is absent or
				// the profile could not be loaded.
				ArrayList<BEcosystemPointDiscoveryLeaf> points=getPointLeafs(datapoints,getDeviceProfile());
				log.finest("getPointLeafs size="+points.size());
				result=new BEcosystemPointDiscoveryLeaf[points.size()];
				points.toArray(result);
				for(int i=0;i<result.length;i++) {
					log.finest("pointLeaf id="+result[i].getPointId());
				}
			}
			else {
				log.finest("Profile not found!");
			}
		}
		else
		{
			log.finest("Data empty");
		}

		log.finest("getDiscoveryObjects end id="+getEvvarixIoTDevice().getDeviceid());

        return result;  
	}
//-------------------------------------------------------------------------------------------------------------

    public ArrayList<BEcosystemPointDiscoveryLeaf> buildPointsCollection() {
		log.finest("buildPointsCollection start id="+getEvvarixIoTDevice().getDeviceid());

		JSONObject data=getEvvarixDigitalEcosystem().getEcosystemResources().getDevice(getEvvarixIoTDevice().getDeviceid());
		if((data!=null)&&(!data.isEmpty()))
		{
			log.finest("Data (200chrs): "+data.toString().substring(0,Math.min(200,data.toString().length())));
			if((data!=null)&&(data.containsKey("profileref"))) {
				JSONObject datapoints = (JSONObject)data.get("datapoints");
				return getPointLeafs(datapoints,getDeviceProfile());
			}
			else {
				log.finest("Profile not found!");
			}
		}
		else
		{
			log.finest("Data empty");
		}

		log.finest("buildPointsCollection end id="+getEvvarixIoTDevice().getDeviceid());

        return null;  
	}
//-------------------------------------------------------------------------------------------------------------

	private ArrayList<BEcosystemPointDiscoveryLeaf> getPointLeafs(JSONObject datapoints,BEvvarixDeviceProfile profile) {
		ArrayList<BEcosystemPointDiscoveryLeaf> result =new ArrayList<BEcosystemPointDiscoveryLeaf>();
		// If either input is null, the result is an empty list rather than null.
		if((datapoints!=null)&&(profile!=null))
		{
			String value;
			Iterator<String> keys = datapoints.keySet().iterator();
			while(keys.hasNext()){
				String key=keys.next();
				try
				{
					// The value is read before the profile check. An entry that is not a JSON
					// object or lacks "value" throws here, and the catch logs and skips that key
					// without stopping the loop.
					value = ((JSONObject)datapoints.get(key)).get("value").toString();
					BEvvarixPointProfile pointProfile=profile.getPoint(key);
					// Only valid, non-hidden profile points become leaves; datapoint keys that the
					// profile does not know are dropped.
					if((pointProfile!=null)&&(pointProfile.getValid())&&(!pointProfile.getHide()))
					{
						BEcosystemPointDiscoveryLeaf pointLeaf = buildSingleLeaf(key, pointProfile);
						
						pointLeaf.setCurrentValue(value);
						
						result.add(pointLeaf);
					}
				}
				catch(Exception e) {
					log.severe("getPointLeafs Exception: "+e.getMessage()+" key="+key);
				}
			}
		}
		return result;
	}
	
//-------------------------------------------------------------------------------------------------------------

	public static BEcosystemPointDiscoveryLeaf getSinglePointLeaf(String pointName, JSONObject datapoints,BEvvarixDeviceProfile profile) {
		if((datapoints!=null)&&(profile!=null))
		{
			String value;
			Iterator<String> keys = datapoints.keySet().iterator();
			while(keys.hasNext()){
				String key=keys.next();
				try
				{
					value = ((JSONObject)datapoints.get(key)).get("value").toString();
					BEvvarixPointProfile pointProfile=profile.getPoint(key);
					if((pointProfile!=null)&&(pointProfile.getValid())&&(!pointProfile.getHide()))
					{
						if(pointProfile.getPointName().equals(pointName)) {
							BEcosystemPointDiscoveryLeaf pointLeaf = buildSingleLeaf(key, pointProfile);
							pointLeaf.setCurrentValue(value);		
							return pointLeaf;
						}
					}
				}
				catch(Exception e) {
					log.severe("getSinglePointLeaf Exception: "+e.getMessage()+" key="+key);
				}
			}
		}
		return null;
	}

//-------------------------------------------------------------------------------------------------------------

	private static BEcosystemPointDiscoveryLeaf buildSingleLeaf(String key, BEvvarixPointProfile pointProfile) {
		BEcosystemPointDiscoveryLeaf pointLeaf = new BEcosystemPointDiscoveryLeaf();						
		pointLeaf.setPointId(key);
		
		pointLeaf.setIsBoolean(pointProfile.getIsBoolean());
		pointLeaf.setIsNumeric(pointProfile.getIsNumeric());
		pointLeaf.setIsString(pointProfile.getIsString());
		pointLeaf.setIsEnum(pointProfile.getIsEnum());
		pointLeaf.setEnumeration(HelperEnumeration.adaptEnumeration(pointProfile.getEnumeration(), pointProfile.getDescriptionFull()));												
		pointLeaf.setUnit(pointProfile.getUnit());
		
		String pointCaption=  pointProfile.getPointCaption();
		if(pointCaption.length()>100) pointCaption=pointCaption.substring(0,100);
		pointLeaf.setPointCaption(pointCaption);
		
		pointLeaf.setPointName(pointProfile.getPointName());
		pointLeaf.setDescriptionFull(pointProfile.getDescriptionFull());

		String description=  pointProfile.getDescriptionFull();
		if(description.length()>100) description=description.substring(0,100);
		pointLeaf.setDescription(description);
		
		pointLeaf.setCanWrite(pointProfile.getCanWrite());
		return pointLeaf;
	}
	
	//-------------------------------------------------------------------------------------------------------------
    
	private final static Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".pointdeviceext");
    public static final Type TYPE = Sys.loadType(BEvvarixIoTPointDeviceExt.class);
    public Type getType() { return TYPE; }
    
}

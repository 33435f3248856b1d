/*
 * Proxies one datapoint of the parent device, named by pointid, reading it from and writing it to
 * the ecosystem. Reads are driven by the network's poll scheduler while the point is subscribed.
 * Each doPoll takes the entry from the parent device's datapoints and converts it according to the
 * class of the parent point's out value. Writes copy the pending write value and post a Write task
 * to the network. That task picks a data type from the same point-type checks, calls the ecosystem
 * resources' setDatapoint, and reports the outcome through writeOk or writeFail. Enum values are
 * shifted by one between device values and enum ordinals.
 */
package com.evvarix.belimoiot.point;

import com.evvarix.belimoiot.BEvvarixDigitalEcosystem;
import com.evvarix.belimoiot.BEvvarixIoTDevice;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.tridium.driver.util.DrUtil;
import com.tridium.ndriver.poll.BINPollable;
import com.tridium.ndriver.util.SfUtil;

import java.util.logging.Logger;

import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BReadWriteMode;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.json.simple.JSONObject;

/**
 * pointid is the key looked up in the device's datapoints, and canWrite decides the read/write
 * mode. Both are read-only in the manager edit view. pollFrequency selects the scheduler rate.
 */
@NiagaraType
@NiagaraProperties({

  @NiagaraProperty(
    name = "pollFrequency",
    type = "BPollFrequency",
    defaultValue = "BPollFrequency.normal"
  ),
  @NiagaraProperty(
	      name = "pointid",
	      type = "String",
	      defaultValue = "\"undefined id\"",
	      facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
	    ),
  @NiagaraProperty(
	      name = "canWrite",
	      type = "boolean",
	      defaultValue = "false",
	      facets = @Facet("SfUtil.incl(SfUtil.MGR_EDIT_READONLY)")
	    )
})
public class BEvvarixIoTProxyExt
  extends BProxyExt
  implements BINPollable
{

//<editor-fold defaultstate="collapsed" desc="generated code">
//-------------------------------------------------------------------------------------------------------------
//  Slot: status
//-------------------------------------------------------------------------------------------------------------
public static final Property status = newProperty(3, /*"ok"*/BStatus.ok, null);

//-------------------------------------------------------------------------------------------------------------
//  Slot: pollFrequency
//-------------------------------------------------------------------------------------------------------------
public BPollFrequency getPollFrequency() { return (BPollFrequency)get(pollFrequency); }
public void setPollFrequency(BPollFrequency v) { set(pollFrequency, v, null); }

public static final Property pollFrequency = newProperty(0, /*"normal"*/BPollFrequency.normal, null);
//-------------------------------------------------------------------------------------------------------------
//Slot: pointid
//-------------------------------------------------------------------------------------------------------------
public String getPointid() { return getString(pointid); }
public void setPointid(String v) { setString(pointid, v, null); }

// With the default id, doPoll fails with "No data for Pointid" unless the device's datapoints
// happen to hold that key.
public static final Property pointid = newProperty(0,"undefined id", SfUtil.incl("ed.ro"));
//-------------------------------------------------------------------------------------------------------------
//Slot: canWrite
//-------------------------------------------------------------------------------------------------------------
public boolean getCanWrite() { return getBoolean(canWrite); }
public void setCanWrite(boolean v) { setBoolean(canWrite,v, null); }

// The default of false makes getMode report readonly until discovery or a user sets it.
public static final Property canWrite = newProperty(0, false, SfUtil.incl("ed.ro"));

//</editor-fold>

//-------------------------------------------------------------------------------------------------------------
  
  public final BEvvarixDigitalEcosystem getEvvarixDigitalEcosystem() { return (BEvvarixDigitalEcosystem)getNetwork(); }
    
  // Walks up the parents to the nearest device of this driver's type instead of going through the
  // device extension.
  public final BEvvarixIoTDevice getBEvvarixIoTDevice() { return (BEvvarixIoTDevice) DrUtil.getParent(this,BEvvarixIoTDevice.TYPE); }

  public final BEvvarixIoTPointDeviceExt getEvvarixIoTPointDeviceExt() { return (BEvvarixIoTPointDeviceExt)getDeviceExt(); }
 
  // Subscribes with the scheduler first and then polls once at once, so a freshly subscribed point
  // gets a value without waiting for the first scheduled poll.
  @Override public void readSubscribed(Context cx) throws Exception
  { 
	  getEvvarixDigitalEcosystem().getPollScheduler().subscribe(this); 
	  doPoll(); 
  }
  
  @Override public void readUnsubscribed(Context cx) throws Exception
  { 
	  getEvvarixDigitalEcosystem().getPollScheduler().unsubscribe(this); 
  }
  
  // Returns true once the task is queued, not once the device accepts the value; the real result
  // arrives later from Write.run.
  @Override public boolean write(Context cx) throws Exception
  {
	  try
	    {
	      BStatusValue write = getWriteValue();
	      // The copy lets the queued task keep the value as it stood at this call, even if the
	      // point's write value changes before run.
	      write = (BStatusValue)write.newCopy();
	      
	      getEvvarixDigitalEcosystem().postAsync(new Write(this, write, getPointid()));
	      return true;
	    }
	    catch (Throwable e)
	    {
	      // Any failure while preparing or posting the write lands here, including a cast in the
	      // Write constructor that does not match the value. The point is marked failed and false
	      // is returned.
	      writeFail("Write '" + getPointid() + "' :" + e);
	      log.warning("Error writing point '"+ getPointid() + "' in " + getBEvvarixIoTDevice().getDevicename() +": "+ e);
	      return false;
	    }
  }
  
  @Override public Type getDeviceExtType() { return BEvvarixIoTPointDeviceExt.TYPE; }
  
  @Override public BReadWriteMode getMode()
  {
    return getCanWrite() ? BReadWriteMode.readWrite :
      BReadWriteMode.readonly;
  }

    
  // These four checks look at the class of the parent point's out value. doPoll and Write use the
  // same classes to pick a conversion.
  public boolean isBoolean()
  {
    return this.getParentPoint().getOutStatusValue()  instanceof BStatusBoolean;
  }

  public boolean isNumeric()
  {    
    return this.getParentPoint().getOutStatusValue() instanceof BStatusNumeric;
  }
  
  public boolean isString()
  {    
    return this.getParentPoint().getOutStatusValue() instanceof BStatusString;
  }
  
  public boolean isEnum()
  {    
    return this.getParentPoint().getOutStatusValue() instanceof BStatusEnum;
  }

	  @Override public boolean isParentLegal(BComponent parent)
	  {
	    if (!super.isParentLegal(parent))
	      return false;
	    return parent instanceof BIEvvarixPoint;
	  }

  
  // Called once on subscribe and afterwards by the poll scheduler. It converts the entry that the
  // parent device holds for pointid into the point's status value.
  public void doPoll()
  {
	// A fault status is reset before reading, so a point that faulted earlier can return to ok
	// when this read succeeds.
	if (getStatus() == BStatus.fault) readReset();

	if(getBEvvarixIoTDevice().getDatapoints()==null) { //Field not set yet
		readFail("No datapoints available");
		return;
	}
	
	if(!getBEvvarixIoTDevice().getDatapoints().containsKey(getPointid())) { 
		readFail("No data for Pointid '"+getPointid() +"'");
		return;
	}

    BStatus status = BStatus.ok;

    // This lookup sits outside the try block. A non-object entry or a missing "value" key
    // propagates to the caller instead of becoming readFail.
    String value = ((JSONObject)getBEvvarixIoTDevice().getDatapoints().get(getPointid())).get("value").toString();

    try
    {
      // The branch follows the out value's class; for example, a numeric point parses "21.5" to
      // 21.5. A value that does not parse throws, and the catch turns it into readFail.
      if(this.getParentPoint().getOutStatusValue() instanceof BStatusNumeric)  //Number
      {
        BStatusNumeric bs = new BStatusNumeric(Double.parseDouble(value), status);
        readOk(bs);
      }
      else
        if(this.getParentPoint().getOutStatusValue() instanceof BStatusBoolean) //Boolean
        {
            // Boolean.valueOf yields true only for "true", ignoring case; "1" or "on" become
            // false.
            BStatusBoolean bs = new BStatusBoolean(Boolean.valueOf(value), status);
            readOk(bs);
        }
        else
            if(this.getParentPoint().getOutStatusValue() instanceof BStatusString) //String
            {
                BStatusString bs = new BStatusString(value, status);
                readOk(bs);
            }
            else
                if(this.getParentPoint().getOutStatusValue() instanceof BStatusEnum) //Enum
                {
					// For example, device value "2" becomes ordinal 3, which must be an ordinal of
					// the point's "range" facet or the read fails. A missing facet throws and ends
					// in the catch below.
					if(HelperCommon.isNumeric(value)){
						int ord=Integer.parseInt(value);
						ord++;  //Shift the device value by one to match the enum range ordinal
						log.finest("doPoll Enum v="+ord);
						BEnumRange er = (BEnumRange)this.getParentPoint().getFacets().get("range");
	                  	if(er.isOrdinal(ord)) {
							log.finest("doPoll Enum r="+er+" ord="+er.getTag(ord));
	                  		
	                  		BStatusEnum bs = new BStatusEnum(BDynamicEnum.make(ord), status);
	                  		readOk(bs);
	                  	}
	                  	else {
							log.warning("doPoll Enum value is not valid range: v="+ord);
	                  		readFail("doPoll Enum value is not valid range: v="+ord);
	                  	}
				    }
		          	else {
						log.warning("doPoll Enum value is not numeric: v="+value);
		          		readFail("doPoll Enum value is not numeric: v="+value);
		          	}
                    
                }
    } 
    catch(Exception e)
    {
        String message = "doPoll Exception: "+e.getMessage() +" Id="+getPointid();
		log.severe(message);
        readFail(message);
    }
  }

  private enum WriteDataType {None, wDouble,wString,wBoolean,wInteger};
  
  // The constructor captures the value and its type on the thread that calls write. run then sends
  // the value when the network executes the posted task.
  class Write
    implements Runnable
  {
  	private String pointId;
  	private double writeNumericValue; 
  	private Integer writeIntegerValue;
  	private String writeStringValue ;
  	private boolean writeBooleanValue;
	private WriteDataType dataType;
	private BEvvarixIoTProxyExt px;
	private BStatusValue arg;
  	
    Write(BEvvarixIoTProxyExt px, BStatusValue arg, String pointId){
    	this.pointId=pointId; 
    	// wDouble is the starting type, and the checks below overwrite it in the order boolean,
    	// numeric, string, enum.
    	dataType=WriteDataType.wDouble;
    	this.px=px;
    	this.arg=arg;
    	log.fine("Write point bool="+px.isBoolean()+" numeric="+px.isNumeric()+" string="+px.isString()+" enum="+px.isEnum());
  	      if(px.isBoolean()){
	    		  writeBooleanValue=((BStatusBoolean)arg).getValue();
	    		  dataType=WriteDataType.wBoolean;
	    	  }
	    	  else {
		    	  if(px.isNumeric()){
					  writeNumericValue=((BStatusNumeric)arg).getValue();
					  dataType=WriteDataType.wDouble;
		    	  }
		    	  else 
		    		  if(px.isString()){
						  writeStringValue=((BStatusString)arg).getValue();
						  dataType=WriteDataType.wString;
					  }
		      	      else {
		                  if(px.isEnum()){
							  // For example, ordinal 3 is sent as device value 2, the inverse of
							  // the shift in doPoll.
							  int ordinal=((BStatusEnum)arg).getValue().getOrdinal();
							  
							log.fine("write point enum value="+ordinal);
		                      
		                    // The device value is the ordinal less one, as reads add one to it.
		                    writeIntegerValue=ordinal - 1;
		        			dataType=WriteDataType.wInteger;
		                  }
		    	          else {
							// When no type matches, only this warning is logged, and dataType
							// keeps its wDouble starting value.
							log.warning("Error writing enum point '"+BEvvarixIoTProxyExt.this.getPointid()+"' in " + BEvvarixIoTProxyExt.this.getBEvvarixIoTDevice().getDevicename() );
		                  }
		      	      }
	    	  }
  	}

    /**
     * Each case passes the parent device's id and the captured pointId to the matching
     * setDatapoint overload. A false result is reported as "Failed resource write".
     */
    public void run()
    {
		try
		{
			boolean result = false;
			switch(dataType) {
			case wDouble:
				result = BEvvarixIoTProxyExt.this.getEvvarixDigitalEcosystem().getEcosystemResources().setDatapoint(BEvvarixIoTProxyExt.this.getBEvvarixIoTDevice().getDeviceid(),pointId, writeNumericValue);  
				break;				
			case wInteger:
				result = BEvvarixIoTProxyExt.this.getEvvarixDigitalEcosystem().getEcosystemResources().setDatapoint(BEvvarixIoTProxyExt.this.getBEvvarixIoTDevice().getDeviceid(),pointId, writeIntegerValue.intValue());  
				break;
			case wString:
				result = BEvvarixIoTProxyExt.this.getEvvarixDigitalEcosystem().getEcosystemResources().setDatapoint(BEvvarixIoTProxyExt.this.getBEvvarixIoTDevice().getDeviceid(),pointId, writeStringValue);  
				break;
			case wBoolean:
				result = BEvvarixIoTProxyExt.this.getEvvarixDigitalEcosystem().getEcosystemResources().setDatapoint(BEvvarixIoTProxyExt.this.getBEvvarixIoTDevice().getDeviceid(),pointId, writeBooleanValue);
				break;
			}

			if(result){             		
				px.writeOk(arg);
			} else {
				px.writeFail("Failed resource write");
			}				
		}
		catch (Exception e)
	    { 
			// On an exception, the device is pinged before the write is marked failed with the
			// exception text.
			BEvvarixIoTProxyExt.this.getBEvvarixIoTDevice().ping();
			log.warning("TransactionException writing 'pointId='"+pointId+"' in " + this);
			BEvvarixIoTProxyExt.this.writeFail(e.toString());
    	}
    }
    
  }
  
//-------------------------------------------------------------------------------------------------------------

	private final static Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".proxyext");
	  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEvvarixIoTProxyExt.class);
  
}

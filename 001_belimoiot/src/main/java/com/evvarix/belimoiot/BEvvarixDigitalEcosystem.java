/*
 * Defines the cloud network component, which also registers itself as a service and acts as the
 * host for device discovery. Its ping runs three steps in order on its child components: the
 * config check, then a token refresh, then an API version check on the resources child. Only a
 * full pass marks the network ok. Discovery is started by submitting a job with this network as
 * host, and getDiscoveryObjects turns each JSON device record from the resources component into a
 * discovery leaf. Devices and groups under this network use the IoT device and group types. The
 * nav tree shows the three child components, the monitor and the tuning policies ahead of the base
 * children.
 */
package com.evvarix.belimoiot;

import com.evvarix.belimoiot.comm.BEcosystemAuthorization;
import com.evvarix.belimoiot.comm.BEcosystemConfig;
import com.evvarix.belimoiot.comm.BEcosystemResources;
import com.evvarix.belimoiot.discovery.BEcosystemDeviceDiscoveryLeaf;
import com.evvarix.belimoiot.discovery.BEcosystemDeviceDiscoveryPreferences;
import com.evvarix.belimoiot.helpers.HelperCommon;
import com.tridium.ndriver.BNNetwork;
import com.tridium.ndriver.discover.BINDiscoveryHost;
import com.tridium.ndriver.discover.BINDiscoveryObject;
import com.tridium.ndriver.discover.BNDiscoveryJob;
import com.tridium.ndriver.discover.BNDiscoveryPreferences;
import com.tridium.ndriver.poll.BNPollScheduler;

import java.util.Iterator;
import java.util.logging.Logger;

import javax.baja.driver.BDevice;
import javax.baja.driver.ping.BIPingable;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Lexicon;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Evvarix cloud network and the single service of its type. It holds the config, authorization and
 * resource components that pings, polls and discovery go through.
 */
@NiagaraType
@NiagaraProperties({
		@NiagaraProperty(
				name = "pollScheduler",
				type = "BNPollScheduler",
				defaultValue = "new BNPollScheduler()"
		),
		@NiagaraProperty(
				name = "ecosystemConfig",
				type = "BEcosystemConfig",
				defaultValue = "new BEcosystemConfig()"
		),
		@NiagaraProperty(
				name = "ecosystemAuthorization",
				type = "BEcosystemAuthorization",
				defaultValue = "new BEcosystemAuthorization()"
		),
		@NiagaraProperty(
				name = "ecosystemResources",
				type = "BEcosystemResources",
				defaultValue = "new BEcosystemResources()"
		),
		@NiagaraProperty(
				name = "Build",
				type = "String",
				defaultValue = "2022.09.08.104",
				flags = 11
		),
		@NiagaraProperty(
				name = "discoveryPreferences",
				type = "BNDiscoveryPreferences",
				defaultValue = "new BEcosystemDeviceDiscoveryPreferences()",
				flags = 4
		)
})
@NiagaraActions({
		@NiagaraAction(
				name = "submitDiscoveryJob",
				parameterType = "BNDiscoveryPreferences",
				defaultValue = "new BEcosystemDeviceDiscoveryPreferences()",
				returnType = "baja:Ord",
				flags = 4
		),

		@NiagaraAction(
				name = "TestApiConnection",
				flags = 16
		),

		@NiagaraAction(
				name = "DebugReport",
				flags = 16
		),
})
public class BEvvarixDigitalEcosystem
extends BNNetwork
implements BINDiscoveryHost
{
	
	// Poll scheduler that each device subscribes to when it starts and leaves when it stops.
	public BNPollScheduler getPollScheduler() { return (BNPollScheduler)get(pollScheduler); }
	public void setPollScheduler(BNPollScheduler v) { set(pollScheduler, v, null); }
	/**
	 *  Poll Scheduler
	 */
	public static final Property pollScheduler = newProperty(0, new BNPollScheduler(), null);
	
	
	
	// Configuration child; its checkConfig is the first step of every ping, and its statusUpdate
	// runs on each status change of this network.
	public BEcosystemConfig getEcosystemConfig() { return (BEcosystemConfig)get(ecosystemConfig); }
	public void setEcosystemConfig(BEcosystemConfig v) { set(ecosystemConfig, v, null); }
	/**
	*  Ecosystem configuration
	*/
	public static final Property ecosystemConfig = newProperty(0, new BEcosystemConfig(), null);
	
	// Authorization child; doPing asks it to refresh its token and then reads getReady, so
	// readiness is judged after the refresh.
	public BEcosystemAuthorization getEcosystemAuthorization() { return (BEcosystemAuthorization)get(ecosystemAuthorization); }
	public void setEcosystemAuthorization(BEcosystemAuthorization v) { set(ecosystemAuthorization, v, null); }
	public static final Property ecosystemAuthorization = newProperty(0, new BEcosystemAuthorization(), null);
	
	// Resources child that talks to the cloud: ping checks its API version, discovery and the test
	// action call getDevices, and each device calls getDevice with its own id.
	public BEcosystemResources getEcosystemResources() { return (BEcosystemResources)get(ecosystemResources); }
	public void setEcosystemResources(BEcosystemResources v) { set(ecosystemResources, v, null); }
	public static final Property ecosystemResources = newProperty(0, new BEcosystemResources(), null);
	
	// Build string kept on the network and printed at the top of the debug report.
	public String getBuild() { return getString(Build); }
	public void setBuild(String v) { setString(Build, v, null); }
	public static final Property Build = newProperty(11, "2022.09.08.104", null);
	
	// Holds a copy of the preferences last passed to doSubmitDiscoveryJob.
	public BNDiscoveryPreferences getDiscoveryPreferences() { return (BNDiscoveryPreferences)get(discoveryPreferences); }
	public void setDiscoveryPreferences(BNDiscoveryPreferences v) { set(discoveryPreferences, v, null); }
	public static final Property discoveryPreferences = newProperty(4, new BEcosystemDeviceDiscoveryPreferences(), null);

	/**
	 * Hidden in the actions.
	 */
	public BOrd submitDiscoveryJob(BNDiscoveryPreferences parameter) { return (BOrd)invoke(submitDiscoveryJob, parameter, null); }
	public static final Action submitDiscoveryJob = newAction(4, new BEcosystemDeviceDiscoveryPreferences(), null);
	
	// Action that logs the device list fetched without discovery preferences; see
	// doTestApiConnection.
	public void TestApiConnection() { invoke(TestApiConnection, null, null); }
	public static final Action TestApiConnection = newAction(16, null);
	
	// Action that prints build, devices, pingables and agents to standard output; see
	// doDebugReport.
	public void DebugReport() { invoke(DebugReport, null, null); }
	public static final Action DebugReport = newAction(16, null);
	

	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BEvvarixDigitalEcosystem.class);

	
	/* ------------------------------------------------------------
	 * Ndriver network settings
	 * ------------------------------------------------------------ */
	
	// The name of this network
	public String getNetworkName() { return "EvvarixDigitalEcosystem"; }
	  
	// The device type for this network 
	public Type getDeviceType() { return BEvvarixIoTDevice.TYPE; }
	  
	// Provides the device folder type for the network. 
	public Type getDeviceFolderType() { return BEvvarixIoTGroup.TYPE; }
	
	@Override
	public BINavNode[] getNavChildren() {
		// The base children are kept, but the five components added first come ahead of them;
		// acc.trim returns the collected nodes as a BINavNode array sized to the count.
		BINavNode[] kids = super.getNavChildren();
		Array acc = new Array(BINavNode.class);
		acc.add(getEcosystemConfig());
		acc.add(getEcosystemAuthorization());
		acc.add(getEcosystemResources());
		acc.add(getMonitor());
		acc.add(getTuningPolicies());
		for(int i=0;i<kids.length;i++) {
			acc.add(kids[i]);
		}
		return (BINavNode[])acc.trim();
	}

	/* ------------------------------------------------------------
	 * Utility functions
	 * ------------------------------------------------------------ */
	
	/*
	 * Generic post of the runnable implementation in the BComponent Executor
	 */
	public IFuture postAsync(Runnable runnable) {
		// The runnable is only queued on the component's async executor, and the method always
		// returns null, so callers get no future to wait on.
		this.getAsync().post(runnable);
		return null;
	}
	
	/* ------------------------------------------------------------
	 * Service Methods
	 * ------------------------------------------------------------ */

	/**
	 *  Service Types
	 */
	@Override
	public Type[] getServiceTypes() { return serviceTypes; }
	
	/**
	 * On started (set the service instance)
	 */
	@Override
	public final void serviceStarted()
	{
	    // Set when the service starts and cleared on stop; as a single static field it holds only
	    // the most recently started instance.
	    evvarixEcosystemService = this;
	}
	
	/**
	 * On stopped (unset the service instance)
	 */
	@Override
	public final void serviceStopped()
	{
	    evvarixEcosystemService = null;
	}

	// private
	private static final Type[] serviceTypes = new Type[] { BEvvarixDigitalEcosystem.TYPE };
	private static BEvvarixDigitalEcosystem evvarixEcosystemService = null;
	
	/* ------------------------------------------------------------
	 * common interface
	 * ------------------------------------------------------------ */
	
	/**
	 *  Get Icon
	 */
	@Override
	public BIcon getIcon() { return icon; }
	
	private static final BIcon icon = BIcon.make("module://belimoiot/rc/icons/ecosystem_t.png");

	@Override
	public void started() throws Exception {
		// A ServiceNotFoundException from the base start is logged as severe and swallowed, so
		// started returns normally instead of failing.
		try {
			super.started();
		} 
		catch (ServiceNotFoundException e) 
		{
			log.severe("EvvarixEcosystem Network not registered as a service!");
		}
	}
	
	@Override
	public void changed(Property p, Context cx) {
		super.changed(p, cx);
		
		// Changes that arrive before the component runs or after it stops are ignored, so
		// statusUpdate only sees a live network.
		if(!this.isRunning()) return;  // quit if not running
		
		// Each status change of the network is passed on to the config component.
		if(p == status) {
			getEcosystemConfig().statusUpdate();
		}
	}
	
	@Override
	public void doPing()
	{
		log.finest("doPing execution");
		// The checks run in order, and the first failure decides the reason. For example, a valid
		// config whose token is still not ready after updateToken gives pingFail with the
		// authorization message, and the API version is never checked.
		if(getEcosystemConfig().checkConfig()) {
			getEcosystemAuthorization().updateToken();
			if(getEcosystemAuthorization().getReady()) {
				if(getEcosystemResources().checkApiVersion()) {
					pingOk();
				}
				else {
					pingFail("Ecosystem resources fail.");
				}
			}
			else {
				pingFail("Ecosystem Authorization is missing");
			}
		}
		else {
			pingFail("Ecosystem invalid configuration.");
		}
		
	}
	
	/**
	 * This network can't be contained in another ecosystem network
	 */
	public final boolean isParentLegal(BComponent c)
	{
		// Keeps the base rules and also rejects another ecosystem network as parent, so networks
		// of this type cannot nest.
		if (!super.isParentLegal(c)) return false;
		if (c instanceof BEvvarixDigitalEcosystem) return false;
		return true;
	}

	private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".ecosystem");
	
	/**
	 * Test api connection: log the discovered devices
	 */
	public void doTestApiConnection() {
		// Passing null asks for devices without discovery preferences; the result shows only when
		// the logger allows FINE.
		log.fine(this.getEcosystemResources().getDevices(null).toString());
	}
	
	public void doDebugReport() {
		// Output goes to standard output, not the logger, and each list is numbered from 0; for
		// example, two devices print as 0 and 1.
		System.out.println("---------- DEBUG REPORT ----------------------");
		System.out.println("Ver.:" + getBuild());
		
		System.out.println("=> Devices");
		int idx = 0;
        for (BDevice device : getDevices()) {
        	System.out.println(idx + ": " + device.getName());
        	idx++;
    	}
		
		// Monitor
		System.out.println("=> Devices to ping");
		idx = 0;
		// Prints the class of each pingable the monitor tracks, not its name.
		for(BIPingable child : this.getMonitor().getPingables()) {
			System.out.println(idx + ": " + child.getClass());
			idx++;
		}
		
		System.out.println("=> Agents: " + this.getAgents());
		System.out.println("----------------------------------------------");
	}
	
	public static Lexicon LEX = Lexicon.make(BEvvarixDigitalEcosystem.class);

	// Discovery job submission
	public BOrd doSubmitDiscoveryJob(BNDiscoveryPreferences preferences) {
		// The stored copy is cast to the Evvarix preferences type, so any other preferences type
		// fails here with ClassCastException before a job exists; the job itself is given the
		// original object.
		this.setDiscoveryPreferences((BEcosystemDeviceDiscoveryPreferences)preferences.newCopy());
		BNDiscoveryJob job = new BNDiscoveryJob(this);
		job.setDiscoveryPreferences(preferences);
		// Returns the ord of the submitted job, which was built with this network as its discovery
		// host.
		return job.submit(null);
	}

	// Discovery procedure
	public BINDiscoveryObject[] getDiscoveryObjects(BNDiscoveryPreferences prefs) throws Exception  {
		
		// An empty array from the resources component gives an empty result without looking at the
		// job.
		JSONArray data = getEcosystemResources().getDevices(prefs);
		if(data.isEmpty()) return new BINDiscoveryObject[0];
		
		// Sized to the record count; for example, three records give three slots, filled in order.
		// The loop checks the job's cancel flag before each record and stops as soon as it is set.
		BINDiscoveryObject[] result = new BEcosystemDeviceDiscoveryLeaf[data.size()];
		Iterator<JSONObject> cursor = data.iterator();

		int index = 0;
		while(cursor.hasNext() && !prefs.getJob().isCanceled()) {
			BEcosystemDeviceDiscoveryLeaf item = new BEcosystemDeviceDiscoveryLeaf();
			item.updateProperties(cursor.next());
			result[index++] = item;
		}
		
		return result;
	}

}

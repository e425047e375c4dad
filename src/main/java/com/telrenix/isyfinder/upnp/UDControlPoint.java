/*
 * Runs one process-wide control point that learns of devices from SSDP announcements, search
 * results or an explicit list, builds and configures a UDProxyDevice for each one it accepts, and
 * keeps static tables of devices, groups and folders. Each device event enters deviceStateChanged,
 * which passes it to the raw listeners and then routes it by its ctl code: to one typed listener
 * family, to the node, group and folder handler nodesChangedEx, to a registered event processor,
 * or to a node state update sent to model listeners. MinimalStart must run before the instance
 * methods are used, because the private constructor is what creates the tables and listener lists.
 * StartServices then starts the SSDP client and registers the instance. Stop clears and nulls the
 * shared state and drops the singleton.
 */
package com.telrenix.isyfinder.upnp;

import com.telrenix.isyfinder.com.nanoxml.XMLElement;
import com.telrenix.isyfinder.common.Constants;
import com.telrenix.isyfinder.common.UDUtil;
import com.telrenix.isyfinder.common.properties.UDProperty;
import com.telrenix.isyfinder.common.properties.UDPropertyFactory;
import com.telrenix.isyfinder.device.model.IModelChangeListener;
import com.telrenix.isyfinder.device.model.ISecuritySystemChangeListener;
import com.telrenix.isyfinder.device.model.ISystemAlertsListener;
import com.telrenix.isyfinder.device.model.UDControl;
import com.telrenix.isyfinder.device.model.UDDebugLevel;
import com.telrenix.isyfinder.device.model.UDFolder;
import com.telrenix.isyfinder.device.model.UDGroup;
import com.telrenix.isyfinder.device.model.UDIModelChangeListenerStd;
import com.telrenix.isyfinder.device.model.UDNode;
import com.telrenix.isyfinder.device.model.UDNodeDevicePropertiesParser;
import com.telrenix.isyfinder.device.model.UDNodeDevicePropertiesProcessor;
import com.telrenix.isyfinder.device.model.UDValue;
import com.telrenix.isyfinder.device.model.climate.IClimateListener;
import com.telrenix.isyfinder.device.model.elec.BillingEvent;
import com.telrenix.isyfinder.device.model.elec.EMeterAttribute;
import com.telrenix.isyfinder.device.model.elec.EMeterDRLC;
import com.telrenix.isyfinder.device.model.elec.EMeterFormat;
import com.telrenix.isyfinder.device.model.elec.EMeterMessage;
import com.telrenix.isyfinder.device.model.elec.EMeterNetwork;
import com.telrenix.isyfinder.device.model.elec.EMeterPrice;
import com.telrenix.isyfinder.device.model.elec.EMeterTime;
import com.telrenix.isyfinder.device.model.elec.IBillingListener;
import com.telrenix.isyfinder.device.model.elec.IEMeterListener;
import com.telrenix.isyfinder.device.model.elec.IEMonitorListener;
import com.telrenix.isyfinder.device.model.elec.IElectricityListener;
import com.telrenix.isyfinder.device.model.elec.oadr.OADROpt;
import com.telrenix.isyfinder.device.model.elec.oadr.OADRRegistrationEvent;
import com.telrenix.isyfinder.device.model.elec.oadr.OADRReport;
import com.telrenix.isyfinder.device.model.elec.oadr.OpenADRState;
import com.telrenix.isyfinder.device.model.gas.GasMeterEvent;
import com.telrenix.isyfinder.device.model.gas.IGasMeterListener;
import com.telrenix.isyfinder.device.model.portals.IPortalStateListener;
import com.telrenix.isyfinder.device.model.portals.PortalStatus;
import com.telrenix.isyfinder.device.model.zigbee.IZigbeeEventListener;
import com.telrenix.isyfinder.device.model.zigbee.ZigbeeNetwork;
import com.telrenix.isyfinder.resources.errormessages.Errors;
import com.telrenix.isyfinder.soap.UDHTTPSRequest;
import com.telrenix.isyfinder.soap.UDHTTPUtil;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class UDControlPoint implements SSDPListener, UDIDeviceStateListenerStd{

	/**
	 * Read once when the class loads; it only gates the diagnostic printing in deviceStateChanged
	 * and nodesChangedEx.
	 */
	private static final boolean debug = UDDebugLevel.debug_UDControlPoint;

	/**
	 * Keyed by the uuid string given to updateDeviceInfo, for example "uuid:abc". A device is put
	 * here only after configure and the onNewDevice callbacks have finished, so a later
	 * announcement under the same key takes the refresh path instead of building a new proxy.
	 */
	public static Hashtable<String, UDProxyDevice> devices;
	/**
	 * Devices refused by updateDeviceInfo are kept here under their announced key: a uuid
	 * mismatch, a failed type filter or a second device while multiple devices are off. A later
	 * announcement for such a key returns null at once and does not rebuild the proxy.
	 */
	public static Hashtable<String, UDProxyDevice> other_devices;

	
	/**
	 * These lists stay null until the private constructor assigns them, and Stop sets most of them
	 * back to null. Adding a listener before MinimalStart, or after Stop, calls add on null and
	 * throws NullPointerException.
	 */
	public static  ArrayList<IModelChangeListener> modelListeners=null;
	public static  ArrayList<ISecuritySystemChangeListener> securitySystemListeners=null;
	public static  ArrayList<IElectricityListener> autoDRListeners=null;
	public static  ArrayList<IEMeterListener> eMeterListeners=null;
	public static  ArrayList<ISystemAlertsListener> systemAlertsListeners=null;
	public static  ArrayList<IClimateListener> climateListeners=null;
	public static  ArrayList<IEMonitorListener> electricityListeners=null;
	public static  ArrayList<IBillingListener> billingListeners=null;
	public static  ArrayList<IPortalStateListener> portalListeners=null;
	public static  ArrayList<IGasMeterListener> gasMeterListeners=null;
	public static  ArrayList<IZigbeeEventListener> zigbeeListeners=null;

	
	/**
	 * The first device accepted by updateDeviceInfo. While supportMultipleDevices is false, every
	 * later new device is refused. Only this device has description URL changes followed in the
	 * refresh path, and Stop checks it for SSL cleanup.
	 */
	public static UDProxyDevice firstDevice = null;
	/**
	 * When non-null, a new device whose getDevicetype is null or differs from this string is
	 * refused and kept in other_devices. Devices accepted before the filter was set are not
	 * affected.
	 */
	public static String deviceType = null;
	/**
	 * Keyed by group address. The group of a device's root node uses the device uuid without its
	 * "uuid:" prefix, as built by getRootDeviceGroupAddress.
	 */
	static public Hashtable<String, UDGroup> groups = null;
	static public Hashtable<String, UDFolder> folders = null;		
	/**
	 * Parallel to UPNP_EVENT_PORTS: entry i is true while the port at index i is handed out by
	 * getFreePort and not yet returned through setFreePort.
	 */
	private static boolean []usedEventPorts = new boolean[10];
	private final static int [] UPNP_EVENT_PORTS = {2626, 2627, 2628, 2629, 2630, 2631, 2632, 2633, 2634, 2635};

	/**
	 * nodesChangedEx takes this many leading characters of the action as its code, so "NDxyz"
	 * gives "ND". An action shorter than two characters makes substring throw, and nodesChanged
	 * discards that exception, so the event is dropped.
	 */
	private static final short UPDATE_EVENT_ACTION_LENGTH=2;
	
	/**
	 * Bit flags that getAllDevicesStatus ORs together; zero means no device is offline or
	 * unauthenticated.
	 */
	public static char ALL_DEVICES_ON_LINE_AND_AUTHENTICATED = 0x00;
	public static char SOME_DEVICES_OFF_LINE = 0x02;
	public static char SOME_DEVICES_UNAUTHENTICATED = 0x04;
	
	/**
	 * Set by MinimalStart and cleared by Stop, so getInstance returns null before the first start
	 * and after a stop.
	 */
	private static UDControlPoint cpInstance = null;
	/**
	 * Set through setSearching by the SSDP client; search does nothing while it is true.
	 */
	private boolean is_searching = false;
	/**
	 * Created by MinimalStart, started by StartServices, interrupted and nulled by
	 * stopActiveThreads. search checks it for null before each use.
	 */
	private static SSDPClient sc = null;
	
	/**
	 * When false, only firstDevice is accepted and any other new device goes to other_devices.
	 */
	private static boolean supportMultipleDevices=false;

	//---------------------- PROCESSORS AND LISTENERS ----------------------
	   private Map<String, UDIEventProcessor> eventProcessors = new HashMap<String, UDIEventProcessor>();
	   /**
	    * deviceStateChanged copies this list to an array under its lock before it calls the
	    * listeners, so a listener may add or remove raw listeners while an event is being
	    * delivered.
	    */
	   private ArrayList<UDRawEventListener> rawEventListeners = new ArrayList<UDRawEventListener>();
	   
	   /** event processors */
	   
	   public void registerEventProcessor(final String event, final UDIEventProcessor eventProcessor) {
         // Locks the same map that deviceStateChanged holds while it scans the processors, so a
         // registration never interleaves with that scan. A second registration for the same event
         // key replaces the first.
         synchronized (eventProcessors) {
           eventProcessors.put(event, eventProcessor);
         }
       }
	   
	   public void removeEventProcessor(final String event) {
	         // Leaves the key mapped to null instead of removing it, so addEventListener and
	         // removeEventListener then find null and do nothing for that key.
	         registerEventProcessor(event, null);
	   }
	   

		/** event listeners */
		
		public void addEventListener(final String event, final UDIEventListener listener) {
			// The listener is attached only if a processor is already registered under this key.
			// Otherwise it is dropped without notice, so processors must be registered before
			// their listeners are added.
			UDIEventProcessor processor = eventProcessors.get(event);
			if (processor != null) {
				processor.addEventListener(listener);
			}
		}
		
		public void removeEventListener(final String event, final UDIEventListener listener) {
			// Does nothing when no processor is registered for the key.
			UDIEventProcessor processor = eventProcessors.get(event);
			if (processor != null) {
				processor.removeEventListener(listener);
			}
		}
	
		// Raw events (not processed by event processors)
		public void addRawEventListener(final UDRawEventListener listener) {
			synchronized (rawEventListeners) {
				// The check means a listener added twice still receives each event once, and one
				// remove call is enough to take it off.
				if (!rawEventListeners.contains(listener)) {
					rawEventListeners.add(listener);
				}
			}
		}
		
		public void removeRawEventListener(final UDRawEventListener listener) {
			synchronized (rawEventListeners) {
				rawEventListeners.remove(listener);
			}
		}
		
		/**
		 * Returns null until registerDefaultPropertyFactory is called. While it is null,
		 * nodesChangedEx ignores "DP" events.
		 */
		public UDPropertyFactory getDefaultPropertyFactory() {
			return defaultPropertyFactory;
		}
		private UDPropertyFactory defaultPropertyFactory = null;
		
		/**
		 * Given to the UDNodeDevicePropertiesParser created for "DP" events. It turns the node
		 * address the parser reports into a UDNode and forwards the change to every model
		 * listener.
		 */
		@SuppressWarnings("unchecked")
	    private final UDNodeDevicePropertiesProcessor nodeDevicePropertiesProcessor = new UDNodeDevicePropertiesProcessor() {
			
			@Override
			public void onPropertyChange(final UDProxyDevice device, final String nodeAddress, final UDProperty<?> property) {
		        // Looks only in the device's own node table, so an address that names a group or
		        // folder, or an unknown node, is dropped without telling anyone.
		        final UDNode node = device.nodes.get(nodeAddress);
		        if (node == null) {
		        	return;
		        }
		    	for (IModelChangeListener l: modelListeners) {
		    		l.onNodeDevicePropertyChanged(device, node, property);
		    	}
			}
			
			@Override
			public void onPropertiesRefreshed(final UDProxyDevice device, final String nodeAddress) {
		        final UDNode node = device.nodes.get(nodeAddress);
		        if (node == null) {
		        	return;
		        }
		    	for (IModelChangeListener l: modelListeners) {
		    		l.onNodeDevicePropertiesRefreshed(device, node);
		    	}
			}

			@Override
			public void onPropertiesRefreshedComplete(final UDProxyDevice device) {
		    	// The completion notice concerns the whole device, so no node lookup is done and
		    	// it is always forwarded.
		    	for (IModelChangeListener l: modelListeners) {
		    		l.onNodeDevicePropertiesRefreshedComplete(device);
		    	}
			}
		};
			
		public UDNodeDevicePropertiesProcessor getNodeDevicePropertiesProcessor() {
			return nodeDevicePropertiesProcessor;
		}


		/**
		 * Once set, "DP" events are parsed with this factory.
		 */
		public void registerDefaultPropertyFactory(final UDPropertyFactory propertyFactory) {
			defaultPropertyFactory = propertyFactory;
		}
		
	   //--------------------------------------------------------------------
	   
	private UDControlPoint() {
		// The tables are static but are created anew by each construction. MinimalStart therefore
		// replaces them, and maps obtained from an earlier instance are no longer the ones the
		// control point updates.
		devices = new Hashtable<String, UDProxyDevice>();
		other_devices = new Hashtable<String, UDProxyDevice>();
		groups  = new Hashtable<String, UDGroup>();
		folders  = new Hashtable<String, UDFolder>();
		
		// Every construction starts with empty listener lists, so listeners must be added again
		// after each Start or MinimalStart.
		modelListeners=  new ArrayList<IModelChangeListener>();
		securitySystemListeners=  new ArrayList<ISecuritySystemChangeListener>();
		autoDRListeners =  new ArrayList<IElectricityListener>();
		eMeterListeners =  new ArrayList<IEMeterListener>();
		systemAlertsListeners =  new ArrayList<ISystemAlertsListener>();
		climateListeners =  new ArrayList<IClimateListener>();
		electricityListeners =  new ArrayList<IEMonitorListener>();
		gasMeterListeners =  new ArrayList<IGasMeterListener>();
		zigbeeListeners = new ArrayList<IZigbeeEventListener>();
		
		billingListeners = new ArrayList<IBillingListener>();
		portalListeners = new ArrayList<IPortalStateListener>();
	}
	
	/**
	 * Unlike the raw listeners, duplicates are not checked, so a listener added twice is called
	 * twice. Most dispatch loops iterate these lists directly; only onLine iterates a copy, so a
	 * callback should not add or remove listeners of the list that is calling it.
	 */
	public void addUDModelChangeListener(final IModelChangeListener l) {
		modelListeners.add(l);
	}
	
	public void removeUDModelChangeListener(final IModelChangeListener l) {
		modelListeners.remove(l);
	}

	
	public void addSecuritySystemChangeListener(final ISecuritySystemChangeListener l) {
		securitySystemListeners.add(l);
	}
	
	public void removeSecuritySystemChangeListener(final ISecuritySystemChangeListener l) {
		securitySystemListeners.remove(l);
	}
	
	
	public void addElectricityListener(final IElectricityListener l) {
		autoDRListeners.add(l);
	}
	
	public void removeElectricityListener(final IElectricityListener l) {
		autoDRListeners.remove(l);
	}
	
	public void addEMeterListener(final IEMeterListener l) {
		eMeterListeners.add(l);
	}
	
	public void removeEMeterListener(final IEMeterListener l) {
		eMeterListeners.remove(l);
	}
	
	public void addSystemAlertsListener(final ISystemAlertsListener l) {
		systemAlertsListeners.add(l);
	}
	
	public void removeSystemAlertsListener(final ISystemAlertsListener l) {
		systemAlertsListeners.remove(l);
	}
	

	public void addClimateListener(final IClimateListener l) {
		climateListeners.add(l);
	}
	
	
	
	public void removeClimateListeners(final IClimateListener l) {
		climateListeners.remove(l);
	}
	
	public void addEMonitorListener(final IEMonitorListener l) {
		electricityListeners.add(l);
	}
	
	public void removeEMonitorListener(final IEMonitorListener l) {
		electricityListeners.remove(l);
	}
	
	public void addGasMeterListener(final IGasMeterListener l) {
		gasMeterListeners.add(l);
	}
	
	public void removeGasMeterListener(final IGasMeterListener l) {
		gasMeterListeners.remove(l);
	}

	public void addZigbeeListener(final IZigbeeEventListener l) {
		zigbeeListeners.add(l);
	}
	
	public void removeZigbeeListener(final IZigbeeEventListener l) {
		zigbeeListeners.remove(l);
	}



	public void addBillingListener(final IBillingListener l) {
		billingListeners.add(l);
	}

	public void removeBillingListener(final IBillingListener l) {
		billingListeners.remove(l);
	}
	
	
	public void addPortalStateListener(final IPortalStateListener l) {
		portalListeners.add(l);
	}
	
	public void removePortalStateListener(final IPortalStateListener l) {
		portalListeners.remove(l);
	}

	
	/**
	 * Each comma-separated entry has the form name&descriptionURL, and the name becomes the key in
	 * devices. The base url decides whether each description URL is used as given or rebuilt on
	 * the base URL's host.
	 */
	public void addDevices(final String deviceList, final URL url) {
		boolean relativeAddressing= false;
		try {
			if (url == null) {
				relativeAddressing = false;
			} else {
				final InetAddress baseHost = InetAddress.getByName(url.getHost());
				// Relative addressing applies when the base host has no dot, or when it resolves
				// to an address outside the private site-local ranges. In that case each device is
				// reached through the base URL's protocol, host and port, and only the path of the
				// listed URL is kept. A host that cannot be resolved ends the whole call.
				relativeAddressing = !url.getHost().contains(".") || !baseHost.isSiteLocalAddress();
			}
		} catch (final Exception e1) {
			e1.printStackTrace();
			return;
		}
		
		final StringTokenizer tokens = new StringTokenizer(deviceList, ",");
		while (tokens.hasMoreTokens()) {
			final String deviceEntry = tokens.nextToken();
			// An entry without '&' gives index -1, and substring then throws outside the try
			// below, so one malformed entry aborts the remaining entries too.
			final int index = deviceEntry.indexOf('&');
			final String name = deviceEntry.substring(0, index);
			URL deviceDescURL = null;
			try {
				final URL tempURL = new URL(deviceEntry.substring(index+1));
				if (relativeAddressing) {
					// getFile keeps the path and the query of the listed URL, so only the scheme,
					// host and port are taken from the base.
					deviceDescURL = new URL(url.getProtocol(), url.getHost(), url.getPort(), tempURL.getFile());
				} else {
					deviceDescURL = tempURL;
				}
			} catch (final Exception e) {
				e.printStackTrace();
				continue;
			}
			
			final StringBuffer sb = new StringBuffer(deviceDescURL.getProtocol());
			sb.append("://");
			sb.append(deviceDescURL.getHost());
			sb.append(":");
			int port = deviceDescURL.getPort();
			if (port == -1) {
				port = deviceDescURL.getProtocol().equalsIgnoreCase("http") ? 80 : 443;
			}
			sb.append(port);
			sb.append(deviceDescURL.getFile());
			
			// The value 10 is passed as maxAge, as searchResult also does.
			updateDeviceInfo(name, sb.toString(), 10);
		}
	}

	
	@Override
	public void setSearching(final boolean b) {
		is_searching = b;
	}
	
	
	public void searchForRootDevices() {
		// Asynchronous search for all root devices. It is skipped while a search is running or
		// when there is no SSDP client.
		search("upnp:rootdevice", true);
	}

	
	@Override
	public void deviceRemoved(final String usn) {
		// An unknown usn is ignored. A known device goes through offLine, which also starts a
		// background attempt to find it again.
		final UDProxyDevice device = devices.get(usn);
		if (device == null) return;

		offLine(device);
	}
	
	
	@Override
	public void newDeviceAnnounced(final String uuid, final String nt, final String url, final int maxAge) {
		// The announced uuid is a full USN. It is ignored unless it contains "urn:udi-com:device:"
		// after at least one character.
		final int idx=uuid.indexOf("urn:udi-com:device:");
		
		if (idx<=0) {
			return;
		}
	    
		// Drops the two separator characters before the urn to get the device key. For
		// "uuid:abc::urn:udi-com:device:X:1", idx is 10, so the key is "uuid:abc".
		updateDeviceInfo(uuid.substring(0, idx-2), url, maxAge);
	}

	@Override
	public void newServiceAnnounced(final String usn, final String nt, final String url) {
	}
	
	@Override
	public void serviceRemoved(final String usn, final String nt) {
	}
	
	public void search(final String uuid, final boolean async) {
		// A search already running or a missing client makes the call do nothing. A null uuid is
		// checked only on the asynchronous path.
		if (is_searching || sc ==null) return;
		if (async) {
			new Thread() {
				@Override
				public void run() {
					// The client is checked again inside the thread, because stopActiveThreads may
					// null it between start() and run().
					if (sc == null || uuid == null) return;
					sc.search(uuid);
				}
			}.start();
		} else {
			sc.search(uuid);
		}
	}

	/**
	 * Prints only when the configured subscription debug level is at least the given level, so
	 * level 1 messages show at more settings than level 2 messages.
	 */
	public static void debugSubMsg(final int level, final String str) {
		if (UDDebugLevel.debug_SubscriptionLevel >= level) {
			System.out.println(str);
		}
	}
	
	/**
	 * Prints a timing line: the current time, the device's last-alive time, their difference, its
	 * current max age and the new one. The title is left-aligned in a nine-character field.
	 */
	public static void debugSubTimeout(final int level, final String title, final UDProxyDevice device, final int newMax) {
		if (UDDebugLevel.debug_SubscriptionLevel < level) return;
		
		final long now = Calendar.getInstance().getTimeInMillis();
		String prefix = String.format("[%-9s] ", ( title == null ? "" : title));
		if (device == null) {
			System.out.println(prefix + " [null device] now=" + now + "  newMax=" + newMax);
			return;
		}
		
		final long lastAlive = device.getLastAlive();
		final long maxAge = device.getMaxAge();
		System.out.println(prefix + device.thisId + " [" + device.uuid + "] " + "now=" + now + "  last=" + lastAlive + " diff=" + (now-lastAlive) + "  max=" + maxAge + "  newMax=" + newMax);
	}

	
	/**
	 * Synchronized on the control point, so announcements, search results and listed devices are
	 * handled one at a time. A new uuid is checked against the filters, built, configured,
	 * announced to model listeners, stored and brought online. A known uuid is refreshed. The
	 * updated device is returned, or null when it was refused or failed.
	 */
	private synchronized UDProxyDevice updateDeviceInfo(final String uuid,
			final String deviceDescURLStr,
			final int maxAge) {
		debugSubMsg(2, "DEVICE:  [" + uuid + "] [" +  deviceDescURLStr + "] maxage=" + maxAge);

	  	if (!Thread.holdsLock(this)) {
	  		try {
				this.wait();
			} catch (final Exception e) {
				e.printStackTrace();
				if (!(e instanceof InterruptedException)) {
					debugSubTimeout(1, "UPD-INTR", null, maxAge);
					return null;
				}
			} 
	  	}		

		// Decides between the new device path and the refresh path.
		UDProxyDevice device = devices.get(uuid);
		
		if (device == null) {
			// Keys refused earlier are not rebuilt on each announcement.
			if (other_devices.get(uuid) != null) {
				debugSubTimeout(1, "UPD-NULL", device, maxAge);
				notifyAll();
				return null;
			}

			try {				
				// Building the proxy may throw. The catch below then sees device still null, so
				// only firstDevice and notifyAll are touched.
				device = new UDProxyDevice(uuid, deviceDescURLStr, this);
				debugSubTimeout(2, "UPD-OK2", device, maxAge);
												
				// The device reports a uuid other than the announced key, so error 10000 is shown
				// and the proxy is kept under the announced key in other_devices.
				if (!device.uuid.equals(uuid)) {
					debugSubTimeout(1, "UPD-??-1", device, maxAge);
					Errors.showError(10000, uuid + "/" + device.uuid);
					other_devices.put(uuid, device);
					device = null;
					return null;
				}				
				
				// Applies the device type filter: while one is set, a device with no type or a
				// different type is refused.
				if(deviceType != null && (
						((device.getDevicetype() == null) || !device.getDevicetype().equals(deviceType)))) {                   
					debugSubTimeout(1, "UPD-??-5", device, maxAge);
					other_devices.put(uuid, device);
					device = null;
					notifyAll();
					return null;
				}

				// In single-device mode every device after the first is refused, even one of the
				// right type.
				if(!supportMultipleDevices && firstDevice != null) {
					debugSubTimeout(1, "UPD-??-4", device, maxAge);
					other_devices.put(uuid, device);
					device = null;
					notifyAll();
					return null;
				}
				if (false) {
					debugSubTimeout(1, "??-2", device, maxAge);
					device = null;
					notifyAll();
					return null;
				}
				
				// The first device is recorded before configure. If configure or a listener throws
				// before the device is in devices, the catch below clears it again.
				if(firstDevice == null) {
					firstDevice = device;
				}

				// configure runs before the onNewDevice callbacks and before the device is put in
				// devices. Listeners thus see a configured device that is not yet in the devices
				// table.
				device.configure();

				for (final IModelChangeListener l: modelListeners) {
					l.onNewDevice(device);
				}

				// From here on, announcements for this uuid take the refresh path instead of
				// building a new proxy.
				devices.put(uuid, device);

				// Brings the device online. The second onLine call further down then returns early
				// because of the isOnline guard.
				onLine(device);
				
			} catch (final Exception e) {
				// If the exception came after devices.put, for example from onLine, the device
				// stays registered and the method goes on to the common ending below.
				debugSubTimeout(1, "UPD-??-6", device, maxAge);
				e.printStackTrace();
				// A device that did not reach devices is stopped and dropped, so its next
				// announcement is taken again.
				if (!devices.containsKey(uuid)) {
					if (firstDevice == device)
						firstDevice = null;
					if (device != null)
						device.Stop();
					notifyAll();
					return null;
				}
			}
			
		} else {
			// Refresh path for a device already accepted.
			debugSubTimeout(2, "UPD-OK", device, maxAge);
			String oldURLBase = null;
			try {
				// Both description URLs are normalized before they are compared, so a change in
				// the form of the URL alone does not count as a move. Only firstDevice, with a
				// known old URL that differs from the new one and not accessed remotely, is taken
				// offline. Its description is processed again, and it comes back online only if
				// that succeeds.
				oldURLBase = UDHTTPUtil.normalizeURL(device.getDescriptionURL());
				final String newURLBase = UDHTTPUtil.normalizeURL(deviceDescURLStr);
				if (device == firstDevice && device.getDescriptionURL() != null &&
						!newURLBase.equals(oldURLBase) && !device.isRemotelyAccessed()) {
					offLine(device);
					if (UDProxyDevice.processDescriptionURL(deviceDescURLStr, device)) {
						onLine(device);
					} 
				} 
			} catch (final Exception e) {
				// On failure the device is returned as null, and its max age and last-alive time
				// are not refreshed.
				debugSubTimeout(1, "UPD-??-0", device, maxAge);
				notifyAll();
				return null;
			}
			
			// Once the device is seen again after a reset, the "_3" code is passed to nodesChanged
			// and the resetting flag is cleared.
			if (device.isResetting()) {
				nodesChanged(device, "_3", null, null);
				device.setResetting(false);
			} 
		}
		
		debugSubTimeout(2, "UPD-DONE", device, maxAge);
		// notifyAll wakes any thread waiting on this control point's monitor.
		onLine(device);
		notifyAll();	  	
		
		// Each accepted announcement stores the new max age and marks the device alive now.
		// debugSubTimeout prints these two values.
		device.setMaxAge(maxAge);
		device.setLastAlive("upd");
		return device;
	}

	/**
	 * The search type is used as the device key. Unsuccessful results are ignored.
	 */
	@Override
	public void searchResult(final boolean success, final String searchType,
			final String deviceDescURLStr) {

		if (success) {
			this.updateDeviceInfo(searchType, deviceDescURLStr, 10);
		}
	}

	
	/**
	 * Events that arrive through this overload, which has no context, are dropped. Only the
	 * overload that takes a context dispatches.
	 */
	@Override
	public void deviceStateChanged(final UDProxyDevice device, final String ctl, final String action, final String node, final XMLElement xml, final boolean isGroup) {
		return;
	}
	
	
	@Override
	public void deviceStateChanged(final UDProxyDevice device, final UDIEventProcessor.Info context, final String ctl, String action, final String node, final XMLElement xml, final boolean isGroup) {

		// Raw listeners get every event before any routing and before the return of each branch
		// below.
		UDRawEventListener[] raw;
		synchronized (rawEventListeners) {
			raw = rawEventListeners.toArray(new UDRawEventListener[0]);
		}
		for (final UDRawEventListener l: raw) {
			l.onEvent(ctl, action, node, xml, isGroup);
		}
			
    	if(debug) {
           	System.out.printf("-- node=[%s] ctl=[%s] action=[%s] --\n%s\n--\n", node, ctl, action, xml.toString());
    	}
   	
    	// ctl is matched by exact string, one branch per code. Each handled code returns, so at
    	// most one handler family sees an event.
    	if (ctl.equals("_3")) {    	    
    		nodesChanged(device, action, node, xml);
    		return;
    	} else if (ctl.equals("_4") ) {
    		try {
		    	// A non-numeric action throws here and the catch discards it, so neither the
		    	// notification count nor the listeners are updated. An exception thrown by a
		    	// listener is discarded in the same way.
		    	final int numNotification = Integer.parseInt(action);
		    	device.setNumNotifications(numNotification);
		    	
		    	for (final IModelChangeListener l: modelListeners) {
		    		l.onSystemConfigChanged(device, action, xml);
		    	}
    		} catch (final Exception e) {
    		}
    		return;
	    } else if (ctl.equals("_6")) {
	    	String msg = null;
	    	// msg stays null unless the action is "1". In that case msg is the XML contents and,
	    	// if those do not end in "/x", a suffix is added to action. For example, action "1"
	    	// with contents "abc" reaches listeners as msg "abc" and action "1/x".
	    	if (action.equals("1")) {
	    		msg = xml.getContents();
	    		if (!msg.endsWith("/x")) {
	    			if (action.endsWith("/")) {
	    				action += 'x';
	    			} else {
	    				action += "/x";
	    			}
	    		}
			}
	    	
	    	for (final IModelChangeListener l: modelListeners) {
	    		l.onInternetAccessUpdated(device, msg, action);
	    	}
	        return;
	    } else if (ctl.equals("_2")) {
	        for (final IModelChangeListener l: modelListeners) {
	    	    l.onDeviceSpecific(device, action, node, xml);
	    	}
	        return;
	    } else if (ctl.equals("_1")) {
	        for (final IModelChangeListener l: modelListeners) {
		    	l.onTriggerStatus(device, action, xml);
	    	}
	        return;
	    } else if (ctl.equals("_7")) {
	        for (final IModelChangeListener l: modelListeners) {
		    	l.onProgress(device, action, xml);
	    	}
	        return;
	    } else if (ctl.equals("_20")) {
	        for (final IModelChangeListener l: modelListeners) {
		    	l.onLinkerEvent(device, action, xml);
	    	}
	        return;
	    } else if (ctl.equals("_8")) {
	        // Each listener is handed to the processor separately, so the payload objects built
	        // from the XML are created again for every listener.
	        for (final ISecuritySystemChangeListener l: securitySystemListeners) {
	        	processSecuritySystemEvent(l, action, xml);
	    	}
	        return;
	    } else if (ctl.equals("_10")) {
	        for (final IElectricityListener l: autoDRListeners) {
	        	processAutoDREvent(l, action, xml);
	    	}
	        return;
	    }  else if (ctl.equals("_12")) {
	        for (final IEMeterListener l: eMeterListeners) {
	        	processEMeterEvent(l, action, xml);
	    	}
	        return;
	    }  else if (ctl.equals("_17")) {
	        for (final IGasMeterListener l: gasMeterListeners) {
	        	processGasMeterEvent(l, action, xml);
	    	}
	        return;
	    } 
	    else if (ctl.equals("_9")) {
	        for (final ISystemAlertsListener l: systemAlertsListeners) {
	        	processSystemAlertsEvent(l, action, xml);
	    	}
	        return;
	    }
	    else if (ctl.equals("_11")) {
	        for (final IClimateListener l: climateListeners) {
	        	processClimateEvent(l, action, xml);
	    	}
	        return;
	    } 
	    else if (ctl.equals("_13")) {
	        for (final IEMonitorListener l: electricityListeners) {
	        	processEUtilEvent(l, action, xml);
	    	}
	        return;
	    }
	    else if(ctl.equals("_18")) {
	    	for(final IZigbeeEventListener l: zigbeeListeners) {
	    		processZigbeeEvent(l, action, xml);
	    	}
	    	return;
	    }
	    else if(ctl.equals("_22")) {
	    	for(final IBillingListener l: billingListeners) {
	    		processBillingEvent(l, action, xml);
	    	}
	    	return;
	    }
	        
	    else if(ctl.equals("_23")) {
	    	for(final IPortalStateListener l: portalListeners) {
	    		processPortalEvent(l, action, xml);
	    	}
	    	return;
	    }
	    
	    else {
	     	// The first processor whose isOurEvent accepts the ctl handles the event and the
	     	// method returns. The map lock stays held during processEvent. If no processor accepts
	     	// it, the event falls through to the node state update below.
	     	synchronized (eventProcessors) {
	       		for (final UDIEventProcessor p: eventProcessors.values()) {
	       			if (p.isOurEvent(ctl)) {
	       				p.processEvent(device, context, ctl, action, node, xml);
	       				return;
	       			}
	       		}
	     	}
	    }
    	// Picks the target: a null node address means the device's root group, isGroup looks in
    	// the shared groups table, and otherwise the device's own nodes are searched.
    	UDNode n = null;
    	if (node == null) {
    		n = getRootDeviceGroup(device);
    	} else if (isGroup) {
    		n = groups.get(node);
    	} else {
    	    	n = device.nodes.get(node);
    	}

        // The control may be unknown; c is then null and is passed to listeners as null.
        final UDControl c = device.controls.get(ctl);
    	
		Object newVal = null;
        if (n != null) {
        	// For the "err" control, action "0" clears the node's error state and any other action
        	// sets it. The setter is called only when the state actually changes.
        	if (c != null && (c.name != null && action != null && c.name.equalsIgnoreCase("err"))) {
        		final boolean err = action.equals("0") ?  false : true;
        		if ((err && !n.isInError()) || (!err && n.isInError())) { 
        			n.setIsInError(err);
        		}
        	}

    		// updateState may return a converted value. When it returns null, the raw action
    		// string is reported instead. When the node is not found, newVal stays null, but
    		// listeners are still told.
    		newVal = n.updateState(context, ctl, action);
        	if (newVal == null) {
        		newVal = action;
        	}
        }
		
		for (final IModelChangeListener l: modelListeners) {
			// Listeners that implement UDIModelChangeListenerStd get the overload that also
			// carries the event context.
			if(l instanceof UDIModelChangeListenerStd) {
				((UDIModelChangeListenerStd)l).onModelChanged(device, context, c, newVal, n);
			} else {
				l.onModelChanged(device, c, newVal, n);
			}
		}
	}

	
	/**
	 * Collects the value and unit children of the XML, with the last occurrence of each kept, and
	 * calls the one callback that matches the action. A missing tag gives null. Actions with no
	 * branch, such as 7, 9, 12, 14, 19 to 21, or anything above 51 except 100, are ignored.
	 */
	private void processClimateEvent(final IClimateListener l, final String action, final XMLElement xml) {
		
	    	String value = null;
	    	String unit = null;
	    	
	    	final Vector<XMLElement> children = xml.getChildren();

		    
		    for (final Enumeration<XMLElement> en = children.elements(); en.hasMoreElements(); ) {
		    	
		    	final XMLElement ev = en.nextElement();
		    	if (ev.getTagName().equals("value")) {
		    		value=ev.getContents();
		    	}
		    	else if (ev.getTagName().equals("unit")) {   
		    		unit=ev.getContents();
		    	} 	
		    } 
		
	    	
	    	
	    	//temperature
	    	if (action.equals("0")) {
				// An error report uses neither value nor unit.
				l.onClimateError();
			} else if (action.equals("1")) {
				l.onTemperatureChange(new UDValue(value, unit));
			} else if (action.equals("2")) {
				l.onTemperatureHighChange(new UDValue(value, unit));
			} else if (action.equals("3")) {
				l.onTemperatureLowChange(new UDValue(value, unit));
			} else if (action.equals("4")) {
				l.onFeelsLikeChange(new UDValue(value, unit));
			} else if (action.equals("5")) {
				l.onTemperatureRateChange(new UDValue(value, unit));
			} 
			else if (action.equals("6")) {
				l.onHumidityChange(new UDValue(value, unit));
			} else if (action.equals("8")) {
				l.onPressureChange(new UDValue(value, unit));
			}  else if (action.equals("10")) {
				l.onDewPointChange(new UDValue(value, unit));
			} else if (action.equals("11")) {
				l.onWindSpeedChange(new UDValue(value, unit));
			} else if (action.equals("13")) {
				l.onWindDirectionChange(new UDValue(value, unit));
			}else if (action.equals("15")) {
				l.onGustSpeedChange(new UDValue(value, unit));
			} else if (action.equals("16")) {
				l.onGustDirectionChange(new UDValue(value, unit));
			} else if (action.equals("17")) {
				l.onRainTodayChange(new UDValue(value, unit));
			}
			else if (action.equals("18")) {
				l.onLightChange(new UDValue(value, unit));
			} 
			else if (action.equals("22")) {
				l.onEvaportranspirationChange(new UDValue(value, unit));
			} else if (action.equals("23")) {
				l.onIrrigationRequirementChange(new UDValue(value, unit));
			} else if (action.equals("24")) {
				l.onWaterDeficitChange(new UDValue(value, unit));
			} else if (action.equals("25")) {
				l.onElevationChanged(new UDValue(value, unit));
			} else if (action.equals("26")) {
				// Actions 26 to 29, 38 to 41, 48 to 51 and 100 pass the raw value string without
				// its unit. The others wrap both in a UDValue.
				l.onCoverageChanged(value);
			} else if (action.equals("27")) {
				l.onIntensityChanged(value);
			} else if (action.equals("28")) {
				l.onWeatherConditionChanged(value);
			} else if (action.equals("29")) {
				l.onCloudConditionChanged(value);
			}
			//Forecast
			else if (action.equals("42")) {
				l.onTemperatureAverageChangeToday(new UDValue(value, unit));
			} else if (action.equals("43")) {
				l.onTemperatureHighChangeToday(new UDValue(value, unit));
			} else if (action.equals("44")) {
				l.onTemperatureLowChangeToday(new UDValue(value, unit));
			} else if (action.equals("48")) {
				l.onCoverageChangeToday(value);
			} else if (action.equals("49")) {
				l.onInstensityChangeToday(value);
			} else if (action.equals("50")) {
				l.onWeatherConditionChangeToday(value);
			} else if (action.equals("51")) {
				l.onCloudConditionChangeToday(value);
			} else if (action.equals("45")) {
				l.onHumidtyChangeToday(new UDValue(value, unit));
			} else if (action.equals("46")) {
				l.onRainForecastChangeToday(new UDValue(value, unit));
			} else if (action.equals("47")) {
				l.onSnowForecastChangeToday(new UDValue(value, unit));
			} else if (action.equals("30")) {
				l.onTemperatureAverageChangeTomorrow(new UDValue(value, unit));
			} else if (action.equals("31")) {
				l.onTemperatureHighChangeTomorrow(new UDValue(value, unit));
			} else if (action.equals("32")) {
				l.onTemperatureLowChangeTomorrow(new UDValue(value, unit));
			} else if (action.equals("33")) {
				l.onHumidityChangeTomorrow(new UDValue(value, unit));
			} else if (action.equals("34")) {
				l.onWindSpeedChangeTomorrow(new UDValue(value, unit));
			} else if (action.equals("35")) {
				l.onGustSpeedChangeTomorrow(new UDValue(value, unit));
			} else if (action.equals("36")) {
				l.onRainChangeTomorrow(new UDValue(value, unit));
			} else if (action.equals("37")) {
				l.onSnowChangeTomorrow(new UDValue(value, unit));
			} else if (action.equals("38")) {
				l.onCoverageChangeTomorrow(value);
			} else if (action.equals("39")) {
				l.onInstensityChangeTomorrow(value);
			} else if (action.equals("40")) {
				l.onWeatherConditionChangeTomorrow(value);
			} else if (action.equals("41")) {
				l.onCloudConditionChangeTomorrow(value);
			} 
		
			
			else if (action.equals("100")) {
				l.onLastUpdatedTimestampChange(value);
			}
			
	}
	
	/**
	 * Only action "1" is handled. The XML is turned into a ZigbeeNetwork for each listener.
	 */
	private void processZigbeeEvent(final IZigbeeEventListener l, final String action, final XMLElement xml) {
		if(action.equals("1")) {
			l.onNetworkStatusChanged(new ZigbeeNetwork(xml));
		}
		
	}
	
	
	private void processBillingEvent(final IBillingListener l, final String action, final XMLElement xml) {
		if(action.equals("1")) {
			l.totalCostChanged(new BillingEvent(xml));
		}
	}
	
	
	private void processPortalEvent(final IPortalStateListener l, final String action, final XMLElement xml) {
		if(action.equals("1")) {
			l.onPortalStateChanged(new PortalStatus(xml));
		}
	}

	
	/**
	 * Listeners hear onDeviceOffLine only when the device was online. A background thread is
	 * started on every call, even for a device that was already offline.
	 */
	@Override
	public synchronized void offLine(final UDProxyDevice device) {
		if (device.isOnline) {
			device.offLine();
			for (final IModelChangeListener l: modelListeners) {
				l.onDeviceOffLine(device);
			}
		}
			
			
		new Thread() {
			@Override
			public void run() {
					// The thread runs outside the control point's lock. A locally reached device
					// is searched for again by its uuid, and that search is skipped if another is
					// running. A remotely reached device that is still offline has its description
					// URL fetched again and comes online if that succeeds.
					if (!device.isRemotelyAccessed()) {
					search(device.uuid, true);
				} else if (!device.isOnline) {
					if (UDProxyDevice.processDescriptionURL(device.getDescriptionURL(), device, false)) {
						onLine(device);
					} 
				}
			
				
			}
		}.start();
	}
	
	@Override
	public synchronized void onLine(final UDProxyDevice device) {
		// The guard makes repeated calls harmless, so updateDeviceInfo may call it twice. The loop
		// iterates a copy, so a listener may add or remove model listeners while it is being told.
		if (device.isOnline) return;
		
		device.onLine();
		
		for (final IModelChangeListener l: modelListeners.toArray(new IModelChangeListener[0])) {
			l.onDeviceOnLine(device);
		}
	}
	
	public void addDevice(final UDProxyDevice device) {
		
	}
	
	/**
	 * Affects only devices first seen after the call. Stop resets it to null.
	 */
	public static void setDeviceTypeFilter(final String deviceTypeFilter) {
		UDControlPoint.deviceType = deviceTypeFilter;		
	}


	/**
	 * Finds the port's index and marks it free. A port not in the table is ignored. For example,
	 * 2628 frees index 2, so the next getFreePort returns 2628 if indexes 0 and 1 are in use.
	 */
	public static void setFreePort(final int port) {
		for (int i=0; i<usedEventPorts.length; ++i) {
			if (UPNP_EVENT_PORTS[i] == port) {
				usedEventPorts[i] = false;
				break;
			}
		}
	}
	
	
	public static UDControlPoint getInstance() {
		return cpInstance;
	}

	/**
	 * After this, search returns early until MinimalStart creates a new client.
	 */
	public static void stopActiveThreads() {
		if (sc != null) {
			sc.interrupt();
			sc = null;
		}
	}

	/**
	 * Stops each accepted device and then nulls both device tables. Static helpers that enumerate
	 * devices throw NullPointerException until the next MinimalStart.
	 */
	public static void stopOnlineDevices() {
		if (devices == null)
			return;

		for (final Enumeration<UDProxyDevice> en = devices.elements(); en.hasMoreElements(); ) {
			final UDProxyDevice device = en.nextElement();
			device.Stop();
		}

		if (devices != null) {
			devices.clear();
		}
		devices = null;

		if (other_devices != null) {
			other_devices.clear();
		}
		other_devices = null;
 	}

	public static void Stop() {
		// SSL cleanup is decided first, while firstDevice is still set. Devices are stopped before
		// the SSDP client.
		if (firstDevice != null && firstDevice.isUsingSSL()) {
			UDHTTPSRequest.cleanUp();
		}
		stopOnlineDevices();
		stopActiveThreads();
		
		if (groups != null) {
			groups.clear();
		}

		if (folders != null) {
			folders.clear();
		}

		if(modelListeners != null) {
			modelListeners.clear();
		}
		
		if(securitySystemListeners != null) {
			securitySystemListeners.clear();
		}
		
		if(autoDRListeners != null) {
			autoDRListeners.clear();
		}
		
		if(eMeterListeners != null) {
			eMeterListeners.clear();
		}
		
		if(systemAlertsListeners != null) {
			systemAlertsListeners.clear();
		}
		
		if(climateListeners != null) {
			climateListeners.clear();
		}
		
		if(electricityListeners != null) {
			electricityListeners.clear();
		}
		if(zigbeeListeners != null) {
			zigbeeListeners.clear();
		}

			
		// Resetting these means the next start has no type filter, no first device and
		// single-device mode.
		firstDevice = null;
		deviceType = null;
		cpInstance = null;
		groups = null;
		supportMultipleDevices = false;

		modelListeners = null;
		securitySystemListeners = null;
		autoDRListeners = null;
		eMeterListeners = null;
		systemAlertsListeners = null;
		climateListeners = null;
		electricityListeners = null;
		zigbeeListeners = null;

		// Asks the JVM to collect the released tables and listeners; the JVM may ignore the
		// request.
		System.gc();
		
		return;
	}

	/**
	 * Full start: the singleton and its tables, then the SSDP client service.
	 */
	public static void Start() {
		MinimalStart();
		StartServices();
	}

	public static void MinimalStart() {
		// A running control point is stopped first, so its devices are stopped and its listeners
		// are dropped before the static tables are replaced.
		if (cpInstance != null ) Stop();
		cpInstance = new UDControlPoint();
        // The client is created here but not started. StartServices starts it.
        sc = new SSDPClient();
	}

	/**
	 * Does nothing before MinimalStart. On macOS the client is registered as a listener but not
	 * started.
	 */
	public static void StartServices() {
		if (cpInstance ==null) return;	
		
		if (!Constants.isMac()) {
			sc.start();
		}
		sc.registerSSDPListener(cpInstance);
	}

	/**
	 * Hands out the lowest free port and marks it used. When all ten are taken it returns -1. For
	 * example, two calls on a fresh table return 2626 and then 2627.
	 */
	public static int getFreePort() {
		for(int i=0;i<usedEventPorts.length;i++) {
			if(usedEventPorts[i] == false) {
				usedEventPorts[i] = true;
				return UPNP_EVENT_PORTS[i];
			}
		}
		return -1;
	}

	/**
	 * ORs one flag per problem found. For example, one offline device and one online but
	 * unauthenticated device give 0x02 | 0x04 = 0x06. Authentication is checked only for online
	 * devices.
	 */
	public static char getAllDevicesStatus() {
		char status = ALL_DEVICES_ON_LINE_AND_AUTHENTICATED;
		
		for(final Enumeration<UDProxyDevice> e = devices.elements(); e.hasMoreElements(); ) {
			final UDProxyDevice dev = e.nextElement();
			if(!dev.isOnline) { 
				status |= SOME_DEVICES_OFF_LINE;
			} else if(!dev.isAuthenticated) {
				status |= SOME_DEVICES_UNAUTHENTICATED;
			}
		}
		return status;
	}

	/**
	 * Takes a random int below 1000000, reduces it mod 65536 to a value from 0 to 65535, and uses
	 * its decimal string. A new value is drawn until it is not a key in groups; folders use the
	 * same generator, but only group keys are checked.
	 */
	private static String getUniqueGroupID() {
		String newAdd = Integer.toString((int)(Math.random()*1000000) %65536);
		while (groups.containsKey(newAdd)) {
			newAdd = Integer.toString((int)(Math.random()*1000000) %65536);
		}
		
		return newAdd;
	}

	/**
	 * Sends the request to devices and does not change the groups table itself. If no group has
	 * this name, every device is asked to create one at the given address. If one exists, only
	 * devices not yet in it are asked, and the existing group's address is used instead of the
	 * given one.
	 */
	public static void addGroup(final String name, final String address, final char flags) {
		UDGroup group = null;
		for(final Enumeration<UDGroup> e = groups.elements(); e.hasMoreElements(); ) {
			final UDGroup g = e.nextElement();
			// The name match is case-sensitive, and the first match in enumeration order wins.
			if(g.name.equals(name)) {
				group = g;
				break;
			}
		}

		for(final Enumeration<UDProxyDevice> e = devices.elements(); e.hasMoreElements(); ) {

			final UDProxyDevice dev = e.nextElement();
			if(group == null){
				dev.addGroup(address,name, flags);
			} else if(!group.deviceNodes.containsKey(dev)){
				dev.addGroup(group.address, name, flags);
			}
		}
	}
	
	/**
	 * Generates a random address for the new group.
	 */
	public static void addGroup(String name, char flags) {
        addGroup(name, getUniqueGroupID(), flags);
    }

	/**
	 * Every device is asked to create the folder under one freshly generated address.
	 */
	public static void addFolder(final String name) {
		
		final String newAdd = getUniqueGroupID();

		for(final Enumeration<UDProxyDevice> e = devices.elements(); e.hasMoreElements(); ) {

			final UDProxyDevice dev = e.nextElement();
			dev.addFolder(newAdd, name);
		}
	}
	/**
	 * Merges a group reported by a device. The sender is first added to g. If the address is new,
	 * g itself is stored. If it is already known, only the sender's nodes from g are merged into
	 * the stored group. Calls after Stop, a null group or a null address are ignored.
	 */
	static protected void addGroup(final UDGroup g, final Object sender) {
		if(groups == null) {
			return;
		}
		
		if(g == null || g.address == null)
			return;
		
		g.addDevice(sender);		
		
		//If we do not have the group, fill it in 
		final UDGroup group = groups.get(g.address);
		if(group == null) {
			groups.put(g.address, g);
		} else {
			group.addNodes(g.deviceNodes.get(sender), sender);
		}
	}

	static protected void addFolder(final UDFolder f, final Object sender) {
		if(folders == null) {
			return;
		}

		// The first folder stored under an address is kept, and later reports of the same address
		// are ignored. The sender plays no part.
		final UDFolder folder = folders.get(f.address);
		if(folder == null) {
			folders.put(f.address, f);
		} 
	}

	/**
	 * Only devices that have nodes in the group are asked to remove it. The groups table is not
	 * changed here.
	 */
	public static void removeGroup(final String node) {
		final UDGroup group = groups.get(node);
		if(group == null)
			return;
		
		for(final Enumeration<UDProxyDevice> e = devices.elements(); e.hasMoreElements(); ) {
			
			final UDProxyDevice dev = e.nextElement();
			if(!group.deviceNodes.containsKey(dev)) continue;
							
			dev.removeGroup(node);
		}
	}
	
	/**
	 * Every device is asked, whether or not it holds the folder.
	 */
	public static void removeFolder(final String node) {
		final UDFolder folder = folders.get(node);
		if(folder == null)
			return;

		for(final Enumeration<UDProxyDevice> e = devices.elements(); e.hasMoreElements(); ) {
			final UDProxyDevice dev = e.nextElement();
			dev.removeFolder(node);
		}
	}
	/**
	 * Only devices that have nodes in the group are asked. The stored name is not changed here;
	 * groupRenamed does that.
	 */
	public static void renameGroup(final String node, final String newName) {
		final UDGroup group = groups.get(node);
		if(group == null)
			return;
		
		for(final Enumeration<UDProxyDevice> e = devices.elements(); e.hasMoreElements(); ) {
			
			final UDProxyDevice dev = e.nextElement();
			if(!group.deviceNodes.containsKey(dev)) continue;

			dev.renameGroup(group.address, newName);
		}
	}
	
	/**
	 * Locked on the groups table so that the check and the insert happen together. It returns
	 * false when the address is already known; the "GD" branch then skips onNewGroup and drops the
	 * new object.
	 */
	private static boolean groupAdded(final UDGroup g, final UDProxyDevice device) {
	  	synchronized(groups) {
	  		final UDGroup group = groups.get(g.address);
	  		if(group != null) 
	  			return false;
	    	
	  		groups.put(g.address, g);
	  		g.addDevice(device);
	    }

	    return true;
	 }

	 /**
	  * The group stays in the table as long as some device still belongs to it, and is removed
	  * with its last device.
	  */
	 private static void groupRemoved(final String address, final UDProxyDevice device) {
	  	final UDGroup g = groups.get(address);
	  	if(g == null) {
	  		return;
	  	}
	  	g.removeDevice(device);
	    if(g.hasNoDevices()) {
	    	groups.remove(address);
	    }
	 }
	    
	 /**
	  * Renames the stored group. When it is the root node group, the device's friendly name
	  * follows the new name. It returns null for an unknown address, and the "GN" branch then
	  * tells no one.
	  */
	 private static UDGroup groupRenamed(final String address, final String name, final UDProxyDevice device) {
	  	final UDGroup g = groups.get(address);
	  	if(g == null) {
	  		return null;
	  	}
	  	g.name = name;
	  	if(g.isRootNode()) {
	 			device.setFriendlyName(g.name);
	  	}
	  	   
	    return g;
	 }

	 /**
	  * An unknown group address is ignored.
	  */
	 private static void nodeRemovedFromGroup(final String address, final String groupAddress, final UDProxyDevice device) {
	 	final UDGroup g = groups.get(groupAddress);
	 	if(g == null) {
	 		return;
	 	}
	 	    
	    g.removeNode(address, device);
	 }

	 /**
	  * Removes the node, for this device only, from every group, whether or not it was a member.
	  */
	 private static void nodeRemovedFromAllGroups(final String address, final UDProxyDevice device) {
	   
	    for(final Enumeration<UDGroup> e = groups.elements(); e.hasMoreElements();) {
	 		final UDGroup g = e.nextElement();
	 		g.removeNode(address, device);
	    }
	 }

	/**
	 * Returns the first group whose master is the node. Hashtable enumeration order is not
	 * defined, so when several groups match, which one is returned is not fixed.
	 */
	public static UDGroup getGroupWhereNodeIsMaster(final String node, final UDProxyDevice device) {
		for(final Enumeration<UDGroup> e = groups.elements(); e.hasMoreElements();) {
			final UDGroup g = e.nextElement();
			if(g.isNodeMaster(node,device))
				return g;
		}
		
		return null;
	}

	 /**
	  * Always returns a new list, empty when the node belongs to no group.
	  */
	 public static ArrayList<UDGroup> getNodeGroups(final String node, final UDProxyDevice device) {
		final ArrayList<UDGroup> list = new ArrayList<UDGroup> ();
		for(final Enumeration<UDGroup> e = groups.elements(); e.hasMoreElements();) {
			final UDGroup g = e.nextElement();
			if(g.isMemberOf(node,device))
				list.add(g);
		}
		    
		return list;
	 }

	  /**
	   * Looks up the group keyed by the device's uuid without its prefix.
	   */
	  private static UDGroup getRootDeviceGroup(final UDProxyDevice dev) {
			return groups.get(getRootDeviceGroupAddress(dev));
	  }

		public static String getRootDeviceGroupAddress(final UDProxyDevice dev) {
			// Removes the five-character "uuid:" prefix, so "uuid:abc" gives "abc". The prefix is
			// not checked, only its length is skipped.
			return dev.uuid.substring("uuid:".length());
		}
		
		//---------------------------- SYSTEM EVENT PROCESSORS --------------------------------
		private void nodesChanged(final UDProxyDevice device, String action, final String node, final XMLElement xml) {
			// Any exception from a malformed or unexpected event is discarded here, so the event
			// is dropped without notice and nothing reaches the caller.
			try {
				nodesChangedEx(device, action, node, xml);
			} catch (final Exception e) {
			
			}
				
		}
		
 		@SuppressWarnings("unchecked")
		private void nodesChangedEx(final UDProxyDevice device, String action, final String node, final XMLElement xml) {
	
			String actionCode=action.substring(0, UPDATE_EVENT_ACTION_LENGTH);
			UDNode n=null;
	    		//Check if this a WIP message
	    		boolean isWIP = actionCode.equals("WH");
	    		boolean isWD = actionCode.equals("WD");
		
			// "WD" and "WH" read a status child that must come first. Status 0 means false and any
			// other number means true. "WD" always notifies the writing state, while "WH" notifies
			// only when the pending-writes flag changes.
			if (isWIP || isWD) {
				n = device.getNode(node);
				if (n == null)
					return;
				int status = 0;
				try {
					final XMLElement e = (XMLElement)xml.getChildren().elementAt(0);
					if (!e.getTagName().equalsIgnoreCase("status"))
						return;
	
					status = Integer.parseInt(e.getContents());
					
					if (isWD) { // Writing to device
						final boolean writing = (status == 0 ? false : true);
						n.setIsWritingToDevice(writing);
						for (final IModelChangeListener listener : modelListeners) {						
							listener.onNodeIsWritingToDevice(device, n, writing);
						}
					} else {
						boolean hasPending = n.getHasPendingDeviceWrites();
						if (hasPending != (status == 0 ? false : true)) {
							hasPending = (status == 0 ? false : true);
							n.setHasPendingDeviceWrites(hasPending);
							for (final IModelChangeListener listener : modelListeners) {						
								listener.onNodeHasPendingDeviceWrites(device, n, hasPending);
							}
						}
					}
					
				} catch (Exception e) {
					return;
				}
				return;
			} else if (actionCode.equals("NE")) {
				// The node's error flag is set when the node exists, but listeners are told even
				// when it is missing, and then receive null.
				final UDNode nn = device.getPrimaryNode(node);
				if (nn != null) {
					nn.setIsInError(true);
				}
				
				for (final IModelChangeListener l: modelListeners) {
					l.onNodeError(device, nn);
				}
				return;
			}  else if (actionCode.equals("CE")) {
				final UDNode nn = device.getPrimaryNode(node);
				if (nn != null) {
					nn.setIsInError(false);
				}
				
				for (final IModelChangeListener l: modelListeners) {
					l.onNodeErrorCleared(device, nn);
				} 
				return;
			} else if (actionCode.equals("SN") || actionCode.equals("SC")) { //SC All scene changes
			    // "SN" marks the start of discovery and "SC" its end. A family child that is
			    // present and not "0" makes the event ignored. Otherwise the device's discovery
			    // flag is set and listeners are told.
			    boolean isDiscovering = actionCode.equals("SN");
			    String family= null;
			    if (xml != null) {
			    	Vector<XMLElement> v =  xml.getChildren();			    	
			    	for (XMLElement e : v) {
			    		if (e.getTagName().equalsIgnoreCase("style")) {
			    			UDUtil.parseInteger(e.getContents(), null);
			    		} else if (e.getTagName().equalsIgnoreCase("family")) {
			    			family = e.getContents();
			    		}
			    	}
			    }
			    
				if (family == null || family.equals("0")) {
					//not scene changes
					device.setDeviceInDiscovery(isDiscovering);
					for (final IModelChangeListener l: modelListeners) {
						if (isDiscovering) {
							l.onDiscoveringNodes(device);
						} else {
							l.onNodeDiscoveryStopped(device);
						}
					}
				} 
				return;
			} else if (actionCode.equals("WR")) {
				for (final IModelChangeListener l: modelListeners) {
					l.onNetworkRenamed(device, node);
				}
			} else if (actionCode.equals("NI")) {
				if (debug) {
					System.out.println("\n **** NodeDefChanged: " + node + "\n");
				}
				// Only the address is forwarded; the node is not looked up.
				for (final IModelChangeListener l: modelListeners) {
					l.onNodeSupportedTypeInfoChanged(device, node);
				}
			} else if (actionCode.equals("LU")) {
				if (debug) {
					System.out.println("\n **** LinkUpdate: " + node + "\n");
				}
				
				XMLElement link = null;
				String linkGroup = null;
				String linkFlags = null;
				String linkNodeAddr = null;
				
				try {
					// The first child carries the group, ctl and rsp attributes. If any of them is
					// missing, or the XML has no child, no listener is told.
					link = (XMLElement)xml.getChildren().elementAt(0);
					linkGroup = link.getProperty("group"); 
					linkFlags = link.getProperty("ctl"); 
					linkNodeAddr = link.getProperty("rsp");
					if(linkGroup == null || linkFlags == null || linkNodeAddr == null) 
						return;
						
					for (final IModelChangeListener l: modelListeners) {
						l.onNodeLinkUpdated(device, linkGroup, linkFlags, linkNodeAddr);
					}
				} catch(final Exception e) {
					return;
				}
			
				return;
			}  else if (actionCode.equals("ND")) {
				XMLElement e = null;
				XMLElement nodeElement = null;
				String newNodeName = null;
				String newNodeType = null;
			    
		 		// A new node arrives in one of two forms: a complete node or group element, or a
		 		// nodeName element followed by a nodeType element. Anything else ends processing.
		 		try {
		 			e = (XMLElement)xml.getChildren().elementAt(0);
		 			if(e.getTagName().equals("node") || e.getTagName().equals("group")) {
		 				//new node, continue processing
		 				nodeElement = e;
		 			} else if(e.getTagName().equals("nodeName")) {
		 				newNodeName = e.getContents();
		  
		 				e = (XMLElement)xml.getChildren().elementAt(1);
		  
		  			if(!e.getTagName().equals("nodeType")) {
		  				//not new node... something's wrong
		  				return;
		  			}
					newNodeType = e.getContents();
		 			} else {
		 				return;
		 			}
		 		} catch(final Exception ee) {
		 			return;
		 		}
		    
				// A new node is accepted only while the device's root group exists, because the
				// node is added to that group.
				final UDGroup group = groups.get(getRootDeviceGroupAddress(device));
				if(group == null) return;

		  		n = null;
		
		 		if(nodeElement != null) { 
		 			n = new UDNode(nodeElement, device);
		 			try {
		 				final String flag =  nodeElement.getProperty("flag");
		 				if (n != null && flag != null) {
		 					// The flag attribute is parsed as a decimal number and narrowed to a
		 					// char. A parse error leaves the flag unset and the node is still
		 					// added.
		 					n.setNodeFlag((char)Integer.parseInt(flag), this);
		 				}
		 			} catch (final Exception ex){}
		 		} else {
		 			n = new UDNode(node, newNodeName);
		 			n.setType(newNodeType);
		 		}
		
		 		// The node is stored under its own address and added to the root group under the
		 		// event's address, and listeners are told only after both.
		 		synchronized(device.nodes) {
		 			device.nodes.put(n.address, n);
		 		}
			    		    
		 		group.addNode(node, device);
		
		 		for (final IModelChangeListener l: modelListeners) {
		 			l.onNewNode(device, n);
		 		}

				return;
			} else if (actionCode.equals("GD")) {
				XMLElement e = null;
		 		try {
		 			// The first child must be a group or node element; otherwise, or when there is
		 			// no child, the event is dropped.
		 			e = (XMLElement)xml.getChildren().elementAt(0);
		 			if(!e.getTagName().equals("group") && !e.getTagName().equals("node")) {
		 				return;
		 			}
		 		} catch(final Exception ee) {
		 			return;
		 		}
		    
				final UDGroup group = groups.get(getRootDeviceGroupAddress(device));
				if(group == null) return;
		  		
		 		final UDGroup g  = new UDGroup(e, device);
		 		try {
		 			final String flag =  e.getProperty("flag");
		 			if (flag != null) {
		 				g.setNodeFlag((char)Integer.parseInt(flag), this);
		 			}
		 		} catch (final Exception ex){}
		 		
		 		// Listeners are told only when the address was new.
		 		if(groupAdded(g, device)) {
		 			for (final IModelChangeListener l: modelListeners) {
		 				l.onNewGroup(device, g);
		 			}
		 		}
	
				return;
			} else if (actionCode.equals("GN")) {
				XMLElement e = null;
				String newNodeName = null;
				    
		 		try {
		 			e = (XMLElement)xml.getChildren().elementAt(0);
		 			if(e.getTagName().equals("newName")) {
		 				//group renamed, continue processing
		 				newNodeName = e.getContents();
		 			} else {
		 				return;
		 			}
		 		} catch(final Exception ee) {
		 			return;
		 		}
		    
		 		// The new name comes from a newName child that must come first.
		 		UDGroup group  = groupRenamed(node, newNodeName, device);
		    
		 		if(group != null) {
		 			for (final IModelChangeListener l: modelListeners) {
		 				l.onGroupRenamed(device, group);
		 			}
		 		}
				return;
			} else if (actionCode.equals("GR")) {
				// Listeners are told before the device is removed from the group, so they can
				// still look the group up.
				for (final IModelChangeListener l: modelListeners) {
					l.onGroupRemoved(device, node);
				}
		
				groupRemoved(node, device);
				return;
			} else if(actionCode.equals("RG")) {
				XMLElement e = null;
				String removedNode = null;
				    
		 		try {
		 			e = (XMLElement)xml.getChildren().elementAt(0);
		 			if(e.getTagName().equals("removedNode")) {
		 				removedNode = e.getContents();
		 			} else {
		 				return;
		 			}
		 		} catch(final Exception ee) {
		 			return;
		 		}
		    
				// The event's node is the group address and the removedNode child is the member.
				// Listeners are told after the removal; a missing node or group reaches them as
				// null.
				nodeRemovedFromGroup(removedNode, node, device);
							    
				for (final IModelChangeListener l: modelListeners) {
					l.onNodeRemovedFromGroup(device, device.nodes.get(removedNode), groups.get(node));
				}

				return;
			} else if(actionCode.equals("CL")) {
				String nodeAddress = null;
			    String linkType = null;
			    
		        try {
		        	// Scans every child for the master node and the link type, in any order.
		        	for(final Enumeration<XMLElement> e = xml.getChildren().elements(); e.hasMoreElements();) {
		        		final XMLElement el = e.nextElement();
		           		if(el.getTagName().equals("node")) { //link's master node
		           			nodeAddress = el.getContents();
		        		} else if(el.getTagName().equals("linkType")) {
		        			linkType = el.getContents();
		        		}
		        	}
		        	if(node == null || linkType == null) return;
		        	
		        	final UDGroup group = groups.get(node);
		        	if(group == null) return;
		        	
		        	// When setRole reports no change, no one is told. Otherwise the link type is
		        	// parsed as a decimal number and narrowed to a char for listeners; a parse
		        	// failure is caught and skips the remaining listeners.
		        	if(!group.setRole(nodeAddress,linkType, device)) {
		        		return;
		        	}
					for (final IModelChangeListener l: modelListeners) {
						l.onNodeToGroupRoleChanged(device, device.nodes.get(nodeAddress), group, (char)Integer.parseInt(linkType));
					}
		        } catch(final Exception e) {}			
				
				return;
		    } else if (actionCode.equals("MV")) {
				XMLElement e = null;
				String movedNode = null;
				String linkType = null;
			    
		 		try {
		 			// Expects movedNode as the first child and linkType as the second.
		 			e = (XMLElement)xml.getChildren().elementAt(0);
		 			if(e.getTagName().equals("movedNode")) {
		 				movedNode = e.getContents();
		 			} else {
		 				return;
		 			}
		 			e = (XMLElement)xml.getChildren().elementAt(1);
		 			if(e.getTagName().equals("linkType")) {
		 				linkType = e.getContents();
		 			} else {
		 				return;
		 			}		  
		 		} catch(final Exception ee) {
		 			return;
		 		}
	
		 		n = device.nodes.get(movedNode);
		 		if(n == null) return;
	 			// Only when the target group is known is the node added, its link type stored as a
	 			// string, and listeners told with the role the group reports.
	 			UDGroup group = groups.get(node);
		 		if(group != null) {
		 			group.addNode(movedNode, device);
		 			if(linkType != null) {
		 				group.groupNodeFlags.put(n.address, linkType);
		 			}
					for (final IModelChangeListener l: modelListeners) {
					l.onNodeMoved(device, n, group, (char)group.getRole(n.address,device));
					}
				} 				

				return;
		    } else if (actionCode.equals("RV")) {
				XMLElement e = null;
				XMLElement nodeElement = null;
				String newNodeName = null;
				String newNodeType = null;
			    
		 		try {
		 			// Accepts the same two forms as "ND", but only the complete element form leads
		 			// to a revision, since a null nodeElement returns below.
		 			e = (XMLElement)xml.getChildren().elementAt(0);
		 			if(e.getTagName().equals("node") || e.getTagName().equals("group")) {
		 				//revised node, continue processing
		 				nodeElement = e;
		 			} else if(e.getTagName().equals("nodeName")) {
		 				newNodeName = e.getContents();
		
		 				e = (XMLElement)xml.getChildren().elementAt(1);
		  
			  			if(!e.getTagName().equals("nodeType")) {
			  			//not new node... something's wrong
			  				return;
			  			}
				  		newNodeType = e.getContents();
					} else {
		 				return;
		 			}
		 		} catch(final Exception ee) {
		 			return;
		 		}
			  
				UDGroup group = groups.get(getRootDeviceGroupAddress(device));
				if(group == null) return;
	
				// The address is looked up first in the device's nodes and then in the groups
				// table, so both nodes and groups can be revised.
				n = device.nodes.get(node);
				if(n == null) {
					n = groups.get(node);
				}
				if(n == null || nodeElement == null) {
					return;
				}
				
				try {
					final String flag =  nodeElement.getProperty("flag");
					if (flag != null) {
						n.setNodeFlag((char)Integer.parseInt(flag), this);
					}
				} catch (final Exception ex){}
			    
				// The flag is applied before the revision, and listeners are told after it.
				n.revise(nodeElement, device);
		
				for (final IModelChangeListener l: modelListeners) {
					l.onNodeRevised(device, n);
				}
	
				return;
		    } else if (actionCode.equals("EN")) {
				XMLElement e = null;
				String status = null;
				boolean enabledStatus = false;
			    
				try {
				    // "true" in any letter case enables the node; any other contents disable it.
				    e = (XMLElement)xml.getChildren().elementAt(0);
				    if(e.getTagName().equals("enabled")) {
				    	status = e.getContents();
				    	enabledStatus = status.equalsIgnoreCase("true");
					} else {
					    return;
					}
				} catch(final Exception ee) {
					return;
				}
	
				n = device.nodes.get(node);
				if(n == null) {
					return;
				}
	
				n.isEnabled = enabledStatus;
				for (final IModelChangeListener l: modelListeners) {
					l.onNodeEnabled(device, n, enabledStatus);
				}

				return;
		    } else if (actionCode.equals("DP")) {
				if (defaultPropertyFactory == null) {
					return;
				}
				
				// A new parser is built for each event. Its results reach model listeners through
				// nodeDevicePropertiesProcessor.
				UDNodeDevicePropertiesParser parser = new UDNodeDevicePropertiesParser(defaultPropertyFactory,nodeDevicePropertiesProcessor);
				parser.setDevice(device);
				parser.setNode(node);
				parser.resetProperties(false);
				parser.parse(xml);
	
				return;
			} else if (actionCode.equals("DI")) {
				if (debug) {
					System.out.println("id chg[" + xml + "]");
				}
				
				XMLElement e = null;
				String formattedDevId = null;
			    
				try {
				    // Expects a fmtDevId child first. The node must be in the device's own table.
				    e = (XMLElement)xml.getChildren().elementAt(0);
				    if(e.getTagName().equals("fmtDevId")) {
				    	formattedDevId = e.getContents();
					} else {
					    return;
					}
				} catch(final Exception ee) {
					return;
				}
	
				n = device.nodes.get(node);
				if(n == null) {
					return;
				}
	
		  		n.setFormattedDeviceId(formattedDevId);
				for (final IModelChangeListener l: modelListeners) {
					l.onNodeDeviceIdChanged(device, n);
				}
				return;
	
			} else if (actionCode.equals("NN")) {
				XMLElement e = null;
				String newNodeName = null;
			    
			    try {
			    	// Only nodes in the device's own table are renamed; groups and folders are
			    	// handled by "GN" and "FN".
			    	e = (XMLElement)xml.getChildren().elementAt(0);
			    	if(e.getTagName().equals("newName")) {
			    		newNodeName = e.getContents();
					} else {
					    return;
					}
				} catch(final Exception ee) {
					return;
				}
	
				n = device.nodes.get(node);
				if(n == null) {
					return;
				}
	
				n.name = newNodeName;
				for (final IModelChangeListener l: modelListeners) {
					l.onNodeRenamed(device, n);
				}
				return;
		    } else if(actionCode.equals("NR")) {
				// The node is removed from every group and listeners are told before it leaves the
				// node table, so they can still look it up.
				nodeRemovedFromAllGroups(node, device);
				for (final IModelChangeListener l: modelListeners) {
					l.onNodeRemoved(device, node);
				}
				    
				device.nodes.remove(node);
				return;
		    }  else if(actionCode.equals("FD")) {
				// Nothing here is caught: an event without children throws, and nodesChanged
				// discards it. A folder with a known address replaces the stored one.
				final XMLElement e = (XMLElement)xml.getChildren().elementAt(0);
			    
			    		final UDFolder f = new UDFolder(e, device);
					folders.put(f.address, f);
			    
					for (final IModelChangeListener l: modelListeners) {
					    	l.onNewFolder(device, f);
					}
					return;
		    } else if (actionCode.equals("FN")) {
				XMLElement e = null;
				String newNodeName = null;
			    
			    try {
					    e = (XMLElement)xml.getChildren().elementAt(0);
					    if(e.getTagName().equals("newName")) {
							newNodeName = e.getContents();
					} else {
							return;
					}
				} catch(final Exception ee) {
					return;
				}
	
				// An unknown folder address is ignored without notifying anyone.
				final UDFolder f = folders.get(node);
			   	if(f != null) {
					f.name = newNodeName;
					for (final IModelChangeListener l: modelListeners) {
					l.onFolderRenamed(device, f);
					}
				}
				return;
	
			} else if (actionCode.equals("FR")) {
				// Listeners are told before the folder leaves the table.
				for (final IModelChangeListener l: modelListeners) {
					l.onFolderRemoved(device, node);
				}
				
				folders.remove(node);
				return;
		    } else if (actionCode.equals("PC")) {
		    	String nodeAddress = null;
		    	String nodeType = null;
		    	String parentAddress = null;
		    	String parentType = null;
			    
		         try {
		        	 // Scans every child for the node, its type, its parent and the parent's type,
		        	 // in any order.
		        	 for(final Enumeration<XMLElement> e = xml.getChildren().elements(); e.hasMoreElements();) {
		        		 final XMLElement el = e.nextElement();
		           		if(el.getTagName().equals("node")) { //link's master node
		           			nodeAddress = el.getContents();
		        		} else if(el.getTagName().equals("nodeType")) {
		        			nodeType = el.getContents();
		        		} else if(el.getTagName().equals("parent")) {
		        			parentAddress = el.getContents();
		        		} else if(el.getTagName().equals("parentType")) {
		        			parentType = el.getContents();
		        		}
		        	 }
		        	 
		        	 if(nodeAddress == null || nodeType == null)  {
			        	return;
		        	 }
		        	 
		        	 // type codes: 1 = node, 2 = group, 3 = folder
		        	 int ntype = Integer.parseInt(nodeType);
		        	 // Any other node type leaves unode null, and the event is dropped.
		        	 UDNode unode = null;

		        	 if(ntype == 1) {
		        		 unode = device.nodes.get(nodeAddress);
		        	 }
		        	 else if(ntype == 2) {
		        		 unode = groups.get(nodeAddress);
		        	 }
		        	 else if(ntype == 3) {
		        		 unode = folders.get(nodeAddress);
		        	 }
		        	 
		        	 if(unode == null){
		        		 return;
		        	 }
		        	 
		        	 UDNode upnode = null;
		        	 // A missing parentType fails to parse and the catch drops the event. A type
		        	 // outside 1 to 3, or an unknown parent address, leaves upnode null, and the
		        	 // parent is then cleared. For example, parentType "2" with parent "G1" looks
		        	 // up G1 in groups.
		        	 int pType = Integer.parseInt(parentType);
		        	 if(pType == 1) {
		        		 upnode = device.nodes.get(parentAddress);
		        	 }
		        	 else if(pType == 2) {
		        		 upnode = groups.get(parentAddress);
		        	 }
		        	 else if(pType == 3) {
		        		 upnode = folders.get(parentAddress);
		        	 }
		        	 
		             // Listeners are told before the parent fields change, so during the callback
		             // unode.parent still holds the old parent.
		             for (final IModelChangeListener l: modelListeners) {
		        		 l.onNodeParentChanged(device, unode, upnode);
		             }
		             
		             if(upnode == null) {
		            	 unode.parent = null;
		            	 unode.parentType = 0;
		             }
		             else {
		            	 unode.parent = upnode.address;
		            	 unode.parentType = pType;
		             }		              
		        } catch(final Exception e) {
		        	return;
		        }			
		        return;
		      }
			else if(actionCode.equals("PI")) {
				// The node is refreshed from the event XML and then listeners are told. An unknown
				// node ends processing.
				n = device.getNode(node);
				if(n == null) {
					return;
				}

				n.refresh(device, xml);
				for (final IModelChangeListener listener : modelListeners) {
		        	listener.onNodePowerInfoChanged(device, n);
		        }
				
			}
		}
	
	@Override
	public void systemStatus(final UDProxyDevice device, final String action) {
		// Forwards the raw status action to every model listener without interpreting it.
		for (final IModelChangeListener l: modelListeners) {
			l.onSystemStatus(device, action);
		}
	}
	
	/* -------------------------------- SECURITY SYSTEM PROCESSORS --------------------------------- */
	private static void processSecuritySystemEvent(final ISecuritySystemChangeListener l, final String action, final XMLElement xml) {
		// Connection events carry no XML, arming events pass it on, and unknown actions are
		// ignored.
		if (action.equals("0")) {
			l.onSecuritySystemDisconnected();
		} else if (action.equals("1")) {
			l.onSecuritySystemConnected();
		} else if (action.equals("DA")) {
			l.onSecuritySystemDisarmed(xml);
		} else if (action.equals("AW")) {
			l.onSecuritySystemArmedAway(xml);
		} else if (action.equals("AS")) {
			l.onSecuritySystemArmedStay(xml);
		} else if (action.equals("ASI")) {
			l.onSecuritySystemArmedStayInstant(xml);
		} else if (action.equals("AN")) {
			l.onSecuritySystemArmedNight(xml);
		} else if (action.equals("ANI")) {
			l.onSecuritySystemArmedNightInstant(xml);
		} else if (action.equals("AV")) {
			l.onSecuritySystemArmedVacation(xml);
		}
	}

	
	private static void processEUtilEvent(final IEMonitorListener l, final String action, final XMLElement xml) {
		// An event without XML is ignored. Action "7" passes the raw contents on; every other
		// action is read as channel data.
		if (xml == null) return; 
		final Vector<XMLElement> children = xml.getChildren();
		
		if (action.equals("7")) {
			String raw = xml.getContents();
			l.onElectricityRawPacketChange(raw);
			return;
		}
		//<numChannels>4</numChannels>
		//<channel num="1" sampling="0">
 		//<power unit="w">0</power>
   		//<total unit="w">0</total>
   		//<voltage unit="v">0</voltage>
   		//<current unit="a">0</current>
   		//<polarized unit="a">0</polarized>
		//</channel>
		
	    for (final Enumeration<XMLElement> en = children.elements(); en.hasMoreElements(); ) {
    		final XMLElement ev = en.nextElement();

    		if (ev.getTagName().equalsIgnoreCase("numChannels")) {
    			try {
    				// A channel count that does not parse is reported as 3.
    				int num = Integer.parseInt(ev.getContents());
    				l.onElectricityChannelChange(num);
    			} catch (Exception e) {
    				l.onElectricityChannelChange(3);
    			}
    		} else if (ev.getTagName().equalsIgnoreCase("channel")) {
    			Vector<XMLElement> children2 = ev.getChildren();

    		    // Missing num or sampling attributes become 0.
    		    int channel = ev.getProperty("num", 0);
    		    int sampling = ev.getProperty("sampling", 0);
    		    String unit = null;
    		    float f = 0;
    		    
    		    for (final Enumeration<XMLElement> en2 = children2.elements(); en2.hasMoreElements(); ) {
    		    	final XMLElement ev2 = en2.nextElement();
    		    	// Each reading takes its unit from its own attribute. f is not reset between
    		    	// readings, so contents that do not parse reuse the previous reading's value,
    		    	// which is 0 for the first.
    		    	unit = ev2.getProperty("unit");
    				try {
    					f = Float.parseFloat(ev2.getContents());
					} catch (Exception e) {}

    		    	if (ev2.getTagName().equalsIgnoreCase("power")) {
    					l.onElectricityUtilizationChange(sampling, channel, f, unit);
    				} else if (ev2.getTagName().equalsIgnoreCase("total")) {
    					l.onElectricityTotalChange(channel, f, unit);
    				} else if (ev2.getTagName().equalsIgnoreCase("voltage")) {
    					l.onElectricityVoltageChange(channel, f, unit);
    				} else if (ev2.getTagName().equalsIgnoreCase("current")) {
    					l.onElectricityCurrentChange(channel, f, unit);
    				} else if (ev2.getTagName().equalsIgnoreCase("polarized")) {
    					l.onElectricityPolarizedChange(channel, f, unit);
    				}
    			}
    			
    		    
    		}
    		
	    }
	}
	
	
	
	
	/* -------------------------------- AutoDR PROCESSORS ------------------------------------------ */
	private static void processAutoDREvent(final IElectricityListener l, final String action, final XMLElement xml) {
		boolean risk = false;

		// Unknown actions are ignored. Actions 1 and 5 report errors without using the XML.
		if (action.equals("1")) {
			l.onOpenADRError();
		} else if (action.equals("2")) {
			l.onOpenADRStatus(new OpenADRState(xml));
		} else if (action.equals("5")) {
			l.onFYPError();
		} else if (action.equals("6")) {
			l.onFYPStatus(risk);
		} else if (action.equals("8")) {
			l.onOADRRegistrationChanged(new OADRRegistrationEvent(xml));
		} else if (action.equals("9")) {
			l.onOADRReportChanged(new OADRReport(xml));
		} else if (action.equals("10")) {
			l.onOADROptChanged(new OADROpt(xml));
		} 
	}

	
	
	/* -------------------------------- EMETER PROCESSORS ------------------------------------------ */
	private static void processEMeterEvent(final IEMeterListener l, final String action, final XMLElement xml) {
		// The scheduled forms, 31, 51 and 71, build the same payload types as their start and stop
		// counterparts. Actions 110 and 111 switch fast polling on and off without using the XML.
		if (action.equals("1")) {
			l.onNetworkStatusChange(new EMeterNetwork(xml));
		} else if (action.equals("2")) {
			l.onTimeChange(new EMeterTime(xml));
		} else if (action.equals("3")) {
			l.onMessageStart(new EMeterMessage(xml));
		}  else if (action.equals("31")) {
			l.onMessageScheduled(new EMeterMessage(xml));	
		}  else if (action.equals("4")) {
			l.onMessageStop(new EMeterMessage(xml));
		} else if (action.equals("5")) {
			l.onPriceStart(new EMeterPrice(xml));
		} else if (action.equals("51")) {
			l.onPriceScheduled(new EMeterPrice(xml));	
		} else if (action.equals("6")) {
			l.onPriceStop(new EMeterPrice(xml));
		} else if (action.equals("7")) {
			l.onDRLCStart(new EMeterDRLC(xml));
		}  else if (action.equals("71")) {
			l.onDRLCScheduled(new EMeterDRLC(xml));	
		} else if (action.equals("8")) {
			l.onDRLCStop(new EMeterDRLC(xml));
		} else if (action.equals("9")) {
			l.onMeteringChange(new EMeterAttribute(xml));
		} else if (action.equals("10")) {
			l.onMeteringFormatChange(new EMeterFormat(xml));
		} else if (action.equals("110")) {
			l.onMeteringFastPollState(true);
		} else if (action.equals("111")) {
			l.onMeteringFastPollState(false);
		}  
	}
	
	
	/* -------------------------------- GAS PROCESSORS ------------------------------------------ */
	private static void processGasMeterEvent(final IGasMeterListener l, final String action, final XMLElement xml) {
		// The action is also stored in the GasMeterEvent, so readings and errors share one payload
		// type.
		if (action.equals("1")) {
			l.onGasMeterRead(new GasMeterEvent(action, xml));
		} else if (action.equals("2")) {
			l.onGasMeterError(new GasMeterEvent(action, xml));
		} 
	}
	
	/* -------------------------------- SYSTEM ALERTS PROCESSORS --------------------------------- */
	private static void processSystemAlertsEvent(final ISystemAlertsListener l, final String action, final XMLElement xml) {
		// Values that are missing or do not parse stay 0. All three are read regardless of the
		// action, and each action uses only its own values.
		int bPrice = 0;
		int cPrice = 0;
		int cUtil = 0;
		if (xml != null) {
	        for (final Enumeration<XMLElement> en = xml.getChildren().elements(); en.hasMoreElements(); ) {
	        	final XMLElement e = en.nextElement();
	        	if (e.getTagName().equals("bPrice")) {
	        		try {
	        			bPrice = Integer.parseInt(e.getContents());
	        		} catch (Exception ex) {
	        			
	        		}
	        	} else if (e.getTagName().equals("cPrice")) {
	        		try {
	        			cPrice = Integer.parseInt(e.getContents());
	        		} catch (Exception ex) {
	        			
	        		}
	        	} else if (e.getTagName().equals("cUtil")) {
	        		try {
	        			cUtil  = Integer.parseInt(e.getContents());
	        		} catch (Exception ex) {
	        			
	        		}
	        	}	        	
	        }
		}
		if (action.equals("1")) {
			l.onElectricityPeakDemandAlert(bPrice, cPrice);
		} else if (action.equals("2")) {
			l.onElectricityMaxUtilizedAlert(cUtil);
		}  else if (action.equals("3")) {
			l.onGasMaxUtilizedAlert(cUtil);
		}  else if (action.equals("4")) {
			l.onWaterMaxUtilizedAlert(cUtil);
		} 
	}
	
	/**
	 * Consulted only when a new device is first seen.
	 */
	public static boolean isSupportMultipleDevices() {
		return supportMultipleDevices;
	}
	
	public static void setSupportMultipleDevices(final boolean supportMultipleDevices) {
		// Affects only devices first seen after the call. Stop resets it to false.
		UDControlPoint.supportMultipleDevices = supportMultipleDevices; 
	}
}

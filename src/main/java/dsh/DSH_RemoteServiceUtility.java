package dsh;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.net.URI;
import java.util.logging.Level;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import utility.DSH_GeneralUtility;

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2010, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
// This class acquires the services to be used for Agentless Remote Access.
// Its static accessors are used for requesting all Remote Access specific services.
public class DSH_RemoteServiceUtility {
	
	// Remote Access Distributed Shell Services.
	private static IRemoteSessionService rSessionSrv = null;
	private static IManageableEndpointService mEndpointSrv=null;
	private static IGroupService gEndpointSrv=null;
	private static ResourceCachingService rcsSrv = null;
	private static ICasClient casClientSrv = null;
	
	private static BundleContext myContext =null;
	
	// Default CAS agent port, used when the agent URI carries no port
	public static int DEFAULT_CAS_AGENT_PORT = 9510;
	
	private static final Object lock = new Object();
	
	// Inject the required Remote Access Distributed Shell services at bundle start
		public DSH_RemoteServiceUtility (BundleContext myContext) {
			
			// With a null context nothing is stored, and the later lazy getters would then pass
			// null into the acquire methods.
			if (myContext != null) { 
				DSH_RemoteServiceUtility.myContext = myContext;
				DSH_RemoteServiceUtility.rSessionSrv = acquireRSessionService(myContext);
			}	
		} // end constructor 
		
		// Create a service reference to the Agentless session service
		private static IRemoteSessionService acquireRSessionService (BundleContext myContext) {
			
			// A missing service is logged at FINE and yields null, so every getter can return null
			// and callers must check.
			ServiceReference serviceRef = myContext.getServiceReference (IRemoteSessionService.class.getName());
			
			if (serviceRef == null) {
				DSH_GeneralUtility.logger.log (Level.FINE," $$$--> Error: No service by that name found " + IRemoteSessionService.class.getName());
				return null;
			}
			else {
				return ((IRemoteSessionService) myContext.getService (serviceRef));
			}
		}
		
		// Create and return a service reference to the Agentless session service, every time a caller wants one
		public static  IRemoteSessionService getRSessionService () {
			
			// A null result is not cached as found, so each call retries the lookup until the
			// service appears.
			synchronized (lock) {
				if (rSessionSrv == null) {
					
					rSessionSrv = DSH_RemoteServiceUtility.acquireRSessionService (myContext);
					return (rSessionSrv);
				}
			}
				
				// This read happens outside the lock; a thread can see the field without the
				// lock's visibility guarantee.
				return (rSessionSrv); // have already grabbed the session service
			}
		
		// Create a service reference to the Manageable Element Service 
		private static IManageableEndpointService acquireMEndpointService (BundleContext myContext) {
			
			ServiceReference serviceRef = myContext.getServiceReference (IManageableEndpointService.class.getName());
			
			if (serviceRef == null) {
				DSH_GeneralUtility.logger.log (Level.FINE," $$$--> Error: No service by that name found " + IManageableEndpointService.class.getName());
				return null;
			}
			else {
				return ((IManageableEndpointService) myContext.getService (serviceRef));
			}
		}

		// Create and return Endpoint service
		public static IManageableEndpointService getMElementService () {
			
			// Same lazy pattern as getRSessionService: looked up on first use, retried while still
			// null.
			synchronized (lock) {
				if (mEndpointSrv == null) {
					
					mEndpointSrv = DSH_RemoteServiceUtility.acquireMEndpointService (myContext);
					return (mEndpointSrv);
				}
			}

			return (mEndpointSrv); // have already grabbed the Service
		}
		
		// Create a service reference to the Group Service 
		private static IGroupService acquireGEndpointService (BundleContext myContext) {
			
			ServiceReference serviceRef = myContext.getServiceReference (IGroupService.class.getName());
			
			if (serviceRef == null) {
				DSH_GeneralUtility.logger.log (Level.FINE," $$$--> Error: No service by that name found " + IGroupService.class.getName());
				return null;
			}
			else {
				return ((IGroupService) myContext.getService (serviceRef));
			}
		}

		// Create and return the Group Service
		public static IGroupService getGElementService () {
			
			// Same lazy pattern: the Group Service is fetched only on first request and retried
			// while null.
			synchronized (lock) {
				if (gEndpointSrv == null) {	
					
					gEndpointSrv = DSH_RemoteServiceUtility.acquireGEndpointService(myContext);
					return (gEndpointSrv);
				}
			}
			
			return (gEndpointSrv); // have already grabbed the Service
		}


		//Acquire Resource Caching Service Access 
		private static ResourceCachingService acquireResourceCachingService (BundleContext myContext) {
			
			ServiceReference serviceRef = myContext.getServiceReference (ResourceCachingService.class.getName());
			
			if (serviceRef == null) {
				DSH_GeneralUtility.logger.log (Level.FINE," $$$--> Error: No service by that name found " + ResourceCachingService.class.getName());
				return null;
			}
			else {
				return ((ResourceCachingService) myContext.getService (serviceRef));
			}
		}
		
		// Get the Resource Caching Service
		public static ResourceCachingService getResourceCachingService () {
			// Same lazy pattern; unlike the session service, this one is never fetched at
			// construction time.
			synchronized (lock) {
				if (rcsSrv == null) {
					
					rcsSrv = DSH_RemoteServiceUtility.acquireResourceCachingService (myContext);
					return (rcsSrv);
				}
			}

			return (rcsSrv); // have already grabbed the Service
		}

		
		//Acquire CAS Client Service Access 
		private static ICasClient acquireCASClientService (BundleContext myContext) {
			
			ServiceReference serviceRef = myContext.getServiceReference (ICasClient.class.getName());
			
			if (serviceRef == null) {
				DSH_GeneralUtility.logger.log (Level.FINE," $$$--> Error: No service by that name found " + ICasClient.class.getName());
				return null;
			}
			else {
				return ((ICasClient) myContext.getService (serviceRef));
			}
		}
		
		// Get the CAS Client Service
		public static ICasClient getCASClientService () {
			// Same lazy pattern; getCASPort takes the client as a parameter, so callers normally
			// obtain it here first.
			synchronized (lock) {
				if (casClientSrv == null) {
					
					casClientSrv = DSH_RemoteServiceUtility.acquireCASClientService (myContext);
					return (casClientSrv);
				}
			}

			return (casClientSrv); // have already grabbed the Service
		}
		
		/**
		 * URI.getPort returns -1 when the agent URI has no port, e.g. a URI without a port gives
		 * 9510.
		 */
		public static int getCASPort (ICasClient casClient, String agent){
			
			URI agentURI = casClient.findAgentAccessURI(agent);
			// A local port, so concurrent calls for different agents each get their own.
			int agentPort = agentURI.getPort();
			if(agentPort == -1){
				agentPort = DEFAULT_CAS_AGENT_PORT;
			}
			return agentPort;
		}
		
}

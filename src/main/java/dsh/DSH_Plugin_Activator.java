/*
 * Serves as the bundle's web application activator: the framework constructs it, then calls start,
 * which saves the bundle context and creates a DSH_RemoteServiceUtility to fetch the remote
 * session service. Static getters expose the running instance, the saved context and the plugin id
 * to other code.
 */
package dsh;

import com.ibm.sysmgmt.utils.Copyright;

import org.osgi.framework.BundleContext;
import org.osgi.service.webapplication.WebApplicationActivator;

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2010, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")

public class DSH_Plugin_Activator extends WebApplicationActivator {

	public static final String PLUGIN_ID_FOR_RAD = "com.ibm.sysmgmt.remoteaccess.DSH";

	public static final String PLUGIN_ID = "com.ibm.director.power.console.remoteaccess_dsh";

	private static BundleContext mContext = null;

	private static DSH_Plugin_Activator plugin;

	public DSH_Plugin_Activator() {
		// getDefault returns null until this constructor has run.
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getBundleContext returns null until start has run.
		mContext = context;
		
		// Grab the remote session service at bundle start
		new DSH_RemoteServiceUtility(context);
	}

	public void stop(BundleContext context) throws Exception {
		// Only the instance is cleared on stop; the saved context stays set.
		plugin = null;
		super.stop(context);
	}

	public static DSH_Plugin_Activator getDefault() {
		return plugin;
	}

	public static BundleContext getBundleContext() {
		return mContext;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}
}

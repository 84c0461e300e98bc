/*
 * A ListResourceBundle mapping each message key of the distributed shell plug-in to its English
 * text; DSH_TargetUtility.writeMessage looks texts up by key, giving the host name as the only
 * argument.
 */
package com.ibm.director.power.console.remoteaccess_dsh;

import java.util.ListResourceBundle;

// The plug-in's messages.
public class RemoteAccessDSHMRI extends ListResourceBundle {

	/**
	 * ListResourceBundle builds its key table from these pairs, and a key not listed makes a
	 * direct getString throw MissingResourceException.
	 */
	protected Object[][] getContents() {
		// A {0} in a text takes the host argument, and texts without it simply ignore that
		// argument.
		return new Object[][] {
			{ "dsh_protocol_not_supported", "The target supports neither SSH nor CAS, so the command cannot be run on it." },
			{ "dsh_protocol_property_access", "The protocols of the target cannot be read." },
			{ "dsh_target_can_not_run", "The command cannot be run on the target." },
			{ "dsh_target_can_not_access", "The target cannot be accessed: it has no remote session." },
			{ "dsh_local_service_can_not_be_located", "The command service of the agent cannot be located on port" },
			{ "dsh_endpoint_service_not_available", "The endpoint service is not available, so {0} cannot be looked up." },
			{ "dsh_target_not_found", "No endpoint was found for {0}." },
			{ "dsh_target_no_ip_address", "The endpoint {0} has no IPv4 address." },
		};
	}
}

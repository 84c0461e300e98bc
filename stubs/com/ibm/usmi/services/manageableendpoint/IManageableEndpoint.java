// Stand-in for the management server's manageable endpoint.
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.Locale;

public interface IManageableEndpoint {

	long getObjectID();

	// The property of that name, or null when the endpoint has none
	Property getProperty(String name, Locale locale);
}

// Stand-in for the management server's CAS client.
package com.ibm.usmi.client.cas;

import java.net.URI;

public interface ICasClient {

	// The access URI of the agent at that address, or null for an unknown agent
	URI findAgentAccessURI(String agent);

	// The agent's web service of that type, or null when the agent has none
	Object getWebService(String agent, int port, Class<?> serviceType);
}

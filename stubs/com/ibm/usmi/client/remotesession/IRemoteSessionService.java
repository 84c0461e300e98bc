// Stand-in for the management server's remote session service.
package com.ibm.usmi.client.remotesession;

public interface IRemoteSessionService {

	// An ISSHRemoteSession or IWindowsRemoteSession for the endpoint, or null when it has no session
	Object getSessionByEndpoint(String objectID) throws Exception;
}

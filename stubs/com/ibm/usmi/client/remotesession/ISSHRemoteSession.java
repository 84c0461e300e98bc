// Stand-in for the management server's SSH remote session.
package com.ibm.usmi.client.remotesession;

import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteProcess;

public interface ISSHRemoteSession {

	RemoteProcess exec(String command) throws Exception;

	ProgramOutput run(String command) throws Exception;

	void endSession();
}

// Stand-in for the management server's Windows remote session.
package com.ibm.usmi.client.remotesession;

import com.ibm.tivoli.remoteaccess.ProgramOutput;

public interface IWindowsRemoteSession {

	String getSystemRoot() throws Exception;

	ProgramOutput run(String command, String[] arguments, int timeout, boolean background) throws Exception;

	void endSession();
}

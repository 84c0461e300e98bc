// Stand-in for the management server's remote process: here a process on this machine.
package com.ibm.tivoli.remoteaccess;

import java.io.InputStream;

public class RemoteProcess {

	private final Process process;

	public RemoteProcess(Process process) {
		this.process = process;
	}

	public InputStream getInputStream() {
		return process.getInputStream();
	}

	public InputStream getErrorStream() {
		return process.getErrorStream();
	}

	public void destroy() {
		process.destroy();
	}
}

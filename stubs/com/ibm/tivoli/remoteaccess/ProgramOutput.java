// Stand-in for the management server's collected program output.
package com.ibm.tivoli.remoteaccess;

public class ProgramOutput {

	private final String stdout;
	private final String stderr;

	public ProgramOutput(String stdout, String stderr) {
		this.stdout = stdout;
		this.stderr = stderr;
	}

	public String getStdout() {
		return stdout;
	}

	public String getStderr() {
		return stderr;
	}
}

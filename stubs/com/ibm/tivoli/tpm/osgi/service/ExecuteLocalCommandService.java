// Stand-in for a CAS agent's command service.
package com.ibm.tivoli.tpm.osgi.service;

public interface ExecuteLocalCommandService {

	// Runs the command in startDir, waiting at most timeout milliseconds
	OutputHolder executeLocalCommand(String command, String[] environment, String startDir,
			String timeout, String errorMode, String background) throws Exception;
}

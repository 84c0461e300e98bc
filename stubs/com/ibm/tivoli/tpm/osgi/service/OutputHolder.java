// Stand-in for a CAS agent's command result.
package com.ibm.tivoli.tpm.osgi.service;

public class OutputHolder {

	private final String result;
	private final String errorString;

	public OutputHolder(String result, String errorString) {
		this.result = result;
		this.errorString = errorString;
	}

	public String metaGetReturnResult() {
		return result;
	}

	public String metaGetReturnErrorString() {
		return errorString;
	}
}

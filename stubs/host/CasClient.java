// Stand-in for the management server's CAS client. A CAS agent is an endpoint of the inventory
// whose Protocols list CAS; its command service runs the command on this machine.
package host;

import com.ibm.tivoli.tpm.osgi.service.ExecuteLocalCommandService;
import com.ibm.tivoli.tpm.osgi.service.OutputHolder;
import com.ibm.usmi.client.cas.ICasClient;

import java.io.File;
import java.net.URI;

public class CasClient implements ICasClient {

	private final Endpoints endpoints;

	public CasClient(Endpoints endpoints) {
		this.endpoints = endpoints;
	}

	// The agent's AgentURI, or a URI without a port when the inventory gives none
	public URI findAgentAccessURI(String agent) {
		Endpoints.Endpoint endpoint = endpoints.casAgent(agent);
		if (endpoint == null) {
			return null;
		}
		String uri = endpoint.value("AgentURI");
		return URI.create(uri != null ? uri : "https://" + agent + "/");
	}

	public Object getWebService(String agent, int port, Class<?> serviceType) {
		if (endpoints.casAgent(agent) == null
				|| serviceType != ExecuteLocalCommandService.class) {
			return null;
		}
		return (ExecuteLocalCommandService) (command, environment, startDir, timeout, errorMode, background) -> {
			String[] output = RemoteSessions.run(command, new File(startDir), Long.parseLong(timeout));
			return new OutputHolder(output[0], output[1]);
		};
	}
}

// Stand-in for the management server's endpoint inventory and its manageable endpoint service.
// The inventory is a properties file, stubs/endpoints.properties or the one named by
// -Ddsh.endpoints, with a line <object ID>.<property>=<value>[,<value>...] for each property.
package host;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class Endpoints implements IManageableEndpointService {

	private final Map<Long, Endpoint> endpoints = new TreeMap<>();

	public Endpoints(String file) throws IOException {
		Properties inventory = new Properties();
		try (Reader in = new FileReader(file)) {
			inventory.load(in);
		}
		for (String key : inventory.stringPropertyNames()) {
			int dot = key.indexOf('.');
			endpoints.computeIfAbsent(Long.valueOf(key.substring(0, dot)), Endpoint::new).properties
					.put(key.substring(dot + 1), inventory.getProperty(key).split("\\s*,\\s*"));
		}
	}

	public List<IManageableEndpoint> getManageableEndpoints(String type) {
		List<IManageableEndpoint> found = new ArrayList<>();
		for (Endpoint endpoint : endpoints.values()) {
			if (endpoint.holds("Type", type)) {
				found.add(endpoint);
			}
		}
		return found;
	}

	// The endpoint with that object ID, or null
	Endpoint get(long objectID) {
		return endpoints.get(objectID);
	}

	// The CAS agent endpoint with that IPv4 address, or null
	Endpoint casAgent(String address) {
		for (Endpoint endpoint : endpoints.values()) {
			if (endpoint.holds("Protocols", "CAS") && endpoint.holds("IPv4Address", address)) {
				return endpoint;
			}
		}
		return null;
	}

	static class Endpoint implements IManageableEndpoint {

		private final long objectID;
		private final Map<String, String[]> properties = new HashMap<>();

		Endpoint(long objectID) {
			this.objectID = objectID;
		}

		public long getObjectID() {
			return objectID;
		}

		public Property getProperty(String name, Locale locale) {
			String[] values = properties.get(name);
			return values == null ? null : new Property(values);
		}

		// The first value of the property, or null
		String value(String name) {
			String[] values = properties.get(name);
			return values == null ? null : values[0];
		}

		boolean holds(String name, String value) {
			String[] values = properties.get(name);
			return values != null && Arrays.asList(values).contains(value);
		}
	}
}

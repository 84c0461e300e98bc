// Stand-in for the management server's manageable endpoint service.
package com.ibm.usmi.services.manageableendpoint;

import java.util.List;

public interface IManageableEndpointService {

	// The endpoints of that type
	List<IManageableEndpoint> getManageableEndpoints(String type);
}

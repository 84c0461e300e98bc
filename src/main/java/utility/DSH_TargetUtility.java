package utility;

import com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.usmi.console.utils.BaseLocalizedStringFetcher;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import dsh.DSH_RemoteServiceUtility;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Level;

// Finds the distributed shell's targets among the manageable endpoints.
public class DSH_TargetUtility {
	
	/**
	 * Returns the endpoint of the given type whose IPv4Address (for an address) or HostName (for a
	 * name) holds the host part of hostName, the text before any ":port". When there is none, the
	 * reason is written to out and null is returned.
	 */
	public static IManageableEndpoint getMepByHostName (String hostName, String type, PrintWriter out, Locale locale) {
		
		String host = hostName.split(":")[0];
		// An address is only ever compared with IPv4Address and a name only with HostName, so an
		// address is never found by its name.
		String propertyName = host.matches(DSH_GeneralUtility.IP_PATTERN) ? "IPv4Address" : "HostName";
		
		IManageableEndpointService mEndpointSrv = DSH_RemoteServiceUtility.getMElementService();
		// Each failure writes its reason to out and returns null, so callers need only the null
		// check.
		if (mEndpointSrv == null) {
			writeMessage ("dsh_endpoint_service_not_available", host, out, locale);
			return null;
		}
		
		for (IManageableEndpoint mep : mEndpointSrv.getManageableEndpoints(type)) {
			Property property = mep.getProperty(propertyName, locale);
			// The match is exact and case-sensitive. The first endpoint in the service's order
			// wins. The property value must be a String[].
			if (property != null && Arrays.asList((String[]) property.getValueObject()).contains(host)) {
				return mep;
			}
		}
		
		DSH_GeneralUtility.logger.log (Level.FINE, "$$$--> No " + type + " endpoint found for " + host);
		writeMessage ("dsh_target_not_found", host, out, locale);
		return null;
	}
	
	/**
	 * Returns the host part of host when it is an IPv4 address, else the IPv4Address of the endpoint
	 * of that host name. When there is none, the reason is written to out and null is returned.
	 */
	public static String getIPFromCasHost (String host, PrintWriter out, Locale locale) {
		
		String hostPart = host.split(":")[0];
		if (hostPart.matches(DSH_GeneralUtility.IP_PATTERN)) {
			return hostPart;
		}
		
		// The host part has no colon left, so the split inside the look-up does not change it.
		IManageableEndpoint mep = getMepByHostName(hostPart, "OperatingSystem", out, locale);
		if (mep == null) {
			return null;
		}
		
		Property property = mep.getProperty("IPv4Address", locale);
		if (property == null) {
			writeMessage ("dsh_target_no_ip_address", hostPart, out, locale);
			return null;
		}
		// When the endpoint lists several addresses, only the first is used.
		return ((String[]) property.getValueObject())[0];
	}
	
	// Writes the localized message of that key about the host to the dsh caller
	private static void writeMessage (String key, String host, PrintWriter out, Locale locale) {
		// The key is also passed as the fallback text. Each message ends with a newline.
		out.write(BaseLocalizedStringFetcher.getString(
				RemoteAccessDSHMRI.class.getClassLoader(), key,
				"com.ibm.director.power.console.remoteaccess_dsh.RemoteAccessDSHMRI",
				locale, new Object[] { host }, key) + "\n");
		// The message is flushed at once, so the caller sees it even when the command fails later.
		out.flush();
	}
}

package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

// The plug-in in the server, as the server's start joins them.
public class PluginHostTest {

	private static final String SERVICES = "dsh.DSH_RemoteServiceUtility";
	private static final String GENERAL = "utility.DSH_GeneralUtility";

	private static Bundle plugin;

	@BeforeClass
	public static void startServer() throws Exception {
		plugin = ManagementServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		ManagementServer.stop(plugin);
	}

	/**
	 * Gets the registered service for that interface through the plug-in's own context, so that
	 * assertSame can prove the plug-in holds the same object and not a copy.
	 */
	private static Object service(Class<?> type) {
		BundleContext context = plugin.getBundleContext();
		return context.getService(context.getServiceReference(type.getName()));
	}

	@Test
	public void pluginStartsWithTheServerServices() throws Exception {
		// The activator must keep the context of this very bundle.
		assertSame(plugin.getBundleContext(), ManagementServer.call(plugin, "dsh.DSH_Plugin_Activator", "getBundleContext"));
		assertSame(service(IRemoteSessionService.class), ManagementServer.call(plugin, SERVICES, "getRSessionService"));
		assertSame(service(IManageableEndpointService.class), ManagementServer.call(plugin, SERVICES, "getMElementService"));
		assertSame(service(IGroupService.class), ManagementServer.call(plugin, SERVICES, "getGElementService"));
		assertSame(service(ResourceCachingService.class), ManagementServer.call(plugin, SERVICES, "getResourceCachingService"));
		assertSame(service(ICasClient.class), ManagementServer.call(plugin, SERVICES, "getCASClientService"));
	}

	@Test
	public void casPortIsTheAgentURIsOrTheDefault() throws Exception {
		Object casClient = service(ICasClient.class);
		assertEquals(9511, ManagementServer.call(plugin, SERVICES, "getCASPort", casClient, "127.0.0.2"));
		assertEquals(9510, ManagementServer.call(plugin, SERVICES, "getCASPort", casClient, "127.0.0.3"));
	}

	@Test
	public void routerScriptIsAnExecutableFileAtTheBundleRoot() throws Exception {
		// MANIFEST.MF serves as a script path; it resolves under target/classes because the bundle
		// is installed by reference from that folder.
		String path = (String) ManagementServer.call(plugin, GENERAL, "getSSHRouterScript", "META-INF/MANIFEST.MF");
		assertEquals(new File("target/classes/META-INF/MANIFEST.MF").getAbsolutePath(), path);
		assertTrue(new File(path).canExecute());
		// After the call the file must be executable, with no write permission for others.
		assertFalse(Files.getPosixFilePermissions(Paths.get(path)).contains(PosixFilePermission.OTHERS_WRITE));
		// A name that is not in the bundle gives null.
		assertNull(ManagementServer.call(plugin, GENERAL, "getSSHRouterScript", "no_such_script"));
	}

	@Test(timeout = 30000)
	public void issueCommandNamesEndpointsAndReportsFailures() throws Exception {
		// Endpoint names in the output are replaced by their values in this map, so web01:up comes
		// back as mep1:up.
		HashMap<String, String> meps = new HashMap<>();
		meps.put("web01", "mep1");
		assertEquals("mep1:up\n", ManagementServer.call(plugin, GENERAL, "issueCommand", "echo web01:up", "\n", meps));
		// more error text than a pipe holds
		String missingFiles = "ls" + " /no/such/file".repeat(3000);
		// The returned text must still include the error output, and the call must end before the
		// timeout.
		String failure = (String) ManagementServer.call(plugin, GENERAL, "issueCommand", missingFiles, "\n", meps);
		assertTrue(failure.contains("/no/such/file"));

		StringWriter out = new StringWriter();
		// The form with a writer sends the text to out and returns the exit code instead of the
		// text.
		assertEquals(0, ManagementServer.call(plugin, GENERAL, "issueCommand", "echo web01:up", "\n", true, out, meps));
		assertEquals("mep1:up\n", out.toString());
		// ls exits with 2 when it cannot access its files, and that code comes back unchanged.
		assertEquals(2, ManagementServer.call(plugin, GENERAL, "issueCommand", missingFiles, "\n", true, out, meps));
		// A program that cannot start gives 1, and a null map is accepted.
		assertEquals(1, ManagementServer.call(plugin, GENERAL, "issueCommand", "/no/such/program", "\n", true, out, null));
	}

	@Test
	public void processBuilderGivesErrorOnlyForAProgramThatCannotStart() throws Exception {
		// Only a failure to start yields the text error; a program that runs, such as true, yields
		// null.
		assertEquals("error", ManagementServer.call(plugin, GENERAL, "executeCommandwithProcessBuilder", "/no/such/program"));
		assertNull(ManagementServer.call(plugin, GENERAL, "executeCommandwithProcessBuilder", "true"));
	}
}

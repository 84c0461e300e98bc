package cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.ManagementServer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

// The ssh_for_dsh command and the Windows call, run in the server as its start runs them.
public class SSH_CLITest {

	/**
	 * The started plug-in bundle that every test shares; stopServer reaches the framework through
	 * it.
	 */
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
	 * Output and error share one writer, so the returned text shows the order in which they were
	 * written; the environment is empty and there is no input.
	 */
	private static String sshForDsh(String... args) throws Exception {
		StringWriter out = new StringWriter();
		ManagementServer.call(plugin, "cli.SSH_CLI", "ssh_for_dsh", Locale.ENGLISH, args, new String[0], out, out, null);
		return out.toString();
	}

	@Test
	public void sshEndpointRunsTheCommandByNameAndByAddress() throws Exception {
		assertEquals("out\nerr\n", sshForDsh("web01 ssh_rxa echo out; echo err >&2"));
		// The port is dropped before the look-up, so this target is matched on its address alone.
		assertEquals("out\n", sshForDsh("127.0.0.1:22 ssh_rxa echo out"));
	}

	@Test
	public void casAgentRunsTheCommand() throws Exception {
		// For this CAS target the error text comes first, followed by a blank line, unlike the SSH
		// case above.
		assertEquals("err\n\nout\n", sshForDsh("cas01 ssh_rxa echo out; echo err >&2"));
	}

	@Test
	public void windowsTargetGivesItsSystemRootAndListing() throws Exception {
		// The endpoint is looked up as an OperatingSystem endpoint; any not-found message goes to
		// a writer that is discarded.
		Object mep = ManagementServer.call(plugin, "utility.DSH_TargetUtility", "getMepByHostName", "win01",
				"OperatingSystem", new PrintWriter(new StringWriter()), Locale.ENGLISH);
		StringWriter out = new StringWriter();
		ManagementServer.call(plugin, "cli.SSH_CLI", "dcom_windows_target", mep, "win01", "dir", out, Locale.ENGLISH);
		// The stub session runs the command in the endpoint's SystemRoot folder, so the text must
		// start with that root and then list the folder.
		assertTrue(out.toString(), out.toString().startsWith("/usr\n") && out.toString().contains("bin"));
	}

	@Test
	public void targetsThatCannotRunTheCommandAreReported() throws Exception {
		assertTrue(sshForDsh().contains("internal command"));
		// An unknown name gives only the not-found message, with no return-code line.
		assertEquals("No endpoint was found for nohost.\n", sshForDsh("nohost ssh_rxa ls"));
		// Targets that are found but cannot run the command also get :DSH_TARGET_RC=127: after the
		// message.
		assertEquals("The protocols of the target cannot be read.\n:DSH_TARGET_RC=127:\n", sshForDsh("bare01 ssh_rxa ls"));
		assertEquals("The target supports neither SSH nor CAS, so the command cannot be run on it.\n:DSH_TARGET_RC=127:\n",
				sshForDsh("win01 ssh_rxa ls"));
	}
}

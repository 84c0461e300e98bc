// Stand-in for the management server's remote session service. The remote machines stand for
// this one: an SSH endpoint's session runs its command here through sh -c, and a Windows
// endpoint's session runs its command here in the endpoint's SystemRoot folder.
package host;

import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteProcess;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.client.remotesession.ISSHRemoteSession;
import com.ibm.usmi.client.remotesession.IWindowsRemoteSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class RemoteSessions implements IRemoteSessionService {

	private final Endpoints endpoints;

	public RemoteSessions(Endpoints endpoints) {
		this.endpoints = endpoints;
	}

	public Object getSessionByEndpoint(String objectID) {
		Endpoints.Endpoint endpoint = endpoints.get(Long.parseLong(objectID));
		if (endpoint == null) {
			return null;
		}
		if (endpoint.holds("Protocols", "SSH")) {
			return new ISSHRemoteSession() {
				public RemoteProcess exec(String command) throws IOException {
					return new RemoteProcess(new ProcessBuilder("sh", "-c", command).start());
				}

				public ProgramOutput run(String command) throws Exception {
					String[] output = RemoteSessions.run(command, null, 0);
					return new ProgramOutput(output[0], output[1]);
				}

				public void endSession() {
				}
			};
		}
		String systemRoot = endpoint.value("SystemRoot");
		if (systemRoot == null) {
			return null;
		}
		return new IWindowsRemoteSession() {
			public String getSystemRoot() {
				return systemRoot;
			}

			public ProgramOutput run(String command, String[] arguments, int timeout, boolean background)
					throws Exception {
				String[] output = RemoteSessions.run(command, new File(systemRoot), timeout);
				return new ProgramOutput(output[0], output[1]);
			}

			public void endSession() {
			}
		};
	}

	// Runs the command through sh -c in dir (null: the current folder), stopping it after timeout
	// milliseconds (0: no limit); gives its standard output and error
	static String[] run(String command, File dir, long timeout) throws IOException, InterruptedException {
		File out = File.createTempFile("dsh", ".out");
		File err = File.createTempFile("dsh", ".err");
		try {
			Process process = new ProcessBuilder("sh", "-c", command).directory(dir)
					.redirectOutput(out).redirectError(err).start();
			if (!process.waitFor(timeout > 0 ? timeout : Long.MAX_VALUE, TimeUnit.MILLISECONDS)) {
				process.destroyForcibly().waitFor();
			}
			return new String[] { new String(Files.readAllBytes(out.toPath())),
					new String(Files.readAllBytes(err.toPath())) };
		} finally {
			out.delete();
			err.delete();
		}
	}
}

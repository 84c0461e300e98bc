// Stand-in for the management server's start. It starts an OSGi framework with the Eclipse
// runtime of target/lib, registers the stand-in services of this folder, installs and starts the
// plug-in from target/classes, runs the CLI command named by the first argument with the rest of
// the arguments, and stops the framework.
package host;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class ManagementServer {

	// The server's packages that its plug-ins import
	private static final String SERVER_PACKAGES = "com.ibm.sysmgmt.utils,com.ibm.sysmgmt.resource.caching,"
			+ "com.ibm.sysmgmt.resource.collection,com.ibm.usmi.client.cas,com.ibm.usmi.client.remotesession,"
			+ "com.ibm.usmi.services.group,com.ibm.usmi.services.manageableendpoint,com.ibm.usmi.services.cli,"
			+ "com.ibm.usmi.console.utils,com.ibm.tivoli.remoteaccess,com.ibm.tivoli.tpm.osgi.service,"
			+ "org.osgi.service.webapplication";

	public static void main(String[] args) throws Exception {
		Bundle plugin = start();
		try {
			Writer out = new OutputStreamWriter(System.out);
			Writer err = new OutputStreamWriter(System.err);
			call(plugin, "cli.SSH_CLI", args[0], Locale.getDefault(), Arrays.copyOfRange(args, 1, args.length),
					new String[0], out, err, new InputStreamReader(System.in));
			out.flush();
			err.flush();
		} finally {
			stop(plugin);
		}
	}

	// Starts the framework with the runtime and the services, then the plug-in, and gives the plug-in
	public static Bundle start() throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/framework");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, SERVER_PACKAGES);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		List<Bundle> runtime = new ArrayList<>();
		for (File jar : new File("target/lib").listFiles()) {
			if (!jar.getName().startsWith("org.eclipse.osgi-")) {
				runtime.add(context.installBundle(jar.toURI().toString()));
			}
		}
		for (Bundle bundle : runtime) {
			bundle.start();
		}
		Endpoints endpoints = new Endpoints(System.getProperty("dsh.endpoints", "stubs/endpoints.properties"));
		context.registerService(IManageableEndpointService.class, endpoints, null);
		context.registerService(IRemoteSessionService.class, new RemoteSessions(endpoints), null);
		context.registerService(ICasClient.class, new CasClient(endpoints), null);
		context.registerService(IGroupService.class, new IGroupService() {
		}, null);
		context.registerService(ResourceCachingService.class, new ResourceCachingService(), null);
		Bundle plugin = context.installBundle("reference:" + new File("target/classes").toURI());
		plugin.start();
		return plugin;
	}

	// Stops the framework that runs the plug-in
	public static void stop(Bundle plugin) throws Exception {
		Framework framework = (Framework) plugin.getBundleContext().getBundle(0);
		framework.stop();
		framework.waitForStop(0);
	}

	// Calls the public method of that name and number of arguments on the plug-in's class, loaded
	// through the plug-in bundle, and gives its result
	public static Object call(Bundle plugin, String className, String methodName, Object... args) throws Exception {
		Class<?> type = plugin.loadClass(className);
		for (Method method : type.getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
				return method.invoke(Modifier.isStatic(method.getModifiers()) ? null
						: type.getDeclaredConstructor().newInstance(), args);
			}
		}
		throw new NoSuchMethodException(className + "." + methodName);
	}
}

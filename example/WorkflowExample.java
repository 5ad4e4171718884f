import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

import com.zendenia.core.App;
import com.zendenia.core.ApplicationContext;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.businesslogic.IBusinessLogic;
import com.zendenia.core.businesslogic.IBusinessLogicInternal;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.util.LogUtil;

/**
 * Sets up a repository and a workflow through the facade, as a console does: connects to the
 * connection "awf" of the AWF home, creates the repository there, logs in as the administrator,
 * imports example/workflow.xml, prints what was imported and exports the workflow again.
 *
 * Arguments: the file to export to, and the administrator's password (administrator by default).
 * Once agent1 runs, "dispatch" sets the report task DISPATCHED to it, as the dispatcher would were a
 * licensed thread free, and "stop" asks it to stop.
 */
public class WorkflowExample {

	/** Starts Equinox in this JVM around the built bundle, this class loader being its parent. */
	static void startHost() throws Exception {
		File plugins = new File("target/eclipse/plugins");
		StringBuilder bundles = new StringBuilder();
		for (File jar : plugins.listFiles()) {
			String name = jar.getName();
			if (!name.startsWith("org.eclipse.osgi")) {
				bundles.append(bundles.length() == 0 ? "" : ",").append("reference:file:").append(jar.getAbsolutePath())
						.append(name.startsWith("org.eclipse.equinox.common") ? "@2:start" : "@start");
			}
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("osgi.parentClassloader", "app");
		properties.put("org.osgi.framework.bootdelegation", "*");
		properties.put("osgi.configuration.area", new File("target/example-equinox").getAbsolutePath());
		properties.put("osgi.clean", "true");
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(properties);
		EclipseStarter.startup(new String[0], null);
	}

	public static void main(String[] args) throws Exception {
		startHost();
		ApplicationContext.createInstance();
		LogUtil.initializeLogging("example.log");

		IBusinessLogic facade = App.getBusinessLogic();
		IConnection connection = facade.connect("awf");
		System.out.println("Connected to " + connection.getName() + " at " + connection.getUrl());
		if (args[0].equals("dispatch") || args[0].equals("stop")) {
			IBusinessLogicInternal internal = App.getBusinessLogicInternal();
			ObjAgent agent = (ObjAgent) internal.getAgentByName("agent1", connection);
			if (args[0].equals("dispatch")) {
				internal.dispatchTaskOnAgent(internal.findUniqueByName("revenue by region", ObjTaskDefinition.class, connection), agent);
				System.out.println("revenue by region dispatched to agent1");
			} else {
				facade.stopAgentGracefully(agent);
				System.out.println("agent1 asked to stop");
			}
			System.exit(0);
		}
		String exportFile = args[0];
		String password = args.length > 1 ? args[1] : "administrator";

		// The built-in licence key has expired, so createRepository refuses to store it: the
		// repository is built without it, and the licensed thread limit stays 0.
		IBusinessLogicInternal internal = App.getBusinessLogicInternal();
		internal.createEmptyRepository(connection);
		facade.createLookupIds(connection);
		facade.createPersistHourMinutes(connection);
		facade.createDefaultUser(connection, "administrator", "guest");
		facade.createAndPersistInfo(connection);
		System.out.println("Repository created");

		try {
			connection.login("administrator", password);
		} catch (Exception e) {
			System.out.println("Login refused for administrator");
			System.exit(1);
		}
		System.out.println("Logged in as administrator");

		facade.importFromXML(new File("example/workflow.xml").getAbsolutePath(), null, connection, null);
		System.out.println("Imported example/workflow.xml:");
		for (ObjAgent agent : facade.findByClass(connection, ObjAgent.class)) {
			System.out.println("  agent " + agent.getName());
			for (ObjService service : facade.getManagedServices(agent)) {
				System.out.println("    service " + service.getName() + (service.isEnabled() ? ", enabled" : ", disabled"));
			}
		}
		for (ObjGroup group : facade.findByClass(connection, ObjGroup.class)) {
			System.out.println("  group " + group.getName());
		}
		for (ObjTaskDefinition<?> task : facade.findByClass(connection, ObjTaskDefinition.class)) {
			System.out.println("  task " + task.getName());
		}
		for (ObjEvent event : facade.findByClass(connection, ObjEvent.class)) {
			System.out.println("  event " + event.getName() + " (" + event.getObjType() + ")");
		}

		facade.exportToXML(connection, new File(exportFile).getAbsolutePath(), null);
		System.out.println("Exported the workflow to " + exportFile);
		facade.disconnect(connection);
		System.exit(0);
	}
}

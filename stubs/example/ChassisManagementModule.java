package example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Stand-in for the chassis management module: an SSH server at the node's mm.address and mm.port
 * that lets in mm.user with mm.password and answers "ipmcget -d health" with the node's
 * mm.health text. Any other command fails.
 */
public class ChassisManagementModule {
	public static SshServer start(Properties node) throws IOException {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost(node.getProperty("mm.address"));
		server.setPort(Integer.parseInt(node.getProperty("mm.port")));
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> user.equals(node.getProperty("mm.user"))
				&& password.equals(node.getProperty("mm.password")));
		server.setCommandFactory((channel, command) -> new AbstractCommandSupport(command, null) {
			@Override
			public void run() {
				try {
					if (!command.equals("ipmcget -d health")) {
						onExit(1, "Unknown command: " + command);
						return;
					}
					getOutputStream().write(node.getProperty("mm.health", "").getBytes(StandardCharsets.UTF_8));
					getOutputStream().flush();
					onExit(0);
				} catch (IOException e) {
					onExit(1, e.getMessage());
				}
			}
		});
		server.start();
		return server;
	}
}

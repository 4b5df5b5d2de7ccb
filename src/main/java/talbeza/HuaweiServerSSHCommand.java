package talbeza;

import java.util.concurrent.TimeUnit;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;

/**
 * Runs commands on the chassis management module's SSH command line, with password login.
 */
public class HuaweiServerSSHCommand {
	private static final long TIMEOUT_SECONDS = 10;

	String address;
	private final int port;
	private final String user;
	private final String password;

	public HuaweiServerSSHCommand(String address, int port, String user, String password) {
		this.address = address;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * Runs cmd and hands its output to the listener, with ctx.userObj set to userObj, or with
	 * ctx.error set when the connection, the login or the command fails.
	 */
	public void executeCommand(String cmd, SSH2ResponseListener listener, Object userObj) {
		SSH2TransmitCtx ctx = new SSH2TransmitCtx();
		ctx.userObj = userObj;
		String response = null;
		try (SshClient client = SshClient.setUpDefaultClient()) {
			client.start();
			try (ClientSession session = client.connect(user, address, port).verify(TIMEOUT_SECONDS, TimeUnit.SECONDS).getSession()) {
				session.addPasswordIdentity(password);
				session.auth().verify(TIMEOUT_SECONDS, TimeUnit.SECONDS);
				response = session.executeRemoteCommand(cmd);
			}
		} catch (Exception e) {
			ctx.error = e;
		}
		listener.onResponse(response, ctx);
	}
}

package nm15plugin;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.nmlib.Nm20Commands;

/**
 * Replacement for the maker's Node Manager plug-in: the base of a request chain. The handler is
 * itself the NodeCommEventHandler that its requests are answered to, and phaseIndex tells which
 * request a reply belongs to; the result goes to externalEventHandler.
 */
public abstract class Nm15HandlerBase implements NodeCommEventHandler {
	protected int phaseIndex;
	protected NodeCommEventHandler externalEventHandler;
	protected Nm20Commands nm15Commands;
	/** An IANA enterprise number takes 3 bytes. */
	protected int ianaIdBytesLen = 3;

	public Nm15HandlerBase(NodeCommEventHandler eventHandler, Nm20Commands commands) {
		externalEventHandler = eventHandler;
		nm15Commands = commands;
	}

	protected void debugPrint(String msg) {
		PluginLogger.debug(msg);
	}
}

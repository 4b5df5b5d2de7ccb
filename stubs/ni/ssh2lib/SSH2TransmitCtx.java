package ni.ssh2lib;

/**
 * Replacement for the maker's SSH library: one command's context, the caller's object and the
 * error that ended the command, if any.
 */
public class SSH2TransmitCtx {
	public Object userObj;
	public Exception error;
}

package ni.ssh2lib;

/**
 * Replacement for the maker's SSH library: what a command's caller is answered through.
 */
public interface SSH2ResponseListener {
	void onResponse(String response, SSH2TransmitCtx ctx);
}

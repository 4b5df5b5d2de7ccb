package talbeza;

/**
 * The context that a management module command carries back to its listener.
 */
public class HuaweiServerSSHCtx {
	Object node;
}

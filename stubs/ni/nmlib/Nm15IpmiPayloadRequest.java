package ni.nmlib;

/**
 * Replacement for the maker's Node Manager library: the policy trigger numbers of the Node
 * Manager specification.
 */
public class Nm15IpmiPayloadRequest {
	public static final byte noPolicyTrigger = 0;
	public static final byte inletThermalTrigger = 1;
}

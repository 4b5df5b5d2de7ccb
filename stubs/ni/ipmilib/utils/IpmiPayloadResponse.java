package ni.ipmilib.utils;

/**
 * Replacement for the maker's IPMI library: a reply's additional data.
 */
public class IpmiPayloadResponse {
	private final byte[] addData;

	public IpmiPayloadResponse(byte[] addData) {
		this.addData = addData;
	}

	public int getAddDataLength() {
		return addData.length;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("IpmiPayloadResponse:");
		for (byte b : addData) {
			text.append(String.format(" %02X", b));
		}
		return text.toString();
	}
}

// Stand-in for the host platform (see README): the kernel's id generator.
package matrix.util;

public class UUID {

	public static String getNewUUIDHEXString() {
		return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}

// Stand-in for the host platform (see README): the kernel's error.
package matrix.util;

public class MatrixException extends Exception {

	public MatrixException(String message) {
		super(message);
	}
}

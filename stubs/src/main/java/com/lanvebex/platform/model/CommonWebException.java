// Stand-in for the host platform (see README): the modeler services' error, with an error code.
package com.lanvebex.platform.model;

public class CommonWebException extends Exception {

	public static final String badInput_ErrorCode = "badInput";
	public static final String creationtFailed_ErrorCode = "creationFailed";
	public static final String serviceNotFound_ErrorCode = "serviceNotFound";
	public static final String castFailed_ErrorCode = "castFailed";
	public static final String insertAllowOnlyIntoRef_ErrorCode = "insertAllowOnlyIntoRef";
	public static final String insertAllowOnlyForRepOrRef_ErrorCode = "insertAllowOnlyForRepOrRef";
	public static final String duplicateDoCreateFailed_ErrorCode = "duplicateDoCreateFailed";

	private final String code;

	public CommonWebException(String message) {
		this(null, message);
	}

	public CommonWebException(String code, String message) {
		super(message);
		this.code = code;
	}

	public CommonWebException(String code, String[] args, String message) {
		super(message + " " + String.join(", ", args));
		this.code = code;
	}

	public CommonWebException(String message, Throwable cause) {
		super(message, cause);
		this.code = null;
	}

	@Override
	public String toString() {
		return code == null ? super.toString() : super.toString() + " [" + code + "]";
	}
}

package errors;

/**
 * A failed step of the gate web client. The code names the step that failed (20001 to 20022), and
 * the source names the object or page that raised it.
 */
public class ServerException extends Exception {

	private final int errorCode;
	private final String source;

	public ServerException(Object source, int errorCode) {
		this(source, errorCode, null);
	}

	public ServerException(Object source, int errorCode, Throwable cause) {
		super(errorCode + " " + getErrorMessage(errorCode), cause);
		this.errorCode = errorCode;
		this.source = (source instanceof String) ? (String) source
				: (source != null ? source.getClass().getSimpleName() : null);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getSource() {
		return source;
	}

	/**
	 * The text shown and logged for an error code.
	 */
	public static String getErrorMessage(int errorCode) {
		switch (errorCode) {
			case 20001: return "The connection number is not valid.";
			case 20002: return "Cannot connect to the support server.";
			case 20003: return "The network is not available.";
			case 20004: return "No connection number was issued for this phone number.";
			case 20006: return "The support server did not accept the connection number.";
			case 20007: return "The support room is not ready.";
			case 20008: return "The connection check failed.";
			case 20009: return "The customer could not be registered.";
			case 20010: return "The start settings could not be loaded.";
			case 20011: return "The connection information could not be loaded.";
			case 20014: return "The support server returned an error.";
			case 20020: return "The support server could not be reached.";
			case 20021: return "The server certificate could not be verified.";
			case 20022: return "The secure connection to the server failed.";
			default: return "Unknown server error.";
		}
	}
}

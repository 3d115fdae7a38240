package rego.printlib.export;

/**
 * Used for declaring the error code and message.
 * 
 */
public class errorCodes extends Exception {

	/**
	 * <p>
	 * Error messages, indexed by error code.
	 * </p>
	 * 
	 */
	private String[] errMessage = new String[14];
	private static final long serialVersionUID = 1L;
	private int merrCode;
	private String strMess;

	/**
	 * Default constructor for Error Codes.
	 */
	public errorCodes() {

	}

	/**
	 * Constructor for code in the specified Error Codes.
	 * 
	 * @param errCode
	 *            <code>errCode</code> is an error code value.
	 */
	public errorCodes(int errCode) {
		errMessage[0] = "";

		errMessage[1] = "";

		errMessage[2] = "";

		errMessage[3] = "";

		errMessage[4] = "";

		errMessage[5] = "";

		errMessage[6] = "";

		errMessage[7] = "";

		errMessage[8] = "";

		errMessage[9] = "";

		errMessage[10] = "";

		errMessage[11] = "";

		errMessage[12] = "";

		errMessage[13] = "";

		merrCode = errCode;

	}

	/**
	 * Constructor for a plain message, where <code>strCode</code> is stored as
	 * the message and <code>merrCode</code> is set to -1.
	 * 
	 * @param strCode
	 *            <code>strCode</code> is a string value.
	 */
	public errorCodes(String strCode) {
		strMess = strCode;
		merrCode = -1;
	}

	/**
	 * <p>
	 * GetMessage() method is used to return the <code>errMessage</code> with
	 * respect to <code>merrCode</code>.
	 * </p>
	 * 
	 * @return <code>errMessage</code> returns the message value to message
	 *         code.
	 */
	public String GetMessage() {
		if (!(merrCode < 0 || merrCode >= errMessage.length)) {

			return errMessage[merrCode];
		}
		return strMess;
	}

	/**
	 * <p>
	 * Method <code>GetCode</code> is used to return the <code>merrCode</code>.
	 * <p>
	 * 
	 * @return <code>merrCode</code> returns <code>merrCode</code> is called to
	 *         return values based on merrCode value.
	 */
	public int GetCode() {
		return merrCode;
	}

}

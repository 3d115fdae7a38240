/*
 * Checks that errorCodes can be thrown and caught and still holds the code it was built with or
 * its message, with -1 as the code of a message-only error.
 */
package rego.printlib.export;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class errorCodesTest {

	private static errorCodes thrown(errorCodes e) {
		try {
			throw e;
		} catch (errorCodes caught) {
			return caught;
		}
	}

	@Test
	public void aThrownErrorCarriesItsCodeOrItsMessage() {
		assertEquals(3, thrown(new errorCodes(3)).GetCode());
		errorCodes message = thrown(new errorCodes("paper out"));
		assertEquals(-1, message.GetCode());
		assertEquals("paper out", message.GetMessage());
	}
}

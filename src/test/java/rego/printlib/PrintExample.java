/*
 * Makes one round trip over a printer link: SerialPort when the address is a path and EthernetPort
 * otherwise, then open, send one line, read back at most as many bytes as were sent, and close,
 * printing each call's result.
 */
package rego.printlib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rego.printlib.printdeviceorganizer.command.PrintModuleAdapter;
import rego.printlib.printdeviceorganizer.interacion.EthernetPort;
import rego.printlib.printdeviceorganizer.interacion.PortObjects;
import rego.printlib.printdeviceorganizer.interacion.SerialPort;

/**
 * The library's example, as an app uses it: open the printer's port, write a line, read the answer, close.
 * The printer's address is the system property "printer": "ip:port" (default 127.0.0.1:9100) or "/dev/ttyX:baud".
 * Run by the README's command, not in the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

	@Test
	public void print() {
		// Sets the shared Context before any port is created, in the same order an app follows.
		PrintModuleAdapter.mContext = RuntimeEnvironment.getApplication();
		String address = System.getProperty("printer", "127.0.0.1:9100");
		PortObjects port = address.startsWith("/") ? new SerialPort() : new EthernetPort();

		int opened = port.OpenPort(address);
		System.out.println("OpenPort(" + address + "): " + opened);
		// Any result other than 1 means the open failed, so the rest is skipped.
		if (opened != 1)
			return;
		byte[] line = "Hello, printer\n".getBytes();
		System.out.println("WriteToPort: " + port.WriteToPort(line, 0, line.length));
		byte[] answer = new byte[line.length];
		int read = port.ReadFromPort(answer, answer.length);
		// Math.max keeps a negative read result out of new String, which would throw on a negative
		// length.
		System.out.println("ReadFromPort: " + read + ", answer: " + new String(answer, 0, Math.max(read, 0)));
		System.out.println("ClosePort: " + port.ClosePort());
	}
}

/*
 * Tests EthernetPort over loopback TCP, with a local ServerSocket accepting the port's connection.
 * The tests check that written bytes arrive intact, that reads return what the peer sent, and the
 * status codes: 1 for success, 0 when the port is not open, 2 when the connection is refused.
 * SerialPortTest reuses answerAndRead.
 */
package rego.printlib.printdeviceorganizer.interacion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The printer's stand-in is a ServerSocket on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class EthernetPortTest {

	/** The printer answers; the port reads the answer's first 5 bytes, then the rest into a larger buffer. */
	static void answerAndRead(OutputStream printer, PortObjects port) throws IOException {
		printer.write("READY-ANSWER".getBytes());
		printer.flush();
		byte[] small = new byte[5];
		// A read with a length must return exactly 5 bytes, even though 12 are waiting.
		assertEquals(5, port.ReadFromPort(small, 5));
		assertArrayEquals("READY".getBytes(), small);
		byte[] buf = new byte[64];
		// A read without a length returns the 7 bytes still pending and does not wait to fill all
		// 64.
		assertEquals(7, port.ReadFromPort(buf));
		assertArrayEquals("-ANSWER".getBytes(), Arrays.copyOf(buf, 7));
	}

	@Test
	public void opensWritesReadsAndCloses() throws Exception {
		// Port 0 asks the system for a free port; a backlog of 1 is enough for the single
		// connection.
		try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			EthernetPort port = new EthernetPort();
			// OpenPort connects before accept runs, and the pending connection waits in the
			// backlog.
			assertEquals(1, port.OpenPort("127.0.0.1:" + printer.getLocalPort()));
			try (Socket peer = printer.accept()) {
				// The 5-second timeout makes a missing byte fail readFully instead of hanging it.
				peer.setSoTimeout(5000);
				DataInputStream in = new DataInputStream(peer.getInputStream());
				for (int i = 0; i < 20; i++) {
					byte[] line = ("line " + i + "\n").getBytes();
					assertEquals(line.length, port.WriteToPort(line, 0, line.length));
					byte[] got = new byte[line.length];
					in.readFully(got);
					assertArrayEquals(line, got);
				}

				answerAndRead(peer.getOutputStream(), port);

				assertEquals(1, port.ClosePort());
				// End of stream at the peer shows that ClosePort really closed the socket.
				assertEquals(-1, in.read());
			}
		}
	}

	@Test
	public void aPortNotOpenedGives0AndAnAddressWhereNothingListensGives2() throws Exception {
		EthernetPort port = new EthernetPort();
		assertFalse(port.IsConnected());
		assertEquals(0, port.WriteToPort(new byte[1], 0, 1));
		assertEquals(0, port.ReadFromPort(new byte[1]));
		assertEquals(0, port.ClosePort());
		int free;
		// Opening and then closing a server socket gives a port number with no listener, for the
		// refused-connection case.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			free = s.getLocalPort();
		}
		assertEquals(2, new EthernetPort().OpenPort("127.0.0.1:" + free));
	}
}

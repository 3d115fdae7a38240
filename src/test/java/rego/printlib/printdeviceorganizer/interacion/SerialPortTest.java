package rego.printlib.printdeviceorganizer.interacion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The printer's stand-in is socat: a pseudo-terminal whose other end is socat's standard input and output. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {

	@Test
	public void opensWritesReadsAndCloses() throws Exception {
		File tty = new File("target/ttyPRINTER");
		tty.delete();
		Process printer = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + tty.getAbsolutePath(), "-").start();
		try {
			for (int i = 0; i < 50 && !tty.exists(); i++)
				Thread.sleep(100);
			SerialPort port = new SerialPort();
			assertEquals(1, port.OpenPort(tty.getAbsolutePath() + ":115200:0"));

			byte[] text = "PRINT\u0001\u00ff\n".getBytes("ISO-8859-1");
			assertEquals(text.length, port.WriteToPort(text, 0, text.length));
			byte[] got = new byte[text.length];
			new DataInputStream(printer.getInputStream()).readFully(got);
			assertArrayEquals(text, got);

			EthernetPortTest.answerAndRead(printer.getOutputStream(), port);

			assertEquals(1, port.ClosePort());
		} finally {
			printer.destroy();
		}
	}

	@Test
	public void aPathThatCannotBeOpenedGives0() {
		SerialPort port = new SerialPort();
		assertEquals(0, port.OpenPort("target/no-such-tty:9600:0"));
		assertEquals(0, port.ReadFromPort(new byte[1]));
	}
}

/*
 * Tests USBPort against Robolectric's UsbManager. Each test registers a device with chosen ids and
 * permission, then calls the port's methods. The PrinterConnection shadow replaces every
 * UsbDeviceConnection, logs what is sent out and answers reads with fixed bytes. setUp hands the
 * library the application Context and takes the manager from that same Context. The last test runs
 * checkSysConfig on a permissions file under the build folder.
 */
package rego.printlib.printdeviceorganizer.interacion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import rego.printlib.printdeviceorganizer.command.PrintModuleAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = USBPortTest.PrinterConnection.class)
public class USBPortTest {

	/** The printer: records the packets sent to it and its closing, and answers IN transfers, which the stock shadow doesn't. */
	@Implements(UsbDeviceConnection.class)
	public static class PrinterConnection extends ShadowUsbDeviceConnection {
		/**
		 * Every IN transfer returns these three bytes, so a read reports 3.
		 */
		static final byte[] ANSWER = { 0x12, 0x34, 0x56 };
		/**
		 * Static because Robolectric creates the shadow instance and the test cannot reach it; all
		 * OUT data is joined here in order.
		 */
		static final ByteArrayOutputStream received = new ByteArrayOutputStream();
		/**
		 * Holds the length of each OUT transfer, which shows how USBPort splits a write.
		 */
		static final List<Integer> packets = new ArrayList<>();
		static boolean closed;

		@Implementation
		protected void close() {
			closed = true;
		}

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			// Direction comes from bit 7 of the endpoint address: 0x01 is OUT and 0x81 is IN.
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				received.write(buffer, 0, length);
				packets.add(length);
				return length;
			}
			// An IN transfer always gets ANSWER, whatever length was asked for, so the caller's
			// buffer must hold at least 3 bytes.
			System.arraycopy(ANSWER, 0, buffer, 0, ANSWER.length);
			return ANSWER.length;
		}
	}

	private UsbManager manager;

	@Before
	public void setUp() {
		PrintModuleAdapter.mContext = RuntimeEnvironment.getApplication();
		manager = (UsbManager) PrintModuleAdapter.mContext.getSystemService(Context.USB_SERVICE);
	}

	private UsbDevice addPrinter(int vendorId, int productId, boolean permission) {
		// One printer-class interface, subclass 1, protocol 2, with a bulk IN endpoint 0x81 and a
		// bulk OUT endpoint 0x01, both with 64-byte packets.
		UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
		intf.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
		config.setInterfaces(new UsbInterface[] { intf });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, null, null,
				"1.0", new UsbConfiguration[] { config }, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		// The flag decides whether the manager reports permission for this device.
		shadowOf(manager).addOrUpdateUsbDevice(device, permission);
		return device;
	}

	@Test
	public void opensWritesReadsAndCloses() throws Exception {
		addPrinter(0x0483, 0x5720, true);
		USBPort port = new USBPort();
		// The address is empty; the port finds the device among the manager's devices by its
		// listed vendor and product ids.
		assertEquals(1, port.OpenPort(""));

		byte[] data = new byte[120];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		assertEquals(120, port.WriteToPort(data, 0, data.length));
		assertArrayEquals(data, PrinterConnection.received.toByteArray());
		// The 120 bytes go out as packets of 50, 50 and 20, in that order.
		assertEquals(Arrays.asList(50, 50, 20), PrinterConnection.packets);
		byte[] buf = new byte[16];
		// The read returns the shadow's 3 answer bytes, not the 16 the buffer could hold.
		assertEquals(3, port.ReadFromPort(buf));
		assertArrayEquals(PrinterConnection.ANSWER, Arrays.copyOf(buf, 3));
		assertEquals(1, port.ClosePort());
		assertTrue(PrinterConnection.closed);
	}

	@Test
	public void noMatchingDeviceOrNoPermissionGives0() {
		// 0x1234/0x5678 is not in PrintDeviceLists, so the open fails and a later write reports 0.
		addPrinter(0x1234, 0x5678, true);
		USBPort port = new USBPort();
		assertEquals(0, port.OpenPort(""));
		assertEquals(0, port.WriteToPort(new byte[1], 0, 1));
		// A listed pair without permission also fails; the unlisted device from above is still
		// registered.
		addPrinter(0x0416, 0x5011, false);
		assertEquals(0, new USBPort().OpenPort(""));
	}

	/** ANDROID_ROOT, Environment.getRootDirectory(), points at a folder under target/ (pom.xml). */
	@Test
	public void checkSysConfigAddsTheUsbHostFeatureOnce() throws Exception {
		File permissions = new File(Environment.getRootDirectory(), "etc/permissions");
		// Makes sure the delete and write below touch only the build folder, never a real system
		// path.
		assertTrue(permissions.getPath().contains("target"));
		File handheld = new File(permissions, "handheld_core_hardware.xml");
		handheld.delete();
		// When handheld_core_hardware.xml is missing, checkSysConfig gives 2.
		assertEquals(2, new USBPort().checkSysConfig());

		Files.writeString(handheld.toPath(), "<permissions>\n    <feature name=\"android.hardware.wifi\"/>\n</permissions>\n");
		// A file without the usb.host feature gives 1 and gets the feature line, followed by a
		// blank line, inserted just before </permissions>.
		assertEquals(1, new USBPort().checkSysConfig());
		String changed = Files.readString(handheld.toPath());
		assertEquals("<permissions>\n    <feature name=\"android.hardware.wifi\"/>\n"
				+ "    <feature name=\"android.hardware.usb.host\"/>\n\n</permissions>\n", changed);
		// A second run finds the feature, gives 0 and leaves the file byte-for-byte unchanged.
		assertEquals(0, new USBPort().checkSysConfig());
		assertEquals(changed, Files.readString(handheld.toPath()));
	}
}

/*
 * Reports whether a USB vendor and product id pair is in a fixed table of accepted printers, found
 * by a linear scan.
 */
package rego.printlib.printdeviceorganizer.interacion;

/**
 * 支持的USB打印机列表
 */
public class PrintDeviceLists {

	// {vendorId, productId}
	private static final int[][] USB_DEVICES = { { 0x0483, 0x5720 }, { 0x0416, 0x5011 } };

	public static boolean getValidUSB(int vendorId, int productId) {
		for (int[] ids : USB_DEVICES) {
			if (ids[0] == vendorId && ids[1] == productId)
				return true;
		}
		return false;
	}
}

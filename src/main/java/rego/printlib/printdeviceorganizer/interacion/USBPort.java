/*
 * Finds an attached USB printer whose vendor and product IDs PrintDeviceLists accepts, then opens
 * it through Android's UsbManager. OpenPort runs device discovery, the permission check and the
 * connection in that order, and it needs PrintModuleAdapter.mContext to be set. Data moves by bulk
 * transfers on the endpoints collected while opening: writes go out in 50-byte pieces, and reads
 * first send a control request and pause for 100 ms. checkSysConfig works separately: it makes
 * sure a platform permissions XML file declares the USB host feature and appends the declaration
 * when it is absent.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import rego.printlib.printdeviceorganizer.command.PrintModuleAdapter;

@SuppressLint("NewApi")
public class USBPort extends PortObjects {

	/***当USB Host功能修改完毕, 请注意以下代码的释放和关闭*****/
	
	private String mRootPath = null;
	/**
	 * Set once a permissions file has been rewritten and never reset, so later checkSysConfig
	 * calls keep returning 1.
	 */
	private boolean mChangeFile = false;
	
	private final String HANDHELD_CORE = "handheld_core_hardware.xml";
	private final String TABLET_CORE = "tablet_core_hardware.xml";
	/**
	 * Matched as this exact text; the same element written another way is not recognized.
	 */
	private final String USB_FEATURE_HOST = "<feature name=\"android.hardware.usb.host\"/>";
	
	private UsbManager mManager = null;
	private UsbDevice mDevice = null;
	private UsbDeviceConnection mConnection = null;
	/**
	 * end_in and end_out hold the last IN and OUT endpoints seen by openConnection.
	 */
	private UsbEndpoint end_in = null;
	private UsbEndpoint end_out = null;
	/**
	 * Passed to claimInterface; a true value lets the claim detach a kernel driver if needed.
	 */
	private boolean mforceClaim = true;
	
	public USBPort()
	{
		
	}
	
	/**
	 * 检查系统USB Host配置：0 已支持，1 已修改配置文件，2 失败
	 */
	public int checkSysConfig() {
		int iRet = 2;
		mRootPath = Environment.getRootDirectory()+"/etc/permissions";
		// Returns 2 also when neither permissions file is both readable and writable.
		if(checkPrimaryUSBStatus()) {
			if(mChangeFile) {
				iRet = 1;				
			} else {
				iRet = 0;
			}
		} else {
			iRet = 2;
		}
		
		return iRet;
	}
	
	private boolean checkPrimaryUSBStatus(){
		boolean bRet = false;
		boolean bValid = false;
		boolean bAppend = false;
		File handheldFile = null;
		File tabletFile = null;
		File validFile = null;
		
		handheldFile = new File(mRootPath,HANDHELD_CORE);
		tabletFile = new File(mRootPath,TABLET_CORE);
		
		if(handheldFile.canRead() && handheldFile.canWrite()) {
			validFile = handheldFile;
			bValid = true;
		}
		// Checked second, so the tablet file is chosen when both files are writable.
		if(tabletFile.canRead() && tabletFile.canWrite()) {
			validFile = tabletFile;
			bValid = true;
		}
		if(bValid) {
			FileInputStream fileIS = null;
			FileOutputStream fileOS = null;
			try {
				fileIS = new FileInputStream(validFile);
				// The whole file is read in a single call into a buffer sized from available().
				char[] fileBuff = new char[fileIS.available()];
				BufferedReader br = new BufferedReader(new InputStreamReader(fileIS));
				br.read(fileBuff, 0, fileIS.available());
				String rawStr = new String(fileBuff);
				
				// 配置文件中缺少USB Host声明时追加到最后一个节点之后
				int iPos = rawStr.indexOf(USB_FEATURE_HOST);
				if(iPos ==-1) {
					iPos = rawStr.lastIndexOf("/>");
					StringBuffer strBuf = new StringBuffer(rawStr);
					// The offset iPos + 2 skips past the "/>" itself, so the feature line lands
					// right after the last self-closed element.
					strBuf.insert(iPos + 2, "\n"+"    "+USB_FEATURE_HOST+"\n");
					// Opened with append false, so the file is rewritten with the patched text.
					fileOS = new FileOutputStream(validFile,false);
					fileOS.write(strBuf.toString().getBytes());
					fileOS.flush();
					fileOS.close();
					mChangeFile = true;
					
					bAppend = true;
				} else {
					// An existing declaration counts as success without touching the file.
					bAppend = true;
				}
			} catch (FileNotFoundException e) {
				Log.d("USBPRINT", "FileNotFoundException Error message: "  + e.getMessage());
			} catch (IOException e) {
				Log.d("USBPRINT", "IOException Error message: " + e.getMessage());
			} catch (NullPointerException e) {
				Log.d("USBPRINT", "NullPointerException Error message: " + e.getMessage());
			} catch (Throwable e) {
				
			} finally {
				try {
					if(fileIS != null)
						fileIS.close();
					if(fileOS != null)
						fileOS.close();
				} catch (IOException e) {
				}
			}
			
			// Any exception above leaves bAppend false, so the check fails.
			if(bAppend) {
				bRet = true;
			}
			
			return bRet;
		} else {
			return bRet;
		}
	}
	
	private boolean checkValidPrinterDevice(){
		boolean bRet = false;
		HashMap<String,UsbDevice> deviceList = mManager.getDeviceList();
		
		if(!deviceList.isEmpty()){
			for (UsbDevice device:deviceList.values()){
				// The first accepted device wins, in the map's iteration order.
				bRet = PrintDeviceLists.getValidUSB(device.getVendorId(), device.getProductId());
				if(bRet){
					mDevice = device;
					break;
				}
			}
		}
		
		return bRet;		
	}
	
	private boolean checkPrintPermission(){
		boolean bRet = true;
		
		// Only checks for permission; it does not request it, so access must be granted before
		// OpenPort.
		if(!mManager.hasPermission(mDevice)){
			bRet = false;
		}
		
		return bRet;		
	}
	
	private boolean openConnection(){
		boolean bRet = false;		
		if(mDevice == null) {
			return bRet;
		}
		UsbInterface intf = null; 
		int count = 0;
		
		count = mDevice.getInterfaceCount();
		// Endpoints are collected from each interface scanned so far, with later ones overriding
		// earlier ones; the first interface for which openDevice succeeds is claimed and ends the
		// loop.
		for (int i=0;i<count;i++) {
			intf = mDevice.getInterface(i);
			int endpointCount = intf.getEndpointCount();
			
			for (int endpointIndex = 0; endpointIndex < endpointCount; endpointIndex++)
		      {
		        UsbEndpoint localUsbEndpoint = intf.getEndpoint(endpointIndex);
		        if (localUsbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
		          this.end_in = localUsbEndpoint;
		        }
		        else if(localUsbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
		          this.end_out = localUsbEndpoint;
		        }
		      }
			
			mConnection = mManager.openDevice(mDevice);
			if(mConnection != null) {
				mConnection.claimInterface(intf, mforceClaim);
				bRet = true;
				mPortOpened = true;
				break;
			}
		}
		
		return bRet;
	}
	
	private boolean closeConnection(){
		boolean bRet = true;
		UsbInterface intf = null; 
		int count = 0;
		
		if(mConnection != null){
			// Releases every interface of the device, not only the one that was claimed.
			count = mDevice.getInterfaceCount();
			for (int i=0;i<count;i++) {
				intf = mDevice.getInterface(i);
				mConnection.releaseInterface(intf);
			}
			
			mConnection.close();
			
			mPortOpened = false;
		}
		
		return bRet;
	}
	
	/**
	 * Copies src[begin .. begin+count) into a new array and throws if that range runs past src.
	 */
	public byte[] subBytes(byte[] src,int begin,int count){
		byte [] bs = new byte[count];
		
		for (int i = begin;i<begin+count;i++) {
			bs[i - begin] = src[i];
		}
		
		return bs;
	}

	@Override
	public boolean IsConnected() {
		return mPortOpened;
	}

	@Override
	public int OpenPort(String port) {
		boolean bRet = false;
		int iRet = 0;
		
		// Needs PrintModuleAdapter.mContext to be set beforehand.
		mManager = (UsbManager) PrintModuleAdapter.mContext.getSystemService(Context.USB_SERVICE);
		if(mManager == null){
			return iRet;
		}
		
		bRet = checkValidPrinterDevice();
		if(bRet) {
			bRet = checkPrintPermission();
			
			if(bRet){
				bRet = openConnection();
				if(bRet) {
					iRet = 1;
				}
				
				mPortOpened = bRet;
			}
		}		
		
		return iRet;
	}

	@Override
	public int ClosePort() {
		int iRet = 0;
		
		// Cleared first, so the port reads as closed even when no connection existed;
		// closeConnection always returns true, so this method returns 1.
		mPortOpened = false;
		
		if(closeConnection()) {
			iRet = 1;
		}
		
		return iRet;
	}

	@Override
	public int WriteToPort(byte[] btBuffer, int start, int length) {
		int iRet = 0;
		int sendNum = 0,writeNum;
		int totNum = length;	
		// An index into btBuffer that starts at start. For example, length 120 is sent as 50, 50
		// and 20, and the method returns 120; a failed transfer returns the bytes sent so far.
		int sendTotNum = start;
		byte []btSubs;
		if(!mPortOpened)
			return iRet;
		
		// 按50字节分包发送
		int packet = 50;			
		do {
			if(totNum > packet)
				sendNum = packet;
			else
				sendNum = totNum;
			
			btSubs = subBytes(btBuffer,sendTotNum,sendNum);
			// Each piece has 1000 ms; a result of zero or less stops the sending.
			writeNum = mConnection.bulkTransfer(end_out, btSubs, sendNum, 1000);
			if(writeNum <=0)
				{
					break;
				}		
			
			sendTotNum+=writeNum;
			// A short write leaves the rest of the piece to be sent in the next round.
			totNum -= writeNum;		
		}while(totNum != 0);
			
		iRet = sendTotNum - start;
		return iRet;
	}

	@Override
	public int ReadFromPort(byte[] btRead, int length) {
		byte[] retOne = new byte[length];
		int iRet = 0;
		int iTot = 0;
		int copyNum = 0;
		if(!mPortOpened)
			return iRet;
		
		iTot = 0;
		
		// Sends a control request whose reply lands in btRead, then waits 100 ms before the bulk
		// reads.
		mConnection.controlTransfer(0xc0, 3, length, 0, btRead, length, 1000);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		do {
			// Each bulk read asks for up to length bytes into retOne, with a 1000 ms timeout.
			iRet = mConnection.bulkTransfer(end_in, retOne, retOne.length, 1000);
			// A failed transfer returns the total collected so far.
			if(iRet == -1)
				{
					iRet = iTot;
					break;
				}
			// Copies only up to length. For example, with length 10, reads of 6 and then 8 fill
			// btRead[0..9], but iTot becomes 14 and that is returned.
			if((iTot+iRet)>length)
				copyNum = length;
			else
				copyNum = iTot+iRet;
			
			for(int i = iTot,k=0;i<copyNum;i++,k++) {
				btRead[i] = retOne[k];
			}
			
			// A zero-byte read adds nothing, so the loop tries again until the total reaches
			// length or a transfer returns -1.
			iTot += iRet;
		}while(iTot < length);
		
		iRet = iTot;
		return iRet;
	}

	@Override
	public int ReadFromPort(byte[] btRead) {
		byte[] retOne = new byte[btRead.length];
		int iRet = 0;
		if(!mPortOpened)
			return iRet;
		
		mConnection.controlTransfer(0xc0, 3, btRead.length, 0, btRead, btRead.length, 1000);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// Only one bulk read is made; a -1 result skips the copy and is returned as is.
		iRet = mConnection.bulkTransfer(end_in, retOne, retOne.length, 1000);
		for(int i = 0;i<iRet;i++) {
			btRead[i] = retOne[i];
		}
		
		return iRet;
	}
	
}

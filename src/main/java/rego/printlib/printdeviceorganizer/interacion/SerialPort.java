/*
 * Opens a serial device through a native library, using a "path:baud[:grant[:flow]]" string. When
 * the device is not readable and writable and grant is 1, it runs su to chmod the device first.
 * The descriptor returned by native open is wrapped in input and output file streams. Reads and
 * writes then use these streams directly on the caller's thread, gated by the inherited
 * mPortOpened flag.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import rego.printlib.printutil.LogOutFile;

/**
 * 串口通讯类
 */
public class SerialPort extends PortObjects{
	

	/**
	 * Implemented in the library loaded below; a null result means the device could not be opened.
	 */
	private native static FileDescriptor open(String path, int baudrate, int par, int flow);
	
    private native static void close();

    static {
        // Loaded when the class initializes, so the native methods resolve before any port call;
        // the class fails to load if the library is absent.
        System.loadLibrary("serialportprinter");
    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
     * sees one literal word; for example, a'b becomes 'a'\''b'.
     */
    private static String quoteShellArg(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }
	
	@Override
	public  boolean IsConnected(){
		return mPortOpened;
	}
	
	
	@Override
	public  int OpenPort(String port){
		int iRet = 0;
		// Defaults to 1, so the chmod attempt happens unless a third field says otherwise.
		int grantAccess = 1;
		 int flow = 0;
		mPortOpened = false;
		
		// For example, "path:9600:0:1" gives baud 9600, grant 0 and flow 1. At least the path and
		// baud fields are required, or strList[1] throws.
		String[] strList = port.split(":");
		if(strList == null)
			return iRet;
		
		File device = new File(strList[0]);
			
		int baudrate =  Integer.parseInt(strList[1].trim());
		
		if(strList.length>=3)
			grantAccess = Integer.parseInt(strList[2].trim());
		
		if(strList.length==4)
			 flow =  Integer.parseInt(strList[3].trim());
		
		
		// Tries su only when access is requested and the device lacks read or write permission.
		if (grantAccess == 1 && !(device.canRead() && device.canWrite())) {
            /* Missing read/write permission, trying to chmod the file */
            Process su;
			try {
				su = Runtime.getRuntime().exec("/system/bin/su");
				String cmd = "chmod 777 " + quoteShellArg(device.getAbsolutePath()) + "\n"
                    + "exit\n";
			    su.getOutputStream().write(cmd.getBytes());
			    // A nonzero su exit, or a device that is still inaccessible, ends in an unchecked
			    // SecurityException thrown out of OpenPort.
			    if ((su.waitFor() != 0) || !device.canRead()
			        || !device.canWrite()) {
			    			LogOutFile.d("open","open-------' su '-------SecurityException\r\n");
			                throw new SecurityException();
			    }
		     
			} catch (Exception e) {
				e.printStackTrace();
				LogOutFile.d("open","open-------' su '-------SecurityException\r\n");
				throw new SecurityException();
			   
			}
        
		}
			  
		// Parity is always passed as 0.
		FileDescriptor mFd = open(device.getAbsolutePath(),baudrate,0,flow);
		if (mFd == null) {
			LogOutFile.d("open","open-------' " + port + " '-------fail\r\n");
			return iRet;
		}
		
		 // Both streams share the same descriptor.
		 mInputStream = new FileInputStream(mFd);
	     mOutputStream = new FileOutputStream(mFd);
	     mPortOpened = true;
		
		LogOutFile.d("open","open-------' " + port);
		iRet = 1;
				
		return iRet;
	}

	@Override
	public  int ClosePort(){
		int iRet = 0;
		// Calls native close and reports 1 whether or not a port was open.
		close();
		mPortOpened = false;
		iRet =1;
		LogOutFile.d("close","");
		return iRet;
	}

	@Override
	public  int WriteToPort(byte[] btBuffer, int start, int length) {
		
		int iRet = 0;
		
		if(mPortOpened)
		{
	        try {
				// Returns the full length on success; an IOException or a closed port gives 0.
				mOutputStream.write(btBuffer,start,length);
				iRet = length;
				LogOutFile.d("write","length------' " + length);
				
			} catch (IOException e) {
				LogOutFile.d("write","exception-------' " + e.getMessage() + " '-------fail\r\n");
				e.printStackTrace();
			}
			
		}
		return iRet;
		
	}
	@Override
	public int ReadFromPort(byte[] btRead,int length){
		if(!mPortOpened)
			return 0;
		
		try {
			int available = 0;
			int timeout  = 0;			
			// 50 polls of 100 ms allow about five seconds of total idle waiting for the whole
			// call.
			int maxTimeout = 50;
			int iRTot = 0, iROne = 0;
			
			// 等待数据到达，超时计数在多次读取间累计
			while(true)
			{
				available = mInputStream.available();
				if(available == 0&&timeout<maxTimeout)
				{
					timeout++;
					Thread.sleep(100);
					continue;
				}
			
				// Once that wait is used up, the call returns 0 even if some bytes were already
				// copied into btRead.
				if(timeout>=maxTimeout)
					return 0;
				
				// Asks only for the remainder: with length 10 and 4 bytes already read, this
				// requests 6 more at offset 4.
				iROne = mInputStream.read(btRead, iRTot, length-iRTot);
				iRTot += iROne;
				if(iRTot==length)
				{
					LogOutFile.d("read","read-------' " + iRTot);
					return iRTot;
				}
			}
			
		} catch (IOException e) { 
			LogOutFile.d("read","exception-------' " + e.getMessage() + " '-------fail\r\n");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	/**
	 * 获取端口列表
	 */
	public ArrayList<String> GetBoundDevice()
	{
     	// Returns null; this class does not list ports.
     	return null;
	}
	


	@Override
	public int ReadFromPort(byte[] btRead) {
		int iROne = 0;
		if(!mPortOpened)
			return 0;
		try {
			// Non-blocking: returns 0 at once when nothing is buffered; otherwise does one read of
			// up to the whole buffer.
			int available = mInputStream.available();
			
			if(available == 0)
				return 0;
			
			iROne = mInputStream.read(btRead, 0, btRead.length);	
						
		} catch (IOException e) {
			LogOutFile.d("read","exception-------' " + e.getMessage() + " '-------fail\r\n");
		}
			
		// Logs the count, which is still 0 after an exception.
		LogOutFile.d("read","read-------' " + iROne);
		return iROne;
	}
	
	
}

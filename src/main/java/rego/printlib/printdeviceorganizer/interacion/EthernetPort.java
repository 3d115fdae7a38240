/*
 * Connects to a network printer over TCP from a "host:port" string and runs all socket I/O on a
 * worker thread. Each public call records an operation code (0 close, 1 send, 2 read) and its data
 * on the SocketThread, sets pending and notifies waitObject. The worker performs the operation,
 * clears pending and notifies resultObj. The caller waits on resultObj for at most one second.
 * waitObject is shared by the outer class, which waits up to two seconds on it for the connect
 * result, and by the worker, which waits on it for requests. The request fields hold one operation
 * at a time, so each call collects its result before returning.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * 网口(Socket)通信连接类
 */
public class EthernetPort extends PortObjects {
	

	/**
	 * Null until OpenPort runs; IsConnected treats null as closed.
	 */
	private SocketThread socketThread;
	/**
	 * Monitor shared with the worker: it signals that the connect attempt finished, and it wakes
	 * the worker for each new request.
	 */
	private Object waitObject;
	public String strPortName;
	
	

	public EthernetPort() {
		super();
		mPortOpened = false;
		waitObject = new Object();
	}

	@Override
	public  boolean IsConnected(){
		return socketThread != null && socketThread.isPortOpened();
	}

	@Override
	public  int OpenPort(String port){
		int iRet = 0;
		try {
			
			//解析网络参数
			String ipAddr = port.substring(0,port.indexOf(':'));
			// Everything after the first colon is the port number, so "printer:9100" gives host
			// "printer" and port 9100. Without a colon, indexOf returns -1 and the substring above
			// throws; the catch then leaves the result at 0.
			String temp = port.substring(port.indexOf(':')+1,port.length());
			int ipPort = Integer.parseInt(temp);
			
			socketThread = new SocketThread(ipAddr,ipPort);
			// The worker connects while holding waitObject and notifies it in a finally block, so
			// the wait below ends on success or on failure.
			new Thread(socketThread).start();
			synchronized (waitObject) {
				// Returns 1 if connected after at most 2000 ms of waiting, 2 if not, and 0 when
				// parsing or thread start threw.
				waitObject.wait(2000);
				if(socketThread.isPortOpened())
					iRet = 1;
				else
					iRet = 2;
			}
		} catch (Exception e) {
			Log.d("REGOLIB",e.getMessage());
		}
		return iRet;
	}

	@Override
	public  int ClosePort(){
		int iRet = 0;
		
		if(IsConnected())
		{
			// Returns 1 only when a connection existed, because the worker's ClosePort always
			// reports true; an unopened port gives 0.
			if(socketThread.ClosePort())
				iRet = 1;
		}
		
		return iRet;
	}

	@Override
	public  int WriteToPort(byte[] btBuffer, int start, int length) {
		
		int iRet = 0;
		
		if(IsConnected())
		{
			// Reports either the full length or 0; a partial count is never returned.
			if(socketThread.SendData( btBuffer,start, length))
				iRet = length;
		}
		return iRet;
		
	}

	@Override
	public  int ReadFromPort(byte[] btRead, int length) {
		int iRet =0;
		
		if(IsConnected())
		{
			// Passes on the worker's readLen: 0 after a read timeout or error, and -1 if the
			// stream has reached its end.
			iRet = socketThread.RecvData(btRead, length);
		}
		
		return iRet;
		
	}

	@Override
	public  int ReadFromPort(byte[] btRead) {
		int iRet =0;
		
		if(IsConnected())
		{
			
			// Asks for as many bytes as the whole buffer holds.
			iRet = socketThread.RecvData(btRead,btRead.length);
		}
		
		return iRet;
		
	}

	/**
	 * 获取设备列表（网口不支持，返回null）
	 */
	public static ArrayList<String> GetBoundDevices()
	{
		// Listing is not available for network ports, so callers must handle a null result.
		return null;
	}


	/**
	 * socket通信子线程
	 *
	 */
	private class SocketThread implements Runnable {
		
		/**
		 * 判断客户端口是否已打开
		 */
		public  boolean isPortOpened() {
			// True only between a successful connect in run() and a call to ClosePort.
			return portOpened;
		}
			
		/**
		 * 构造函数
		 */
		public SocketThread(String ipAddr,int ipPort) {
			
			super();
			this.ipAddr = ipAddr;
			this.ipPort = ipPort;				
			portOpened = false;
			// Operation codes read by run(): 0 closes the socket, 1 writes sendData, 2 reads into
			// readData.
			operType = 0;
			resultObj = new Object();
			readData = new byte[1024];
			readLen = 0;
			sendRet = false;
		}
		
		/**
		 * 发送数据
		 * @param Data byte数组
		 * @param pos 指针
		 * @param len byte长度
		 * @return 是否发送成功
		 */
		public boolean SendData(byte[] Data, int pos, int len)
		{    
			boolean bret = false;
			// The operation code and the copied data are stored before pending is set under
			// waitObject, so the worker sees them when it wakes.
			operType = 1;
			
			sendData = new byte[len];
			// The worker writes from its own copy of the data; a pos or len outside Data throws
			// here before any request is queued.
			System.arraycopy(Data, pos, sendData, 0, len);
			synchronized (waitObject) {
				pending = true;
				waitObject.notifyAll();
			}
			
			synchronized (resultObj) {
				try {
					// If the worker has already finished and cleared pending, its notify has
					// already happened, so waiting would only run to the timeout.
					if (pending)
						resultObj.wait(1000);
					if (sendRet){
						bret = true;
				    	Log.d("REGOLIB","");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
			return bret;	
		}
		
		public boolean ClosePort(){
			
			// portOpened is cleared at once, so IsConnected reports false before the worker has
			// closed the socket.
			operType = 0;
			portOpened = false;
			synchronized (waitObject) {
				pending = true;
				waitObject.notifyAll();
			}
			
			synchronized (resultObj) {
				try {
					if (pending)
						resultObj.wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
			
			// Always true, even when the one-second wait ended without the worker answering.
			return true;
		}
		
		/**
		 * 接收数据
		 * @param Data byte数组
		 * @param size 接收长度
		 * @return 返回长度
		 */
		public int RecvData( byte[] Data,int size)
		{    	
			// The worker reads up to readData.length, so the buffer is resized to the requested
			// count each time.
			readData = new byte[size];
			operType = 2;
			synchronized (waitObject) {
				pending = true;
				waitObject.notifyAll();
			}
			
			synchronized (resultObj) {
				try {
					if (pending)
						resultObj.wait(1000);
					// A result of 0 or -1 leaves Data untouched, but that value is still returned.
					if(readLen>0)
					{
						Log.d("REGOLIB",""+readLen);
						System.arraycopy(readData, 0, Data, 0, readLen);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
			}
			return readLen;
		}
		
		
		
		@Override
		public void run() {
			// 连接
			synchronized (waitObject) {
				// Connecting under waitObject makes OpenPort either block until this block ends or
				// be woken by the notify in finally.
				try {
					InetSocketAddress isa = new InetSocketAddress(ipAddr,ipPort);
					mmSocket = new Socket();
					// A connect attempt that takes longer than 2000 ms fails and leaves portOpened
					// false.
					mmSocket.connect(isa,2000);
					// Reads give up after 1000 ms with a SocketTimeoutException, which the read
					// branch below logs, leaving readLen at 0.
					mmSocket.setSoTimeout(1000);
					mmSocket.setTcpNoDelay(false);
					mmOutStream = mmSocket.getOutputStream();
					mmInStream = mmSocket.getInputStream();
					portOpened = true;
				} catch (Exception e) {
			        Log.d("REGOLIB",e.getMessage());
				}
				finally{
					waitObject.notifyAll();
				}
			}
			
			// 结果处理
			
			if(portOpened)
			while (true) {
				// Reached only after a successful connect; after a failed one the thread simply
				// ends.
				synchronized (waitObject) {
					try {
						// Looping on pending covers spurious wakeups and requests posted before
						// this wait began.
						while (!pending)
							waitObject.wait();
						if (operType == 0) {
							Log.d("REGOLIB","");
							try {
								mmSocket.close();
							} catch (IOException e) {
								Log.e("REGOLIB", "Exception during close", e);
							}
							// Leaving the loop ends the worker; the finally block still wakes the
							// caller in ClosePort.
							break;
						} else if (operType == 1) {
							Log.d("REGOLIB","");
							sendRet = false;
							try {
								mmOutStream.write(sendData,0,sendData.length);
								sendRet = true;
							} catch (IOException e) {
								Log.e("REGOLIB", "Exception during write", e);
							}
						} else if (operType == 2) {
							readLen = 0;
							Log.d("REGOLIB","");
							try {
								// Returns however many bytes arrived, up to readData.length, or -1
								// at end of stream.
								readLen  = mmInStream.read(readData, 0, readData.length);
							} catch (IOException e) {
								Log.e("REGOLIB", "Exception during read",e);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
					finally{
						// Runs after every operation, including close and interrupts, so a waiting
						// caller is always released. The lock order is waitObject then resultObj,
						// and callers release waitObject before taking resultObj.
						synchronized (resultObj) {
							pending = false;
							resultObj.notifyAll();						
						}
					}
				}
				
			}
			Log.d("REGOLIB","");
		}
		
		private int operType;
		
		private Object resultObj;
		private String ipAddr;
		private Socket mmSocket;
		private  int ipPort;
		private InputStream mmInStream;
		private OutputStream mmOutStream;
		private boolean portOpened;
			
		private byte[] readData;
		private int readLen;
		private byte[] sendData ;
		private boolean sendRet;
		/**
		 * Set by the caller when it posts a request and cleared by the worker when it finishes.
		 */
		private boolean pending;
		
	}
	
		
}

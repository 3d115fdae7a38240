/*
 * Declares what every printer link must do: open from an address string, then write, read and
 * close, with int results as status codes or byte counts; subclasses share the open flag and both
 * streams.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 端口通信基类：网口、串口、USB
 */
public abstract class PortObjects {

	protected boolean mPortOpened;
	protected InputStream mInputStream;
	protected OutputStream mOutputStream;

	public abstract boolean IsConnected();

	public abstract int OpenPort(String port);

	public abstract int ClosePort();

	public abstract int WriteToPort(byte[] btBuffer, int start, int length);

	public abstract int ReadFromPort(byte[] btRead, int length);

	public abstract int ReadFromPort(byte[] btRead);
}

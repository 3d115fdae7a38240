/*
 * serialportprinter: the JNI library of SerialPort.
 * open() opens the device and sets it raw at the given baud rate, without
 * parity (par 0), with RTS/CTS where flow is 1;
 * close() closes the descriptor that open() gave.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static int serial_fd = -1;

static speed_t getBaudrate(jint baudrate)
{
	switch (baudrate) {
	case 1200: return B1200;
	case 2400: return B2400;
	case 4800: return B4800;
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	case 230400: return B230400;
	case 460800: return B460800;
	case 921600: return B921600;
	default: return 0;
	}
}

JNIEXPORT jobject JNICALL Java_rego_printlib_printdeviceorganizer_interacion_SerialPort_open(
		JNIEnv *env, jclass clazz, jstring path, jint baudrate, jint par, jint flow)
{
	speed_t speed = getBaudrate(baudrate);
	struct termios cfg;
	const char *name;
	int fd;

	if (speed == 0)
		return NULL;
	name = (*env)->GetStringUTFChars(env, path, NULL);
	fd = open(name, O_RDWR | O_NOCTTY);
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (fd < 0)
		return NULL;

	if (tcgetattr(fd, &cfg) != 0) {
		close(fd);
		return NULL;
	}
	cfmakeraw(&cfg);
	cfsetispeed(&cfg, speed);
	cfsetospeed(&cfg, speed);
	cfg.c_cflag |= CLOCAL | CREAD;
	if (flow == 1)
		cfg.c_cflag |= CRTSCTS;
	else
		cfg.c_cflag &= ~CRTSCTS;
	if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
		close(fd);
		return NULL;
	}

	jclass cFileDescriptor = (*env)->FindClass(env, "java/io/FileDescriptor");
	jmethodID iFileDescriptor = (*env)->GetMethodID(env, cFileDescriptor, "<init>", "()V");
	jfieldID descriptorID = (*env)->GetFieldID(env, cFileDescriptor, "fd", "I");
	jobject mFileDescriptor = (*env)->NewObject(env, cFileDescriptor, iFileDescriptor);
	(*env)->SetIntField(env, mFileDescriptor, descriptorID, (jint) fd);
	serial_fd = fd;
	return mFileDescriptor;
}

JNIEXPORT void JNICALL Java_rego_printlib_printdeviceorganizer_interacion_SerialPort_close(
		JNIEnv *env, jclass clazz)
{
	if (serial_fd >= 0) {
		close(serial_fd);
		serial_fd = -1;
	}
}

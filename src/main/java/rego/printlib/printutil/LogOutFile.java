/*
 * Appends one "tag: msg" line per call to a file in external storage, reopening the file every
 * time and dropping any IOException.
 */
package rego.printlib.printutil;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 调试日志：写入日志文件，写入失败时忽略
 */
public class LogOutFile {

	public static void d(String tag, String msg) {
		File file = new File(Environment.getExternalStorageDirectory(), "printlib_log.txt");
		// Append mode keeps earlier lines, and try-with-resources closes the writer even when the
		// write fails.
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(tag + ": " + msg + "\n");
		} catch (IOException e) {
		}
	}
}

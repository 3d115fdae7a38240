/*
 * Keeps the app's Context in one static field, which is set before use.
 */
package rego.printlib.printdeviceorganizer.command;

import android.content.Context;

/**
 * 打印模块与应用的连接：应用设置其Context
 */
public class PrintModuleAdapter {

	public static Context mContext;
}

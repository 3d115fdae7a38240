/*
 * Named choices for placing text horizontally and vertically inside a box.
 */
package rego.printlib.export;

/**
 * 预定义类型
 */
public class preDefiniation {

	public enum AlignType {
		AT_LEFT, AT_CENTER, AT_RIGHT
	}

	public enum ValignType {
		VT_TOP, VT_MIDDLE, VT_BOTTOM
	}
}

/*
 * Holds a white ARGB_8888 bitmap of the given size, with a Canvas that draws into it and a Path,
 * so drawing code renders onto one shared page image.
 */
package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

/**
 * 绘图画布：白色背景位图
 */
public class PrintDrawGraphic {

	public Bitmap mBK_bmp;
	public Canvas mBK_Canvas;
	public Path mBK_Path;

	public PrintDrawGraphic(int width, int height) {
		mBK_bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A new ARGB_8888 bitmap starts fully transparent, so it is filled with white before
		// anything is drawn.
		mBK_bmp.eraseColor(Color.WHITE);
		mBK_Canvas = new Canvas(mBK_bmp);
		mBK_Path = new Path();
	}
}

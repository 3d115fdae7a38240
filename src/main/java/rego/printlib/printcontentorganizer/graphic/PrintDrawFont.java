/*
 * Draws text onto a PrintDrawGraphic's background canvas in two ways. One wraps text with an
 * Android StaticLayout using a paint styled by SetFont. The other splits and places lines itself
 * inside a box with horizontal and vertical alignment. The paints and the wrap width are static
 * fields, so settings from one call carry into later calls from any caller, and each draw ends by
 * resetting the graphic's path.
 */
package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

import rego.printlib.export.preDefiniation;

public class PrintDrawFont {
	/**
	 * Shared by SetFont and the StaticLayout DrawText; the boxed DrawText uses mPaint, so
	 * SetFont's bold, skew and underline never reach it.
	 */
	private static TextPaint mTextPaint = new TextPaint(); // 画笔
	/**
	 * Wrap width for the StaticLayout; zero means take the bitmap width at the next draw, and that
	 * width then stays until SetFont sets another.
	 */
	private static int lineWidth = 0;
	private static Paint mPaint = new Paint(); // 画笔

	public static void SetFont(boolean bold, float ita, boolean under, Typeface font, int LineWidth) {
		lineWidth = LineWidth;
		mTextPaint.setFakeBoldText(bold);
		mTextPaint.setTextSkewX(ita);
		mTextPaint.setUnderlineText(under);
		if (font != null)
			mTextPaint.setTypeface(font);
	}

	public static boolean DrawText(PrintDrawGraphic pdg, int x, int y, String szText, int nFontSize) {

		// 抖动与线性文本缩放
		mTextPaint.setFlags(Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG);
		mTextPaint.setColor(Color.BLACK); // 设定颜色
		mTextPaint.setTextSize(nFontSize); // 设定字体大小
		mTextPaint.setStyle(Paint.Style.FILL); // 设置绘制模式
		// Integer division, so size 20 gives width 2 and sizes under 8 give 0; the STROKE style
		// set next replaces FILL, so glyphs are drawn as outlines.
		mTextPaint.setStrokeWidth(nFontSize / 8);
		mTextPaint.setStyle(Paint.Style.STROKE);
		if (lineWidth == 0)
			lineWidth = pdg.mBK_bmp.getWidth();
		StaticLayout layout = new StaticLayout(szText, mTextPaint, lineWidth,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		// StaticLayout draws from the origin, so the canvas moves to (x, y) and is moved back
		// after, keeping later drawing on the same canvas unshifted.
		pdg.mBK_Canvas.translate(x, y); // 起始坐标
		layout.draw(pdg.mBK_Canvas);
		pdg.mBK_Canvas.translate(-x, -y);
		pdg.mBK_Path.reset();
		return true;
	}

	public static int rotate = 0;
	public static boolean DrawText(PrintDrawGraphic pdg, int left, int top, int right, int bottom, String szText,
			int textSize, preDefiniation.AlignType alignType, preDefiniation.ValignType vAlignType) {
		mPaint.setColor(Color.BLACK); // 设定颜色
		mPaint.setTextSize(textSize); // 设定字体大小
		mPaint.setStyle(Paint.Style.FILL); // 设置绘制模式
		float x = 0.0F;
		float y = 0.0F;
		int paddingWidth = 3;
		int paddingHeight = 3;

		Rect rect = new Rect();
		mPaint.getTextBounds(szText, 0, szText.length(), rect);
		int strHeight = rect.height();

		String[] strList = null;
		int[] strWidth = null;

		if (szText.indexOf("\n") != -1) {
			strList = szText.split("\n");
			strWidth = new int[strList.length];
		} else {
			strList = new String[1];
			strList[0] = szText;
			strWidth = new int[1];
		}

		ArrayList<String> strLines = new ArrayList<String>();
		// Width left after the 3-pixel left padding; left 0 and right 103 give 100.
		int iAvailWidth = right - left - paddingWidth;
		for (int k = 0; k < strList.length; k++) {
			mPaint.getTextBounds(strList[k], 0, strList[k].length(), rect);
			strWidth[k] = rect.width();

			if (strWidth[k] > iAvailWidth) {
				int sIndex = 0;
				// Number of cuts expected; a 250-wide line in 100 gives 2, and after the last cut
				// the rest of the line is added whole.
				int iRetCount = strWidth[k] / iAvailWidth;
				// 按可用宽度拆分过长的行
				for (int i = 0; i <= strList[k].length(); i++) {
					// Measures the piece from sIndex to i; once it is wider than the box, the
					// piece ending two characters back is kept and the next piece starts there.
					mPaint.getTextBounds(strList[k], sIndex, i, rect);
					if (rect.width() > iAvailWidth) {
						strLines.add(strList[k].substring(sIndex, i - 2));
						sIndex = i - 2;
						iRetCount--;
						if (iRetCount == 0) {
							strLines.add(strList[k].substring(sIndex, strList[k].length()));
							break;
						}
					}
				}
			} else {
				strLines.add(strList[k]);
			}
		}

		int iLinesBelow = strLines.size() - 1;

		int iCount = 0;
		for (String strOne : strLines) {
			// With more than one line, alignment becomes left and bottom becomes middle, so centre
			// and right only ever use the single line's width.
			if (iLinesBelow > 0) { // 多行强制左对齐
				alignType = preDefiniation.AlignType.AT_LEFT;
				if (vAlignType == preDefiniation.ValignType.VT_BOTTOM)
					vAlignType = preDefiniation.ValignType.VT_MIDDLE;
			}

			if (alignType == preDefiniation.AlignType.AT_LEFT) {
				x = left + paddingWidth;
			} else if (alignType == preDefiniation.AlignType.AT_CENTER) {
				x = (right + left - strWidth[iCount]) / 2;
			} else if (alignType == preDefiniation.AlignType.AT_RIGHT) {
				x = right - strWidth[iCount] - paddingWidth;
			}

			if (vAlignType == preDefiniation.ValignType.VT_TOP) {
				y = top + strHeight + paddingHeight; // 左上角一直为起始坐标
			} else if (vAlignType == preDefiniation.ValignType.VT_MIDDLE) {
				// y is the baseline; top and bottom both move down by strHeight plus 3 per line,
				// so top 0, bottom 100, height 20 and three lines give baselines 40, 73 and 106.
				y = (bottom + top + strHeight - iLinesBelow * strHeight) / 2;
			} else if (vAlignType == preDefiniation.ValignType.VT_BOTTOM) {
				// Reached only for a single line; bottom 100 and height 20 give baseline 87.
				y = bottom - strHeight / 2 - paddingHeight - iLinesBelow * strHeight;
			}

			pdg.mBK_Canvas.drawText(strOne, x, y, mPaint);
			bottom += strHeight + paddingHeight;
			top += strHeight + paddingHeight;

			iLinesBelow--;
			iCount++;
		}
		pdg.mBK_Path.reset();
		return true;
	}
	
}

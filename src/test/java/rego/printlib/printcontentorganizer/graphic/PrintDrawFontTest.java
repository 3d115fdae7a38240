/*
 * Checks where PrintDrawFont places text on a PrintDrawGraphic canvas by reading back
 * Robolectric's log of the strings drawn and their anchor points. Text measures zero, so every
 * expected coordinate comes from the box edges alone.
 */
package rego.printlib.printcontentorganizer.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;

import rego.printlib.export.preDefiniation.AlignType;
import rego.printlib.export.preDefiniation.ValignType;

/** Robolectric's canvas records each text and where; it measures text as zero wide and high. */
@RunWith(RobolectricTestRunner.class)
public class PrintDrawFontTest {

	/**
	 * Draws into the box left 10, top 20, right 110, bottom 60 at size 24 and returns the canvas
	 * log; the draw itself must report success.
	 */
	private static ShadowCanvas drawBoxed(String text, AlignType align, ValignType valign) {
		PrintDrawGraphic pdg = new PrintDrawGraphic(384, 200);
		assertTrue(PrintDrawFont.DrawText(pdg, 10, 20, 110, 60, text, 24, align, valign));
		return shadowOf(pdg.mBK_Canvas);
	}

	@Test
	public void drawTextLaysTheTextOntoTheCanvas() {
		PrintDrawGraphic pdg = new PrintDrawGraphic(384, 200);
		assertTrue(PrintDrawFont.DrawText(pdg, 5, 7, "hello printer", 24));
		ShadowCanvas canvas = shadowOf(pdg.mBK_Canvas);
		assertEquals(1, canvas.getTextHistoryCount());
		assertEquals("hello printer", canvas.getDrawnTextEvent(0).text);
	}

	@Test
	public void boxedTextIsPlacedByItsAlignments() {
		// Horizontal anchors are left 10+3=13, centre (10+110)/2=60 and right 110-3=107, so both
		// side alignments keep a 3-pixel inset.
		assertEquals(13f, drawBoxed("x", AlignType.AT_LEFT, ValignType.VT_TOP).getDrawnTextEvent(0).x, 0f);
		assertEquals(60f, drawBoxed("x", AlignType.AT_CENTER, ValignType.VT_TOP).getDrawnTextEvent(0).x, 0f);
		assertEquals(107f, drawBoxed("x", AlignType.AT_RIGHT, ValignType.VT_TOP).getDrawnTextEvent(0).x, 0f);
		// Vertical anchors follow the same pattern: top 20+3=23, middle (20+60)/2=40, bottom
		// 60-3=57.
		assertEquals(23f, drawBoxed("x", AlignType.AT_LEFT, ValignType.VT_TOP).getDrawnTextEvent(0).y, 0f);
		assertEquals(40f, drawBoxed("x", AlignType.AT_LEFT, ValignType.VT_MIDDLE).getDrawnTextEvent(0).y, 0f);
		assertEquals(57f, drawBoxed("x", AlignType.AT_LEFT, ValignType.VT_BOTTOM).getDrawnTextEvent(0).y, 0f);
	}

	@Test
	public void severalLinesAreDrawnLineUnderLineLeftAligned() {
		// Text with several lines drops the requested AT_RIGHT and VT_BOTTOM: both lines sit at
		// the left inset 13, the first at the middle height 40 and the next 3 lower.
		ShadowCanvas canvas = drawBoxed("one\ntwo", AlignType.AT_RIGHT, ValignType.VT_BOTTOM);
		TextHistoryEvent first = canvas.getDrawnTextEvent(0);
		TextHistoryEvent second = canvas.getDrawnTextEvent(1);
		assertEquals("one", first.text);
		assertEquals("two", second.text);
		assertEquals(13f, first.x, 0f);
		assertEquals(13f, second.x, 0f);
		assertEquals(40f, first.y, 0f);
		assertEquals(43f, second.y, 0f);
	}
}

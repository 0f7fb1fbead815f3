/*
 * Checks Yodo1Local.getSubContentString, which keeps the longest prefix whose width fits.
 * Characters below 127 count 1 and all others count 3. For example, "a中b文c" at width 7 gives
 * a(1)+中(3)+b(1)=5, and adding 文 would make 8, so the result is "a中b".
 */
package com.drateno;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A display string cut to a width, ASCII 1 and any other char 3. */
public class SubContentStringTest {

	@Test
	public void cutsToTheWidthAsItsCommentGives() {
		assertEquals("ab", Yodo1Local.getSubContentString("ab中", 4));
		assertEquals("ab中", Yodo1Local.getSubContentString("ab中", 5));
		assertEquals("ab中", Yodo1Local.getSubContentString("ab中", 9));
		assertEquals("", Yodo1Local.getSubContentString("", 3));
	}

	@Test
	public void widthRule_onMixedText() {
		assertEquals("a中b", Yodo1Local.getSubContentString("a中b文c", 5));
		assertEquals("a中b", Yodo1Local.getSubContentString("a中b文c", 7));
		assertEquals("a中b文", Yodo1Local.getSubContentString("a中b文c", 8));
		assertEquals("中", Yodo1Local.getSubContentString("中文", 5));
		assertEquals("~", Yodo1Local.getSubContentString("~\u007f", 3)); // 127 is not below 127
	}
}

/*
 * Checks DialogManager's showDialog as the native side calls it: the three labels map to the
 * negative, positive and neutral buttons, an empty third label hides the neutral button, and each
 * click tells the game "jniOnDialogClicked" with index 0, 1 or 2. The reports are read back
 * through AdManagerTest.engine.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;

import com.drateno.GameStart;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DialogManagerTest {

	@Before
	public void setUp() throws Exception {
		GameStart.start();
	}

	/** The native side's DialogManager.showDialog; returns the dialog it shows. */
	static AlertDialog show(String button0, String button1, String button2) throws Exception {
		// showDialog is not public, so reflection calls it with six strings: title, message, the
		// three button labels and an empty final string.
		Method show = DialogManager.class.getDeclaredMethod("showDialog", String.class, String.class, String.class, String.class, String.class, String.class);
		show.setAccessible(true);
		show.invoke(null, "Title", "Message", button0, button1, button2, "");
		// The dialog is shown through the main looper, so idling is needed before
		// getLatestAlertDialog finds it showing.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static void click(AlertDialog dialog, int which) {
		// Idling after the click lets the report reach the game before it is read.
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showDialog_twoButtons_eachClickReportedWithItsIndex() throws Exception {
		AlertDialog dialog = show("No", "Yes", "");
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// An empty third label leaves the neutral button GONE.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		// Each click uses its own dialog; the reports come in click order, negative as 0 and
		// positive as 1.
		click(show("No", "Yes", ""), AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("jniOnDialogClicked 0", "jniOnDialogClicked 1"), AdManagerTest.engine("jniOnDialogClicked"));
	}

	@Test
	public void showDialog_threeButtons_thirdReportsIndexTwo() throws Exception {
		AlertDialog dialog = show("No", "Yes", "Later");
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(List.of("jniOnDialogClicked 2"), AdManagerTest.engine("jniOnDialogClicked"));
	}
}

/*
 * Checks that Yodo1Local's purchase flags survive a write and read of its save file, and that each
 * getIs* query reflects its own flag. The flags are static, so tests clear them first and again
 * afterwards.
 */
package com.drateno;

import static org.junit.Assert.assertEquals;

import com.hg.android.cocos2dx.hgext.Main;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchases kept in the save file and the getIs* queries. */
@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {

	@After
	public void clearFlags() {
		PurchaseTest.clearFlags(); // static: they outlive a test
	}

	/** Names of the flags whose getIs* query answers true. */
	static Set<String> queried() throws Exception {
		Set<String> set = new TreeSet<>();
		for (Method m : Yodo1Local.class.getMethods()) {
			// "getIs" has 5 characters, so "getIsShovel" maps to "isShovel", the matching field
			// name. This assumes every getIs* method is static, takes no arguments and returns a
			// boolean.
			if (m.getName().startsWith("getIs") && (Boolean) m.invoke(null)) set.add("is" + m.getName().substring(5));
		}
		return set;
	}

	@Test
	public void saveThenRead_restoresEachFlagInItsPlace() throws Exception {
		PurchaseTest.clearFlags();
		Main main = (Main) GameStart.start();
		int saved = 0;
		for (Field f : Yodo1Local.class.getFields()) {
			if (f.getType() != boolean.class || f.getName().matches("is(Small|Big)Prestige")) continue;
			saved++;
			f.setBoolean(null, true);
			// Setting one flag, saving, clearing and then reading must bring back only that flag,
			// so each flag has its own slot in the file.
			main.yodo1local.saveData();
			PurchaseTest.clearFlags();
			main.yodo1local.readData();
			assertEquals(Set.of(f.getName()), queried());
			PurchaseTest.clearFlags();
		}
		assertEquals(13, saved);
	}

	@Test
	public void noFileLeavesAllFalse_shortFileLoadsItsStart() throws Exception {
		PurchaseTest.clearFlags();
		Main main = (Main) GameStart.start();
		assertEquals(Set.of(), queried());

		// The file holds only two booleans. They load into the first two slots, and isShovel, set
		// in memory beforehand and lying past the file's end, stays true.
		try (DataOutputStream out = new DataOutputStream(main.openFileOutput("towns7.txt", 0))) {
			out.writeBoolean(true);
			out.writeBoolean(true);
		}
		Yodo1Local.isShovel = true;
		main.yodo1local.readData();
		assertEquals(Set.of("isDoublePrestige", "isFastForward", "isShovel"), queried());
	}
}

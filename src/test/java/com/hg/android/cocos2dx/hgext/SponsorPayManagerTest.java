/*
 * Checks that SponsorPayManager.getUuid keeps one UUID in its static cache field mUuid and stores
 * it in the "options" preferences under "UniqueIdent". After the cache is cleared, the same value
 * is read back instead of a new one being made.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.*;

import android.content.Context;

import com.drateno.GameStart;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SponsorPayManagerTest {

	@Test
	public void getUuid_sameAcrossCallsAndAfterTheCacheIsCleared() throws Exception {
		GameStart.start();
		Field cache = SponsorPayManager.class.getDeclaredField("mUuid");
		cache.setAccessible(true);
		// The cache is cleared first because it is static and an earlier use may have filled it.
		cache.set(null, null);
		UUID uuid = SponsorPayManager.getUuid();
		assertSame(uuid, SponsorPayManager.getUuid());
		assertEquals(uuid.toString(), RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).getString("UniqueIdent", null));
		cache.set(null, null);
		// assertEquals, not assertSame: after clearing, a new object is built with the stored
		// value.
		assertEquals(uuid, SponsorPayManager.getUuid());
	}
}

/*
 * Checks what LicenseCheckerWrapper tells the game: after initialize, doCheck ends in
 * "jniOnLicenseDisallowed false", and without initialize doCheck tells nothing. A salt that is not
 * valid base64 still lets initialize succeed. setUp calls cleanup() after starting the game so
 * that no wrapper state from an earlier test remains.
 */
package com.hg.android.cocos2dx.hgext;

import static org.junit.Assert.*;

import com.drateno.GameStart;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LicenseCheckerWrapperTest {

	@Before
	public void setUp() throws Exception {
		GameStart.start();
		LicenseCheckerWrapper.cleanup();
	}

	@Test
	public void initializeThenCheck_serverRefuses_gameIsTold() {
		LicenseCheckerWrapper.initialize("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA", "AQIDBAUGBwgJCgsMDQ4PEBESExQ=");
		LicenseCheckerWrapper.doCheck();
		assertEquals(List.of("jniOnLicenseDisallowed false"), AdManagerTest.engine("jniOnLicense"));
	}

	@Test
	public void badSaltStillInitialises_noInitializeNoCheck() {
		LicenseCheckerWrapper.doCheck();
		// With no initialize first, the check reports nothing at all.
		assertTrue(AdManagerTest.engine("jniOnLicense").isEmpty());
		LicenseCheckerWrapper.initialize("key", "not*base64!");
		LicenseCheckerWrapper.doCheck();
		assertEquals(List.of("jniOnLicenseDisallowed false"), AdManagerTest.engine("jniOnLicense"));
	}
}

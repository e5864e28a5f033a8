/*
 * Checks UID.getUuid: a length of 32 or less, such as 8, gives "B" and 31 hex digits, and 35
 * prepends 3 characters, the first A to D. A length of 0 gives null. With auto-login "true", login
 * type "0" adds an HAU prefix and "1" an FAU prefix, while an empty flag adds neither.
 */
package com.lanvovia.sso.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UIDTest {

	@Test
	public void uuidStartsWithBAndPadsPast32() {
		assertTrue(UID.getUuid(32).matches("B[0-9A-F]{31}"));
		String padded = UID.getUuid(35);
		assertEquals(35, padded.length());
		assertTrue(padded.matches("[A-D][A-Z0-9]{2}B[0-9A-F]{31}"));
		assertTrue(UID.getUuid(8).matches("B[0-9A-F]{31}"));
		assertNull(UID.getUuid(0));
	}

	@Test
	public void autoLoginUuidGetsHauOrFauPrefix() {
		assertTrue(UID.getUuid(32, "true", "00200", "0").startsWith("HAU"));
		assertTrue(UID.getUuid(32, "true", "00200", "1").startsWith("FAU"));
		String padded = UID.getUuid(34, "true", "00200", "1");
		assertEquals(34, padded.length());
		assertTrue(padded.startsWith("FAU"));
		String plain = UID.getUuid(32, "", "00200", "0");
		assertEquals(32, plain.length());
		assertTrue(!plain.startsWith("HAU") && !plain.startsWith("FAU"));
		assertNull(UID.getUuid(0, "true", "00200", "0"));
	}
}

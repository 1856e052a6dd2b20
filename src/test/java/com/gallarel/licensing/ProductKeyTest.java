/*
 * Drives ProductKey's static state in two stages: init(null) makes the next isKeyValid call throw
 * NotInitializedException, then init with a three-byte stream lets isKeyValid run and return false
 * for each key tried.
 */
package com.gallarel.licensing;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The product key check as Builder.setRunTypeFromProductKey calls it: nothing passes it. */
public class ProductKeyTest {

	@Test
	public void refusesEveryKeyAndRefusesToCheckBeforeInit() throws Exception {
		ProductKey.init(null);
		try {
			ProductKey.isKeyValid("ABCD-EFGH-IJKL-MNOP", ProductKey.GALLAREL_APPS.GALLAREL, 3);
			fail("checked a key without a key store");
		} catch (NotInitializedException expected) {
		}

		ProductKey.init(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		for (String key : new String[] { "ABCD-EFGH-IJKL-MNOP", "", "0000-0000-0000-0000" })
			assertFalse(key, ProductKey.isKeyValid(key, ProductKey.GALLAREL_APPS.getByValue("Gallarel"), 3));
		assertFalse(ProductKey.isKeyValid(null, null, 0));
		// The run type stays TRIAL after the refused checks, and getByValue gives null for a name
		// it does not know.
		assertEquals(ProductKey.APP_TYPES.TRIAL, ProductKey.getType());
		assertNull(ProductKey.GALLAREL_APPS.getByValue("Other"));
	}
}

/*
 * Asks for 50 ids before setIdTypeName("sms") and 50 after it, and expects 100 distinct strings in
 * the set, so no id repeats within either mode or across the two.
 */
package com.beltelix.data;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class GuidGeneratorTest {

	@Test
	public void randomAndNamedIdsNeverRepeat() throws DataException {
		GuidGenerator generator = new GuidGenerator();
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 50; i++) {
			ids.add(generator.generateId());
		}
		generator.setIdTypeName("sms");
		for (int i = 0; i < 50; i++) {
			ids.add(generator.generateId());
		}
		assertEquals(100, ids.size());
	}
}

/*
 * Checks that ContactState.released() nulls both its entry list and its data list, and also
 * empties the list object that was handed to setDataList.
 */
package com.brinofen.sinldo.model;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactStateTest {

	@Test
	public void releasedEmptiesTheSharedListsInPlace() {
		ContactState state = new ContactState();
		state.addEntryList(new ContactState.Entry());
		List<Document> shared = new ArrayList<Document>();
		shared.add(new ContactState.Entry());
		state.setDataList(shared);

		state.released();

		assertNull(state.getEntryList());
		assertNull(state.getDataList());
		// The caller's own list must end up empty, not merely detached from the state.
		assertTrue(shared.isEmpty());
	}
}

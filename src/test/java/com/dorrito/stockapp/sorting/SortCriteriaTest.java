/*
 * Checks that a sort choice saved through SortCriteria survives a simulated restart. It expects
 * ByName to come back with ascending order, sorting to count as enabled once something has been
 * saved, and the display string to be "Name". setUp resets stored state, so sorting starts out
 * disabled.
 */
package com.dorrito.stockapp.sorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrito.stockapp.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortCriteriaTest {

    @Before
    public void setUp() {
        TestApp.resetProcessState();
    }

    @Test
    public void savedCriteriaAndOrderAreReadBackAfterARestart() {
        assertFalse(SortCriteria.isSortEnabled());
        SortCriteria byName = SortCriteria.ByName;
        byName.setAscending(true);
        SortCriteria.saveToPrefs(byName);

        TestApp.restart();
        SortCriteria loaded = SortCriteria.loadFromPrefs();
        assertEquals(SortCriteria.ByName, loaded);
        assertTrue(loaded.isAscending());
        assertTrue(SortCriteria.isSortEnabled());
        assertEquals("Name", loaded.toString());
    }
}

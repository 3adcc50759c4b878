package app.lock.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import io.realm.Realm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockRecordStoreTest {
    @Test
    public void savedRecordsGetRisingIdsAndDeleteRemovesOnlyTheGivenId() {
        Realm.deleteRealm(Realm.getDefaultConfiguration()); // set up by MyApplication.onCreate
        LockRecordStore store = LockRecordStore.getInstance(Robolectric.buildActivity(Activity.class).get());
        assertTrue(store.saveLock("AA:BB", 1, "Front", 1.5, 2.5, "SN1", true));
        assertTrue(store.saveLock("CC:DD", 2, "Back", 3.5, 4.5, "SN2", false));
        assertEquals(1, store.queryLocks().get(0).readRecordId());
        assertEquals(2, store.queryLocks().get(1).readRecordId());
        assertEquals("CC:DD", store.queryLocks().get(1).readMacAddress());

        assertTrue(store.deleteLock(9));
        assertEquals(2, store.queryLocks().size());
        assertTrue(store.deleteLock(1));
        assertEquals(1, store.queryLocks().size());
        assertEquals("Back", store.queryLocks().get(0).readLockName());
    }
}

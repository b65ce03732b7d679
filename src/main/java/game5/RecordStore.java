/*
 * Wraps MIDP record stores so that each name holds at most one record. load opens a store without
 * creating it and reads record 1. save opens with create and either overwrites that record or adds
 * it. Every error is swallowed, so load returns null and save changes nothing.
 */
package game5;

/**
 * The client's own store: one record store of a single record per name, over
 * javax.microedition.rms.
 */
public final class RecordStore {

    private RecordStore() {
    }

    /**
     * The bytes saved under name, or null when there are none or the store cannot be read.
     */
    public static byte[] load(String name) {
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            try {
                // Record id 1 is the first id a new store hands out, so the record that save adds
                // is the one read here.
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                // The finally block closes the store on the return path as well as when reading
                // fails.
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces what is saved under name. A store that cannot be written keeps nothing.
     */
    public static void save(String name, byte[] data) {
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            try {
                // setRecord overwrites the existing record, so repeated saves keep a single record
                // instead of appending more.
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Gives the game one static entry point for opening its record stores, passing straight through to
 * MIDP's openRecordStore.
 */
package lib;

import javax.microedition.rms.RecordStoreException;

/** Opens the game's MIDP record stores. */
public final class RecordStore {
    public static javax.microedition.rms.RecordStore apenRecordStore(String name, boolean create)
            throws RecordStoreException {
        return javax.microedition.rms.RecordStore.openRecordStore(name, create);
    }
}

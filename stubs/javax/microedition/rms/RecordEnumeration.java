/*
 * Stand-in for the J2ME bridge: walks the ids of a record store in ascending order.
 */
package javax.microedition.rms;

public class RecordEnumeration {

    private final int[] iIds;
    private int iPos;

    RecordEnumeration(int[] ids) {
        iIds = ids;
    }

    public int nextRecordId() throws RecordStoreException {
        if (iPos >= iIds.length) {
            throw new RecordStoreException("no more records");
        }
        return iIds[iPos++];
    }
}

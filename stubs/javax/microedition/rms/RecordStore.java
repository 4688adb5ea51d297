/*
 * Stand-in for the J2ME bridge: a MIDP record store kept as one file under the app's files
 * folder. Records are numbered from 1; every change is written to the file at once.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.TreeMap;

import javax.microedition.midlet.MIDlet;

public class RecordStore {

    private static final Object iLock = new Object();
    private final File iFile;
    private final TreeMap<Integer, byte[]> iRecords = new TreeMap<Integer, byte[]>();
    private int iNextId = 1;

    private RecordStore(File file) {
        iFile = file;
    }

    public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
        synchronized (iLock) {
            try {
                File dir = new File(MIDlet.DEFAULT_ACTIVITY.getFilesDir(), "rms");
                // Each open builds a new object from the file, unlike MIDP, which gives back the
                // same RecordStore while it is open, so two opens here keep separate records and
                // each write replaces the other's file.
                RecordStore rs = new RecordStore(new File(dir, URLEncoder.encode(name, "UTF-8")));
                if (rs.iFile.exists()) {
                    DataInputStream in = new DataInputStream(new FileInputStream(rs.iFile));
                    try {
                        rs.iNextId = in.readInt();
                        for (int n = in.readInt(); n > 0; n--) {
                            int id = in.readInt();
                            byte[] data = new byte[in.readInt()];
                            in.readFully(data);
                            rs.iRecords.put(id, data);
                        }
                    } finally {
                        in.close();
                    }
                } else if (create) {
                    dir.mkdirs();
                    rs.write();
                } else {
                    // MIDP throws the subclass RecordStoreNotFoundException here, not a plain
                    // RecordStoreException.
                    throw new RecordStoreException("record store not found: " + name);
                }
                return rs;
            } catch (IOException e) {
                throw new RecordStoreException(e.toString());
            }
        }
    }

    /**
     * Closing does nothing here, so later calls still work, whereas MIDP throws
     * RecordStoreNotOpenException once every open has been closed.
     */
    public void closeRecordStore() {
    }

    public int getNumRecords() {
        synchronized (iLock) {
            return iRecords.size();
        }
    }

    public byte[] getRecord(int id) throws RecordStoreException {
        synchronized (iLock) {
            byte[] data = iRecords.get(id);
            if (data == null) {
                throw new RecordStoreException("invalid record id " + id);
            }
            return data.clone();
        }
    }

    public int addRecord(byte[] data, int offset, int length) throws RecordStoreException {
        synchronized (iLock) {
            int id = iNextId++;
            iRecords.put(id, Arrays.copyOfRange(data, offset, offset + length));
            write();
            return id;
        }
    }

    public void setRecord(int id, byte[] data, int offset, int length) throws RecordStoreException {
        synchronized (iLock) {
            if (!iRecords.containsKey(id)) {
                throw new RecordStoreException("invalid record id " + id);
            }
            iRecords.put(id, Arrays.copyOfRange(data, offset, offset + length));
            write();
        }
    }

    public RecordEnumeration enumerateRecords(Object filter, Object comparator, boolean keepUpdated) {
        synchronized (iLock) {
            // The filter, the comparator and keepUpdated are all ignored, so every id is listed in
            // ascending order.
            int[] ids = new int[iRecords.size()];
            int i = 0;
            for (Integer id : iRecords.keySet()) {
                ids[i++] = id;
            }
            return new RecordEnumeration(ids);
        }
    }

    private void write() throws RecordStoreException {
        try {
            FileOutputStream file = new FileOutputStream(iFile);
            DataOutputStream out = new DataOutputStream(file);
            out.writeInt(iNextId);
            out.writeInt(iRecords.size());
            for (Integer id : iRecords.keySet()) {
                byte[] data = iRecords.get(id);
                out.writeInt(id);
                out.writeInt(data.length);
                out.write(data);
            }
            out.flush();
            file.getFD().sync();
            out.close();
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
    }
}

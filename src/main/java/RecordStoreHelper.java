/*
 * Keeps one byte array per named record store, always as record ID 1, and converts a boolean to
 * and from that byte form. saveBoolean serializes and hands bytes to saveRecord; loadRecord
 * returns record 1 or null, which readBoolean turns into false. No store handle is kept in a field
 * between calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHelper {
    /**
     * Tries to overwrite record 1 first and falls back to adding a record only when ID 1 is not
     * there.
     */
    public static void saveRecord(byte[] b, String recordName) throws RecordStoreException {

        RecordStore recordStore = null;
        try {
            // Passing true creates the store when the name does not exist yet.
            recordStore = RecordStore.openRecordStore(recordName, true);
            // try to update, use ID 1
            recordStore.setRecord(1, b, 0, b.length);
            recordStore.closeRecordStore();
        } catch (InvalidRecordIDException e) {
            // ID 1 does not exist, create a new record
            try {
                recordStore = RecordStore.openRecordStore(recordName, true);
                // In a newly created, empty store the first added record gets ID 1, so later saves
                // take the setRecord path.
                recordStore.addRecord(b, 0, b.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreFullException rMe) {
                // The store was opened twice; the finally below closes the other open.
                recordStore.closeRecordStore();
                // Each RMS failure is rewrapped as a plain RecordStoreException that carries the
                // store name and the original message.
                throw new RecordStoreException("RecordStore full trying to save " + recordName + "\n\n" + rMe.toString());
            } catch (RecordStoreNotFoundException rNFe) {
                throw new RecordStoreException("RecordStore not found trying to save " + recordName + "\n\n" + rNFe.toString());
            } catch (RecordStoreNotOpenException rNOe) {
                throw new RecordStoreException("RecordStore not open trying to save " + recordName + "\n\n" + rNOe.toString());
            } finally {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception eX) {
                    eX.printStackTrace();
                }
            }
        } catch (RecordStoreFullException rMe) {
            // recordStore stays null when openRecordStore itself threw.
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
            throw new RecordStoreException("RecordStore full trying to update " + recordName + "\n\n" + rMe.toString());
        } catch (RecordStoreNotFoundException rNFe) {
            throw new RecordStoreException("RecordStore not found trying to update " + recordName + "\n\n" + rNFe.toString());
        } catch (RecordStoreNotOpenException rNOe) {
            throw new RecordStoreException("RecordStore not open trying to update " + recordName + "\n\n" + rNOe.toString());
        }
    }

    /**
     * writeBoolean stores one byte, 1 for true and 0 for false; both catches rethrow the exception
     * unchanged.
     */
    public static void saveBoolean(boolean val, String recordName) throws IOException, RecordStoreException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream dOut = new DataOutputStream(bOut);
        try {
            dOut.writeBoolean(val);
            saveRecord(bOut.toByteArray(), recordName);
        }catch(RecordStoreException rNFe) {
            throw rNFe;
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    /**
     * Returns null for an empty store; since open uses true, asking for a missing name creates an
     * empty store rather than failing.
     */
    public static byte[] loadRecord(String recordName) throws RecordStoreException {
        byte[] b = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
            //try to read, use ID 1
            if (recordStore.getNumRecords() > 0) {
        		// Assumes saveRecord's layout; if records exist but ID 1 does not,
        		// InvalidRecordIDException is handled by the catch below.
        		b = recordStore.getRecord(1);
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            // Closing before rethrowing keeps opens and closes paired; if the close fails, its
            // exception replaces the original.
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException e1) {
                    throw e1;
                }
            }
            throw e;
        }
        return b;
    }

    /**
     * Only lists store names, so unlike loadRecord it never creates the store; listRecordStores
     * returns null when the suite owns none.
     */
    public static boolean hasRecordStore(String recordName){
        String[] recordStores;
        if ((recordStores = RecordStore.listRecordStores()) == null) {
            return false;
        }
        for(int i=0; i < recordStores.length; i++) {
            if (recordStores[i].equals(recordName)){
                return true;
            }
        }
        return false;
    }

    public static boolean readBoolean(byte[] data) throws IOException {
        // A null array, such as loadRecord's result for an empty store, reads as false.
        if(data == null) return false;
        DataInputStream dIn = new DataInputStream(new ByteArrayInputStream(data));
        try {
            return dIn.readBoolean();
        } catch(IOException ioe) {
            throw ioe;
        }
    }
}

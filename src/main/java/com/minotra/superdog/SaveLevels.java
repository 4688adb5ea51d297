/*
 * Keeps one byte of level progress in the RMS record store named savelevels. loadLevels reads the
 * first record. If reading fails it creates the store, holding the current in-memory value, and
 * returns that value. saveLevels overwrites record 1, so a store must already exist from an
 * earlier load.
 */
package com.minotra.superdog;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SaveLevels {

	private final static String RS_LEVELS = "savelevels";

	private  static RecordStore rsobj_levels;
	/**
	 * Starts at 0, so a first load with no store returns 0.
	 */
	static byte levels = 0;

	public static byte loadLevels() {

		try {

			rsobj_levels = RecordStore.openRecordStore(RS_LEVELS, false);
			RecordEnumeration re = rsobj_levels.enumerateRecords(null, null,false);

			int ix = re.nextRecordId();

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rsobj_levels.getRecord(ix)));

			levels = dis.readByte();
			
			rsobj_levels.closeRecordStore();

		} catch (Exception e) {

			// A store that opened but held no readable record is closed before it is opened again.
			try {
				if (rsobj_levels != null)
					rsobj_levels.closeRecordStore();
			} catch (Exception ignore) {
			}
			// Creating the store here means a later saveLevels call finds it.
			createSettings(); 
			e.printStackTrace();
			Log.e("SAVE LEVELS","Level "+levels);
		}
		return levels;
	}



	private static void createSettings() {

		try {

			rsobj_levels = RecordStore.openRecordStore(RS_LEVELS, true);
			// The first record added to a new store gets id 1, the id saveLevels writes to.
			if (rsobj_levels.getNumRecords() == 0) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				
				dos.writeByte(levels);

				rsobj_levels.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			}

			rsobj_levels.closeRecordStore();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * The parameter shadows the static field, so the cached levels keeps its old value until the
	 * next loadLevels. A missing store makes openRecordStore throw, and the save is only logged.
	 */
	public static void saveLevels(byte levels) {

		try {

			rsobj_levels = RecordStore.openRecordStore(RS_LEVELS, false);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			dos.writeByte(levels);
			
			rsobj_levels.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
			rsobj_levels.closeRecordStore();

		} catch (Exception e) {

			e.printStackTrace();
		}
		

	}

}

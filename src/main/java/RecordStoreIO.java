import javax.microedition.rms.RecordStore;

/**
 * Reads or replaces the single record of a named record store. With delete false it returns the
 * newest record, or data if that fails; with delete true it recreates the store holding one record
 * of size bytes (-1 means all of data) and returns data, or null on failure. The store is closed
 * in both cases.
 */
public final class RecordStoreIO {
  public static byte[] persistRecord(
      ByteString recordStoreName,
      byte[] data,
      int size,
      boolean delete) {
    String name =
        ByteUtil.substring(recordStoreName, 0, ByteUtil.lengthOf(recordStoreName
              .bytes));
    RecordStore store = null;
    byte[] buf = data;
    if (delete) {
      try {
        RecordStore.deleteRecordStore(name);
      } catch (Exception ex) {}
    }
    try {
      store = RecordStore.openRecordStore(name, delete);
      if (!delete) {
        buf = store.getRecord(store.getNextRecordID() - 1);
      } else {
        if (size == -1) {
          size = data.length;
        }
        store.addRecord(data, 0, size);
      }
    } catch (Exception ex) {
      if (delete) {
        buf = null;
      }
    }
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception ex) {}
    return buf;
  }
}

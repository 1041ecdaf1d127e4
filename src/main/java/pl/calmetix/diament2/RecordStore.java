package pl.calmetix.diament2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps each store as one file in the folder named by the system property records.dir (default
 * "records"): a chunk count, then each chunk as its length and its bytes.
 */
public final class RecordStore {

	public static File folder() {
		return new File(System.getProperty("records.dir", "records"));
	}

	public static byte[][] read(String name) throws PersistenceException {
		File file = new File(folder(), name);
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			int count = in.readInt();
			// A count or length past the file's end means the file is damaged.
			if (count < 0 || count > file.length()) throw new IOException("bad chunk count " + count);
			byte[][] chunks = new byte[count][];
			for (int i = 0; i < count; i++) {
				int length = in.readInt();
				if (length < 0 || length > file.length()) throw new IOException("bad chunk length " + length);
				chunks[i] = new byte[length];
				in.readFully(chunks[i]);
			}
			return chunks;
		} catch (IOException e) {
			throw new PersistenceException("cannot read record " + name, e);
		}
	}

	public static void write(String name, byte[][] chunks) throws PersistenceException {
		File dir = folder();
		dir.mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name)))) {
			out.writeInt(chunks.length);
			for (int i = 0; i < chunks.length; i++) {
				out.writeInt(chunks[i].length);
				out.write(chunks[i]);
			}
		} catch (IOException e) {
			throw new PersistenceException("cannot write record " + name, e);
		}
	}

	public static void delete(String name) throws PersistenceException {
		File file = new File(folder(), name);
		if (file.exists() && !file.delete()) throw new PersistenceException("cannot delete record " + name, null);
	}
}

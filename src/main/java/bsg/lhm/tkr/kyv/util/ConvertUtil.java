/*
 * Serializes an object with Java serialization and Base64-encodes the bytes on one line, and
 * reverses both steps, so a SongBean can travel inside a comma-joined string.
 */
package bsg.lhm.tkr.kyv.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a serializable object into Base64 text, which holds no comma, and back.
 */
public class ConvertUtil {
	public static String toString(Serializable obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		oos.close();
		// NO_WRAP matters because default encoding inserts line breaks every 76 characters, which
		// would then sit inside the joined list.
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	public static Object fromString(String strData) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(strData, Base64.NO_WRAP)));
		Object obj = ois.readObject();
		ois.close();
		return obj;
	}
}

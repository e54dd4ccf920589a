/*
 * Converts Serializable objects to and from Java serialization bytes, held either in byte arrays
 * or in ByteBuffers through the program's buffer stream wrappers. Each read failure, including a
 * class refused by the filter, is printed and becomes a null result. A failed array write also
 * yields null, so callers must check for null.
 */
package prg.innards.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

import prg.innards.buffer.ByteBufferInputStream;
import prg.innards.buffer.ByteBufferOutputStream;
import prg.innards.input.datadispatcher.Data;

public class SerializationUtils {
	
	public static Serializable deserializeObject(ByteBuffer bb) {
		ByteBufferInputStream bis = new ByteBufferInputStream(bb);
		ObjectInputStream ins = null;
		try {
			ins = new ObjectInputStream(bis);
			// what arrives from the network may only be made of Data classes, this program's classes, java.lang's and java.util's
			ObjectInputFilter classes = ObjectInputFilter.Config.createFilter("prg.**;java.lang.*;java.util.*;!*");
			// Subclasses of Data pass outright. Every other class goes to the pattern filter,
			// where prg.** admits prg and all its subpackages, and java.lang.* and java.util.*
			// admit only those exact packages. The final !* rejects the rest, which makes
			// readObject throw InvalidClassException.
			ins.setObjectInputFilter(info -> info.serialClass() != null && Data.class.isAssignableFrom(info.serialClass()) ? ObjectInputFilter.Status.ALLOWED : classes.checkInput(info));
			Serializable srl =  (Serializable) ins.readObject();
			ins.close();
			return srl;
		} catch (IOException e) {
			System.err.println("Deserialize failed");
		} catch (ClassNotFoundException e) {
			System.err.println("Deserialize failed");
		}
		return null;
	}
	
	public static Serializable deserializeObject(byte [] bb) {
		ByteArrayInputStream bis = new ByteArrayInputStream(bb);
		ObjectInputStream ins = null;
		try {
			ins = new ObjectInputStream(bis);
			Serializable srl =  (Serializable) ins.readObject();
			ins.close();
			return srl;
		} catch (IOException e) {
			System.err.println("Deserialize failed");
		} catch (ClassNotFoundException e) {
			System.err.println("Deserialize failed");
		}
		return null;
	}
	
	public static byte[] serializeObject(Serializable obj) {
		byte[] buffer = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// Closing first flushes the stream header and buffered block data into baos; taking
			// the array before that could miss them.
			oos.close();
			buffer = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	public static void serializeObject(Serializable obj, ByteBuffer return_buffer) {
		ByteBufferOutputStream baos = new ByteBufferOutputStream(return_buffer);
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// push the internally buffered bytes into the target buffer
			oos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

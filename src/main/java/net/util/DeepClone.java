/*
 * Deep-copies an object by serializing it to an in-memory byte array and deserializing a new
 * instance from those bytes.
 */
package net.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copia completa de un objeto serializable.
 */
public class DeepClone {

	public static Object clone(Object original) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream salida = new ObjectOutputStream(bytes);
		// Every object reachable from original must be Serializable, otherwise this throws
		// NotSerializableException.
		salida.writeObject(original);
		salida.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}
}

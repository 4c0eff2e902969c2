package org.pelrarix.demo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

final public class Utils {

	private Utils() {
	}
	
	/**
	 * Creates a list of the string representations of the array's elements.
	 * 
	 * @param t
	 *            the basic array to convert.
	 * @return a list with the toString() value of each element.
	 */
	public static <T> List<String> list(T[] t) {
		List<String> list = new ArrayList<String>();		
		for (T type : t) {
			// A null element throws NullPointerException.
			list.add(type.toString());
			
		}
		return list;
	}
	
	/**
	 * Deep copy by a Java serialization round trip. obj and everything it reaches must be
	 * Serializable. On any failure the stack trace is printed and null is returned. The cast is
	 * unchecked.
	 */
	public static <T> T deepcp(T obj) {
		Object object = null;
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(b);
			o.writeObject(obj);
			o.flush();
			o.close();
			b.close();
			ByteArrayInputStream bb = new ByteArrayInputStream(b.toByteArray());
			ObjectInputStream oo = new ObjectInputStream(bb);
			object = oo.readObject();
			oo.close();
			bb.close();
		} 
		catch (Exception e) { 
			e.printStackTrace();
		}
		return (T)object;
	}
	
}

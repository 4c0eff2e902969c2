/*
 * Writes an object to a file with Java serialization and reads one back, casting it to a requested
 * class. Both methods are synchronized on the class, so a write and a read never run at the same
 * time. The two take their location differently: serialize opens a plain file name, while
 * deserialise parses a URI string and opens its path part.
 */
package de.belvonia.its.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;

import org.yaml.snakeyaml.serializer.SerializerException;

public class ItsSerializerService {


    private ItsSerializerService(){}


    static synchronized public <T> void serialize(T document, String path) throws Exception{
        // An existing file at the path is truncated and overwritten.
        FileOutputStream fos = new FileOutputStream(path);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(document);
            oos.flush();
            oos.close();

            fos.flush();
        } finally {
            fos.close();
        }
    }


    /**
     * Reads a serialized object from the file denoted by the given URI string.
     */
    static synchronized public <T> T deserialise(String path, Class<T> clazz) throws SerializerException, Exception{
        T deser  = null;
        // The string is parsed as a URI, so a plain path containing spaces or other characters
        // illegal in a URI fails with URISyntaxException before any file is opened.
        FileInputStream fis = new FileInputStream(new URI(path).getPath());
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // A stored object of another type makes the cast throw ClassCastException; the finally
            // block still closes the file stream.
            deser = clazz.cast(ois.readObject());
            ois.close();
        } finally {
            fis.close();
        }
        return deser;
    }







}

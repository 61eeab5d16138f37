/*
 * Converts a string-keyed HashMap to bytes and back with standard Java object serialization; on an
 * IOException, and when deserializing also on a ClassNotFoundException, the method returns null
 * instead of throwing.
 */
package com.ixridor.adformtrackingsdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class Serializer {
    public static <Type> HashMap<String, Type> deserializeExtras(byte[] byteArray) {
        HashMap<String, Type> extras = null;

        if (byteArray == null)
        {
            return null;
        }

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
            ObjectInputStream in = new ObjectInputStream(bis);
            // The cast is unchecked, so the value types inside the map are not verified at this
            // point.
            extras = (HashMap<String, Type>) in.readObject();
            in.close();
            bis.close();
        } catch (ClassNotFoundException e) {
            extras = null;
        } catch (IOException e) {
            extras = null;
        }

        return extras;
    }

    public static <Type> byte[] serializeExtras(HashMap<String, Type> extras) {
        byte[] bytes = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(extras);
            out.close();
            bos.close();
            // The bytes are taken after close, which flushes the object stream's buffered data
            // into bos; reading them earlier could leave out the tail.
            bytes = bos.toByteArray();
        } catch (IOException e) {
        }

        return bytes;
    }
}

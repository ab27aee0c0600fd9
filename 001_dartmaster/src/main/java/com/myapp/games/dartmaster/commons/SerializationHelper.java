/*
 * Converts objects to byte arrays and back with Java serialization through Commons Lang;
 * writeBlobObject casts its argument to Serializable, so other types fail with ClassCastException.
 */
package com.myapp.games.dartmaster.commons;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Turns objects into blobs and back, with Java serialization.
 */
public final class SerializationHelper
{
    private SerializationHelper()
    {

    }

    public static Object readBlobObject(byte[] blob)
    {
        return SerializationUtils.deserialize(blob);
    }

    public static byte[] writeBlobObject(Object object)
    {
        return SerializationUtils.serialize((Serializable) object);
    }
}

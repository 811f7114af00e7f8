package com.obronix.common.pickle.impl;

import app.pickle.Cipher;
import app.pickle.Serializer;

import net.alvotec.JsonCodec;
import net.alvotec.PlainCodec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A store of objects, each kept in the file its key names: serialized to text, then encrypted.
 * The default store writes plain JSON.
 */
public final class Pickles {

    private static final Pickles DEFAULT = new Pickles(new JsonCodec(), new PlainCodec());

    private final Serializer serializer;
    private final Cipher cipher;

    public Pickles(Serializer serializer, Cipher cipher) {
        this.serializer = serializer;
        this.cipher = cipher;
    }

    public static Pickles getDefaultPickle() {
        return DEFAULT;
    }

    /**
     * Deleting a missing file is not an error; delete's result is ignored.
     */
    public void remove(String key) {
        new File(key).delete();
    }

    public void put(String key, Object value) throws Exception {
        File file = new File(key);
        File dir = file.getParentFile();
        // Parent directories are made first because Files.write won't create them. A bare file
        // name has no parent and is written to the working directory.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        // The value is serialized first and then encrypted; get undoes the two steps in reverse
        // order. Files.write replaces any earlier content of the file.
        Files.write(file.toPath(), cipher.encrypt(key, serializer.toJson(value)).getBytes(StandardCharsets.UTF_8));
    }

    /** The object under key as type, or null when nothing is stored there. */
    public <T> T get(String key, Class<T> type) throws Exception {
        File file = new File(key);
        // A directory at key also counts as nothing stored.
        if (!file.isFile()) {
            return null;
        }
        return serializer.deserialize(cipher.decrypt(key, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)), type);
    }
}

/*
 * Keeps named preference groups in memory and saves them in one private app file. The first
 * getPreferences call reads the whole file once, recreating each group through a recursive
 * getPreferences call and filling it with typed entries. Later calls only find or create groups in
 * the insertion-ordered map. Each group is a SaveWriter tied back to this store, and write
 * replaces the file with the bytes it is given. The single-thread executor is shut down by
 * dispose, and bufferSize grows to fit what was read.
 */
package app.game2;

import android.content.Context;
import android.util.Log;

import app.core4.PreferencesStore;

import com.esotericsoftware.kryo.io.Input;

import prefs.Preferences;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PrefsStore implements PreferencesStore {
    public final String fileName;
    public final LinkedHashMap values;
    public final ExecutorService executor;
    public final Context context;
    public boolean loaded;
    public int bufferSize;

    public PrefsStore(Context context) {
        this.context = context;
        // One fixed file in app-private storage holds every group.
        this.fileName = "fpack.prefs";
        this.values = new LinkedHashMap();
        // A single worker thread runs submitted tasks one at a time, in submission order.
        this.executor = Executors.newSingleThreadExecutor();
        // Starting buffer size in bytes; loading only ever raises it.
        this.bufferSize = 16384;
    }

    @Override
    public final void dispose() {
        this.executor.shutdown();
    }

    @Override
    public final Preferences getPreferences(String name) {
        if (!this.loaded) {
            // The flag is set before reading, so the recursive getPreferences calls inside the
            // loop skip loading, and a failed read is not retried later.
            this.loaded = true;
            try {
                String filename = this.fileName;
                Context context = this.context;
                Input input = new Input(context.openFileInput(filename));
                try {
                // File layout: a group count, then for each group its name and entry count, then
                // for each entry a key, a tag byte and the value.
                int readVarInt = input.readVarInt(true);
                for (int i3 = 0; i3 < readVarInt; i3++) {
                    String readString = input.readString();
                    // The recursive call finds or creates the group in values, so groups appear in
                    // file order.
                    Preferences preferences = getPreferences(readString);
                    int readVarInt2 = input.readVarInt(true);
                    for (int i4 = 0; i4 < readVarInt2; i4++) {
                        String string = input.readString();
                        // Value type tag: 0 string, 1 long, 2 int, 3 float, 4 boolean, 5 skipped bytes
                        byte readByte = input.readByte();
                        if (readByte != 0) {
                            if (readByte != 1) {
                                if (readByte != 2) {
                                    if (readByte != 3) {
                                        if (readByte != 4) {
                                            if (readByte == 5) {
                                                // A length-prefixed byte array (a game's history, which
                                                // SaveWriter writes with tag 5).
                                                ((app.game.Preferences) preferences).values.put(string, input.readBytes(input.readVarInt(true)));
                                            }
                                        } else {
                                            boolean readBoolean = input.readBoolean();
                                            ((app.game.Preferences) preferences).putBoolean(string, readBoolean);
                                        }
                                    } else {
                                        float readFloat = input.readFloat();
                                        ((app.game.Preferences) preferences).putFloat(string, readFloat);
                                    }
                                } else {
                                    // Ints and longs are read with optimizePositive false, Kryo's
                                    // zigzag form, in which small negative numbers stay short.
                                    int readVarInt3 = input.readVarInt(false);
                                    ((app.game.Preferences) preferences).putInteger(readVarInt3, string);
                                }
                            } else {
                                long readVarLong = input.readVarLong(false);
                                ((app.game.Preferences) preferences).putLong(readVarLong, string);
                            }
                        } else {
                            String readString2 = input.readString();
                            ((app.game.Preferences) preferences).putString(string, readString2);
                        }
                    }
                }
                // The buffer becomes at least the bytes read plus 256; e.g. a 20000-byte file
                // gives 20256, while a 1000-byte file keeps 16384.
                this.bufferSize = Math.max(this.bufferSize, input.position() + 256);
                } finally {
                    input.close();
                }
            } catch (Exception e) {
                // Any failure, such as a missing file on first run or bad data, is printed and
                // keeps the groups read so far; the lookup below still returns a group.
                e.printStackTrace();
            }
        }
        LinkedHashMap linkedHashMap = this.values;
        app.game.Preferences preferences2 = (app.game.Preferences) linkedHashMap.get(name);
        if (preferences2 == null) {
            // An unknown name gets a new empty SaveWriter bound to this store, kept for later
            // calls.
            preferences2 = new SaveWriter(this);
            linkedHashMap.put(name, preferences2);
        }
        return preferences2;
    }

    /** Replaces the file with the bytes of every group; SaveWriter runs it on the executor. */
    public final void write(byte[] bytes) {
        // MODE_PRIVATE replaces the file's old contents; an IOException is logged and not passed
        // on to the caller.
        try (FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            output.write(bytes);
        } catch (IOException e) {
            Log.e("PrefsStore", "Failed to write " + fileName, e);
        }
    }

}

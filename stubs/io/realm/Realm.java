// Stand-in for Realm's io.realm.Realm (see README: stubs/). The served library runs only on
// Android's native code, so this keeps the stored objects itself: in memory while the app runs,
// and in one JSON file in the app's files dir, written on each commit and read by init, so that
// they survive a restart. cancelTransaction reads that file back, undoing the open transaction.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Gson GSON = new Gson();
    private static File file;
    private static Map<String, List<RealmObject>> tables = new LinkedHashMap<>();
    private static boolean inTransaction;

    public static void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm");
        inTransaction = false;
        load();
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz.getName(), name -> new ArrayList<>());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(table(clazz));
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        save();
        inTransaction = false;
    }

    public void cancelTransaction() {
        load();
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void close() {
    }

    /**
     * Plain copies, which stay as they are whatever later happens to the stored objects.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add((E) GSON.fromJson(GSON.toJson(object), object.getClass()));
        }
        return copies;
    }

    /**
     * A new stored object with its @PrimaryKey field set to primaryKeyValue.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    field.set(object, primaryKeyValue);
                }
            }
            table(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + clazz.getName(), e);
        }
    }

    private static void load() {
        tables = new LinkedHashMap<>();
        if (!file.exists()) {
            return;
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(json).getAsJsonObject().entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey());
                List<RealmObject> table = new ArrayList<>();
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    table.add((RealmObject) GSON.fromJson(element, clazz));
                }
                tables.put(entry.getKey(), table);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static void save() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, List<RealmObject>> entry : tables.entrySet()) {
            JsonArray table = new JsonArray();
            for (RealmObject object : entry.getValue()) {
                table.add(GSON.toJsonTree(object));
            }
            json.add(entry.getKey(), table);
        }
        try {
            Files.write(file.toPath(), GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}

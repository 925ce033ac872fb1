// Stand-in for Realm's io.realm.Realm: an in-process object store, one per configuration name in
// the app's files folder, shared by every caller and guarded by one lock. It holds the very model
// objects, so later changes to a stored object are kept; after each committed transaction it
// writes them with Gson to a file of that name, and reads that file back when first opened.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<File, Realm> instances = new HashMap<>();
    private static final Gson gson = new Gson();
    private static File filesDir;

    private final File file;
    private final ReentrantLock lock = new ReentrantLock();
    private Map<Class<?>, List<Object>> objects = new LinkedHashMap<>();

    private Realm(File file) {
        this.file = file;
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    /**
     * Every thread and caller gets this one instance per file name, with no reference count. Realm
     * instead gives each thread its own instance and refuses use of it from another thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (filesDir == null) throw new IllegalStateException("Call Realm.init(Context) first");
        File file = new File(filesDir, configuration.name);
        synchronized (instances) {
            Realm realm = instances.get(file);
            if (realm == null) {
                realm = new Realm(file);
                realm.load();
                instances.put(file, realm);
            }
            return realm;
        }
    }

    // The one shared instance holds nothing that needs releasing.
    @Override
    public void close() {
    }

    // The lock is held for the whole of a transaction, so this is per thread.
    public boolean isInTransaction() {
        return lock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        if (isInTransaction()) throw new IllegalStateException("Nested transactions are not allowed");
        lock.lock();
        // Only the class lists are copied. A failed transaction drops the objects it added and
        // brings back those it deleted, but field changes made to stored objects stay. Realm rolls
        // those back too.
        Map<Class<?>, List<Object>> before = new LinkedHashMap<>();
        objects.forEach((clazz, list) -> before.put(clazz, new ArrayList<>(list)));
        try {
            transaction.execute(this);
            save();
        } catch (Throwable t) {
            objects = before;
            throw t;
        } finally {
            lock.unlock();
        }
    }

    public void insert(RealmModel object) {
        checkInTransaction();
        add(object);
    }

    /**
     * Returns the argument itself as the stored object. Realm returns a separate managed copy and
     * leaves the argument unmanaged.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        add(object);
        return object;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    <E> List<E> find(Class<E> clazz, Predicate<Object> condition, String sortField, Sort sortOrder) {
        // A read waits while another thread holds a transaction, because both take the one lock.
        // Realm lets reads run alongside a write.
        lock.lock();
        try {
            List<E> found = new ArrayList<>();
            for (Object object : objects.getOrDefault(clazz, Collections.emptyList()))
                if (condition.test(object)) found.add(clazz.cast(object));
            if (sortField != null) {
                @SuppressWarnings("unchecked")
                java.util.Comparator<E> order = (a, b) -> ((Comparable<Object>) read(a, sortField)).compareTo(read(b, sortField));
                found.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
            }
            return found;
        } finally {
            lock.unlock();
        }
    }

    void delete(Object object) {
        checkInTransaction();
        List<Object> list = objects.get(object.getClass());
        if (list != null) list.removeIf(stored -> stored == object);
    }

    private void checkInTransaction() {
        if (!isInTransaction()) throw new IllegalStateException("Realm data can only be changed inside a transaction");
    }

    // Stores the object and the stored-model objects it links to, refusing a duplicate primary key.
    private void add(Object object) {
        List<Object> list = objects.computeIfAbsent(object.getClass(), clazz -> new ArrayList<>());
        // An instance that is already stored is skipped silently when added again. Realm would
        // store another row, or refuse it if it has a primary key.
        for (Object stored : list) if (stored == object) return;
        for (Field field : fields(object.getClass())) {
            if (!field.isAnnotationPresent(PrimaryKey.class)) continue;
            Object key = read(object, field);
            for (Object stored : list)
                if (Objects.equals(read(stored, field), key))
                    throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
        list.add(object);
        if (object instanceof RealmObject) ((RealmObject) object).realm = this;
        for (Object linked : links(object)) add(linked);
    }

    // Only objects no other stored object links to are written; the linked ones go inside them.
    private void save() {
        Set<Object> linked = Collections.newSetFromMap(new IdentityHashMap<>());
        for (List<Object> list : objects.values()) for (Object object : list) linked.addAll(links(object));
        Map<String, List<JsonElement>> roots = new LinkedHashMap<>();
        objects.forEach((clazz, list) -> {
            for (Object object : list)
                if (!linked.contains(object))
                    roots.computeIfAbsent(clazz.getName(), name -> new ArrayList<>()).add(gson.toJsonTree(object));
        });
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            gson.toJson(roots, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!temp.renameTo(file)) throw new UncheckedIOException(new IOException("Cannot replace " + file));
    }

    private void load() {
        if (!file.exists()) return;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : gson.fromJson(reader, JsonObject.class).entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey());
                for (JsonElement json : entry.getValue().getAsJsonArray()) add(gson.fromJson(json, clazz));
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static List<Object> links(Object object) {
        List<Object> links = new ArrayList<>();
        for (Field field : fields(object.getClass())) {
            Object value = read(object, field);
            if (value instanceof RealmModel) links.add(value);
            else if (value instanceof RealmList) links.addAll((RealmList<?>) value);
        }
        return links;
    }

    // The model's own fields (Kotlin val fields are final, which reflection reads all the same).
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
        return fields;
    }

    static Object read(Object object, String fieldName) {
        for (Field field : fields(object.getClass()))
            if (field.getName().equals(fieldName)) return read(object, field);
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName());
    }

    private static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

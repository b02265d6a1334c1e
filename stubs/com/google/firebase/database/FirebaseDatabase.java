package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory JSON tree for the
 * whole process, standing for the game's server. The tree starts from the data file
 * "initial-data.json" next to this class on the classpath, or from the file named by the system
 * property "stub.database.file". Values are kept as the server keeps them: String, Boolean, Long,
 * Double and maps of children (a list becomes a map with keys "0", "1"...; null or an empty map
 * means no value). Every change is compared with what each value listener last heard, and the
 * listeners whose value changed hear the new one on the main thread.
 */
public class FirebaseDatabase {

    static final String DATA_FILE_PROPERTY = "stub.database.file";

    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private long lastPushTime;
    private int pushCounter;

    /** One listener attached to one path; last is the value it has been told (or will be). */
    private static final class Registration {
        final String path;
        final ValueEventListener listener;
        Object last;
        boolean active = true;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.load();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path(path));
    }

    private void load() {
        String file = System.getProperty(DATA_FILE_PROPERTY);
        try (InputStream in = file != null ? new FileInputStream(file)
                : FirebaseDatabase.class.getResourceAsStream("initial-data.json")) {
            if (in == null) {
                return;
            }
            StringBuilder text = new StringBuilder();
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            Object data = normalize(new JSONObject(text.toString()));
            if (data instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                    root.put((String) entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the database data file " + (file != null ? file : "initial-data.json"), e);
        }
    }

    // ---- paths ----

    /** "a//b/" -> "a/b"; the root is "". */
    static String path(String path) {
        // Segments are not checked here, so any key is accepted; the real database rejects paths
        // holding '.', '#', '$', '[' or ']' with a DatabaseException.
        StringBuilder result = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                if (result.length() > 0) {
                    result.append('/');
                }
                result.append(segment);
            }
        }
        return result.toString();
    }

    static String child(String parent, String child) {
        return path(parent + "/" + child);
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    synchronized String pushKey() {
        // Keys here are a dash followed by 16 base-36 digits (9 for the time, 3 for the counter
        // and 4 random). Real push keys are 20 characters from a 64-character alphabet, so calling
        // code must not rely on their length or characters.
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            pushCounter++;
        } else {
            lastPushTime = now;
            pushCounter = 0;
        }
        String time = Long.toString(lastPushTime, 36);
        String counter = Integer.toString(pushCounter, 36);
        StringBuilder key = new StringBuilder("-");
        for (int i = time.length(); i < 9; i++) key.append('0');
        key.append(time);
        for (int i = counter.length(); i < 3; i++) key.append('0');
        key.append(counter);
        for (int i = 0; i < 4; i++) key.append(Character.forDigit(random.nextInt(36), 36));
        return key.toString();
    }

    // ---- the tree ----

    synchronized Object get(String path) {
        Object node = root;
        if (!path.isEmpty()) {
            for (String segment : path.split("/")) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(segment);
            }
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void set(String path, Object value) {
        // Server values such as ServerValue.TIMESTAMP are stored here as their placeholder map,
        // while the real server puts its own time in their place.
        Object normalized = normalize(value);
        if (path.isEmpty()) {
            root.clear();
            if (normalized instanceof Map) {
                root.putAll((Map<String, Object>) normalized);
            }
        } else {
            String[] segments = path.split("/");
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (int i = 0; i < segments.length - 1; i++) {
                parents.add(node);
                Object next = node.get(segments[i]);
                if (!(next instanceof Map)) {
                    if (normalized == null) {
                        return;
                    }
                    next = new TreeMap<String, Object>();
                    node.put(segments[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (normalized == null) {
                node.remove(segments[segments.length - 1]);
                // A parent left without children is no value.
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(segments[i]);
                    node = parents.get(i);
                }
            } else {
                node.put(segments[segments.length - 1], normalized);
            }
        }
        for (Registration registration : registrations) {
            Object current = get(registration.path);
            if (!Objects.equals(current, registration.last)) {
                registration.last = current;
                deliver(registration, current);
            }
        }
    }

    Task<Void> write(String path, Object value) {
        set(path, value);
        return Tasks.forResult(null);
    }

    // ---- listeners ----

    private void deliver(final Registration registration, final Object value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    registration.listener.onDataChange(new DataSnapshot(key(registration.path), value));
                }
            }
        });
    }

    synchronized void addValueEventListener(String path, ValueEventListener listener) {
        Objects.requireNonNull(listener, "listener");
        Registration registration = new Registration(path, listener);
        registration.last = get(path);
        registrations.add(registration);
        deliver(registration, registration.last);
    }

    synchronized void removeEventListener(String path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    void addListenerForSingleValueEvent(final String path, final ValueEventListener listener) {
        Objects.requireNonNull(listener, "listener");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(key(path), get(path)));
            }
        });
    }

    /**
     * Runs the handler on the main thread on the current value; a success is written only if the
     * value did not change meanwhile (else the handler runs again), then onComplete is called.
     */
    void runTransaction(final String path, final Transaction.Handler handler) {
        Objects.requireNonNull(handler, "handler");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DatabaseError error = null;
                boolean committed = false;
                for (int attempt = 0; attempt < 25 && !committed; attempt++) {
                    Object current = get(path);
                    Transaction.Result result;
                    try {
                        result = handler.doTransaction(new MutableData(key(path), current));
                    } catch (RuntimeException e) {
                        error = new DatabaseError("User code called from the transaction threw an exception: " + e);
                        break;
                    }
                    if (result == null || !result.success) {
                        break;
                    }
                    synchronized (FirebaseDatabase.this) {
                        if (Objects.equals(current, get(path))) {
                            set(path, result.value);
                            committed = true;
                        }
                    }
                }
                // When all 25 attempts find the value changed in the meantime, the error stays
                // null here and committed is false; the real database reports the exhausted
                // retries as a DatabaseError.
                handler.onComplete(error, committed, new DataSnapshot(key(path), get(path)));
            }
        });
    }

    // ---- values ----

    /** Turns a value given by the code (or read from the data file) into the tree's form. */
    static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) (long) d : (Object) d;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(map, String.valueOf(i), list.get(i));
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(map, key, object.opt(key));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                putChild(map, String.valueOf(i), array.opt(i));
            }
        } else {
            // Other objects are refused here; the real setValue also takes plain Java objects,
            // mapping their public fields or getters to children.
            throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = normalize(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /**
     * A stored value as the class asked for. Numbers convert to Long, Integer or Double (a Double
     * asked as a whole number is cut to it); any other mismatch (a number asked as String, a String
     * asked as a number) throws, as the real database does.
     */
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Object result = null;
        if (type == Object.class || type.isInstance(value)) {
            result = copy(value);
        } else if (value instanceof Number) {
            Number number = (Number) value;
            double d = number.doubleValue();
            if (type == Long.class && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                result = number.longValue();
            } else if (type == Integer.class && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                result = number.intValue();
            } else if (type == Double.class) {
                result = number.doubleValue();
            }
        }
        // Only the asked type itself, Object and the number conversions are handled here. The real
        // getValue(Class) also builds Java objects from children, and it fails with a
        // DatabaseException rather than an IllegalArgumentException.
        if (result == null) {
            throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
        }
        return type.cast(result);
    }
}

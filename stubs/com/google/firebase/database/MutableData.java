package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's MutableData: the value a transaction handler reads and
 * changes; it is written to the path only if the handler returns Transaction.success.
 */
public class MutableData {

    private final String key;
    Object value;

    MutableData(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.convert(value, valueType);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.normalize(value);
    }

    @Override
    public String toString() {
        return "MutableData { key = " + key + ", value = " + value + " }";
    }
}

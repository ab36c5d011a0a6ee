/*
 * Part of the stand-in for the app's backend (the real server is not rebuilt here): the records,
 * kept in memory. It starts empty or from one JSON object with a key per table, for example
 * {"account": {...}, "components": [...], "items": [...], "files": {"item/a.png": "<base64>"}}.
 * Record keys are the field names of the app's model classes.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {

    private final JSONObject data;
    /** Stored files by "folder/name", e.g. "user/photo.png" or "item/abc.jpg". */
    private final Map<String, byte[]> files = new HashMap<>();

    Store(JSONObject initial) {
        try {
            data = initial == null ? new JSONObject() : new JSONObject(initial.toString());
            JSONObject fileData = data.optJSONObject("files");
            data.remove("files");
            if (fileData != null) {
                for (Iterator<String> keys = fileData.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    files.put(key, Base64.getMimeDecoder().decode(fileData.getString(key)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad data: " + e.getMessage(), e);
        }
    }

    /** The table's records (created empty when missing); the live array. */
    synchronized JSONArray table(String name) {
        JSONArray table = data.optJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            put(data, name, table);
        }
        return table;
    }

    /** The signed-in partner's account, or null when the data has none. */
    synchronized JSONObject account() {
        return data.optJSONObject("account");
    }

    /** A top-level setting of the data file, e.g. "page_size". */
    synchronized int setting(String name, int fallback) {
        return data.optInt(name, fallback);
    }

    /** The first record whose key equals value (compared as text), or null. */
    synchronized JSONObject find(String table, String key, Object value) {
        List<JSONObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The records whose key equals value (compared as text); all records when key is null. */
    synchronized List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray records = table(table);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && (key == null || (value != null && !record.isNull(key)
                    && String.valueOf(value).equals(record.opt(key).toString())))) {
                list.add(record);
            }
        }
        return list;
    }

    /** Stores a new record, giving it a fresh view_uid (and unique_id when asked). */
    synchronized JSONObject insert(String table, JSONObject record, boolean withUniqueId) {
        if (record.optString("view_uid").isEmpty()) {
            put(record, "view_uid", newUid());
        }
        if (withUniqueId && record.optString("unique_id").isEmpty()) {
            put(record, "unique_id", newUid());
        }
        table(table).put(record);
        return record;
    }

    /** Removes the record (the same object) from the table. */
    synchronized boolean remove(String table, JSONObject record) {
        JSONArray records = table(table);
        for (int i = 0; i < records.length(); i++) {
            if (records.opt(i) == record) {
                records.remove(i);
                return true;
            }
        }
        return false;
    }

    synchronized void putFile(String folder, String name, byte[] bytes) {
        files.put(folder + "/" + name, bytes);
    }

    synchronized byte[] file(String folder, String name) {
        return files.get(folder + "/" + name);
    }

    static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** JSONObject.put without the checked exception (keys are never null here). */
    static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

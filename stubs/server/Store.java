/*
 * Part of the backend stand-in (see BackendServer): its state, in memory, seeded from data.json.
 * The data is one JSON object of named lists (users, videos, topics, music, comments ...) and
 * relations (pairs such as [mid, svid] in "likes"). Handlers that read and then change it hold
 * the store's lock (synchronized (store) {...}).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public final class Store {
    private final JSONObject data;

    private Store(JSONObject data) {
        this.data = data;
    }

    static Store load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new Store(JSON.parseObject(text));
    }

    /** A single object of the data (settings and the like), or an empty one. */
    public synchronized JSONObject object(String name) {
        JSONObject object = data.getJSONObject(name);
        if (object == null) {
            object = new JSONObject(true);
            data.put(name, object);
        }
        return object;
    }

    /** A named list (created empty when the data has none). */
    public synchronized List<JSONObject> list(String name) {
        JSONArray array = data.getJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            data.put(name, array);
        }
        List<JSONObject> items = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    public synchronized List<JSONObject> filter(String name, Predicate<JSONObject> test) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : list(name)) {
            if (test.test(item)) {
                items.add(item);
            }
        }
        return items;
    }

    /** The first item whose field equals the value (compared as text), or null. */
    public synchronized JSONObject find(String name, String field, Object value) {
        for (JSONObject item : list(name)) {
            if (Objects.equals(item.getString(field), String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }

    /** The item, or code -404. */
    public synchronized JSONObject require(String name, String field, Object value) {
        JSONObject item = find(name, field, value);
        if (item == null) {
            throw new BackendServer.ApiError(-404, name + " " + value + " not found");
        }
        return item;
    }

    /** Adds an item; a missing id field gets the next free number. */
    public synchronized JSONObject add(String name, String idField, JSONObject item) {
        if (idField != null && !item.containsKey(idField)) {
            long max = 0;
            for (JSONObject other : list(name)) {
                max = Math.max(max, other.getLongValue(idField));
            }
            item.put(idField, max + 1);
        }
        list(name); // creates the list when the data has none
        data.getJSONArray(name).add(item);
        return item;
    }

    public synchronized boolean remove(String name, String field, Object value) {
        JSONObject item = find(name, field, value);
        return item != null && data.getJSONArray(name).remove(item);
    }

    /** Adds delta to a number field of an item (not below 0) and returns the new value. */
    public synchronized long bump(JSONObject item, String field, long delta) {
        long value = Math.max(0, item.getLongValue(field) + delta);
        item.put(field, value);
        return value;
    }

    /** Whether the relation holds the pair (a, b). */
    public synchronized boolean has(String relation, Object a, Object b) {
        return indexOf(relation, a, b) >= 0;
    }

    /** Puts the pair in (with the time it was put, in seconds) or takes it out; true when that changed the relation. */
    public synchronized boolean set(String relation, Object a, Object b, boolean on) {
        int index = indexOf(relation, a, b);
        if (on == (index >= 0)) {
            return false;
        }
        JSONArray pairs = data.getJSONArray(relation);
        if (on) {
            pairs.add(new JSONArray(java.util.Arrays.<Object>asList(a, b, System.currentTimeMillis() / 1000)));
        } else {
            pairs.remove(index);
        }
        return true;
    }

    /** When the pair (a, b) was put in the relation (its third member, in seconds), or 0. */
    public synchronized long since(String relation, Object a, Object b) {
        int index = indexOf(relation, a, b);
        JSONArray pair = index < 0 ? null : data.getJSONArray(relation).getJSONArray(index);
        return pair == null || pair.size() < 3 ? 0 : pair.getLongValue(2);
    }

    /** The second members of the pairs whose first member is a, in the order added. */
    public synchronized List<String> related(String relation, Object a) {
        List<String> result = new ArrayList<>();
        JSONArray pairs = relation(relation);
        for (int i = 0; i < pairs.size(); i++) {
            JSONArray pair = pairs.getJSONArray(i);
            if (pair.getString(0).equals(String.valueOf(a))) {
                result.add(pair.getString(1));
            }
        }
        return result;
    }

    private JSONArray relation(String relation) {
        JSONArray pairs = data.getJSONArray(relation);
        if (pairs == null) {
            pairs = new JSONArray();
            data.put(relation, pairs);
        }
        return pairs;
    }

    private int indexOf(String relation, Object a, Object b) {
        JSONArray pairs = relation(relation);
        for (int i = 0; i < pairs.size(); i++) {
            JSONArray pair = pairs.getJSONArray(i);
            if (pair.getString(0).equals(String.valueOf(a)) && pair.getString(1).equals(String.valueOf(b))) {
                return i;
            }
        }
        return -1;
    }

    /** The user signed in with this access_key, or 0. */
    public synchronized long midOf(String accessKey) {
        if (accessKey == null || accessKey.isEmpty()) {
            return 0;
        }
        JSONObject user = find("users", "access_key", accessKey);
        return user == null ? 0 : user.getLongValue("mid");
    }

    /** Items from offset, at most count of them. */
    public static <T> List<T> slice(List<T> items, int offset, int count) {
        if (offset >= items.size() || count <= 0) {
            return Collections.emptyList();
        }
        return new ArrayList<>(items.subList(Math.max(0, offset), Math.min(items.size(), offset + count)));
    }
}

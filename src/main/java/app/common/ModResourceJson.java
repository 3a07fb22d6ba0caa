/*
 * Converts between fastjson trees and lists of ModEntry for mod resource configs. The input is an
 * array of pools, each with a "name" and a "resources" array. parseResourceList walks that array
 * and passes each resource object, with its pool name, to parseResource. toJsonString goes the
 * other way, but it writes only each resource's name and version, grouped under its pool.
 */
package app.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import com.bilibili.lib.mod.ModEntry;

import java.util.ArrayList;
import java.util.List;

public class ModResourceJson {

    /**
     * Reads one resource object into a ModEntry. A null resName means the name is taken from the
     * object's own "name" key. Missing numeric keys read as 0 through fastjson's getXxxValue
     * methods; level is the one exception.
     */
    public static ModEntry parseResource(String poolName, String resName, JSONObject res) {
        if (res == null) return null;

        if (resName == null)
            resName = res.getString("name");

        String url = res.getString("url");
        String md5 = res.getString("md5");
        String totals_md5 = res.getString("total_md5");
        int version = res.getIntValue("ver");
        int increment = res.getIntValue("increment");
        long size = res.getLongValue("size");
        int compressType = res.getIntValue("compresstype");
        // level defaults to 2 only when the key is absent, so an explicit 0 is kept.
        int level = res.containsKey("level") ? res.getIntValue("level") : 2;
        return new ModEntry(poolName, resName, url, totals_md5, version, increment, md5, size, compressType, level);
    }

    public static List<ModEntry> parseResourceList(JSONArray resourceList) {
        if (resourceList == null || resourceList.size() == 0) return null;
        // The list is created lazily, so the method returns null rather than an empty list when no
        // pool holds a resource object, for example [{"name":"p","resources":[]}].
        List<ModEntry> entries = null;
        for (int i = 0; i < resourceList.size(); i++) {
            JSONObject obj = resourceList.getJSONObject(i);
            // Null array elements, and pools whose resources array is missing or empty, are
            // skipped rather than treated as errors.
            if (obj == null) continue;

            String pool = obj.getString("name");
            JSONArray resources = obj.getJSONArray("resources");
            if (resources == null || resources.size() <= 0) {
                continue;
            }

            for (int j = 0; j < resources.size(); j++) {
                JSONObject res = resources.getJSONObject(j);
                if (res == null) continue;

                if (entries == null) {
                    entries = new ArrayList<>();
                }
                ModEntry entry = parseResource(pool, null, res);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    /**
     * Groups entries by pool name and keeps each pool's entries in input order. For example,
     * (p1,a,v3), (p1,b,v1), (p2,c,v2) give p1 with [{"name":"a","ver":3},{"name":"b","ver":1}] and
     * p2 with [{"name":"c","ver":2}]. Returns null for null or empty input, or when fastjson
     * throws.
     */
    public static String toJsonString(List<ModEntry> entries) {
        if (entries == null || entries.size() == 0) return null;
        try {
            JSONArray pools = new JSONArray();

            ArrayMap<String, JSONArray> poolResources = new ArrayMap<>();
            for (ModEntry entry : entries) {
                String pool = entry.getPool();
                JSONArray array = poolResources.get(pool);
                if (array == null) {
                    array = new JSONArray();
                    poolResources.put(pool, array);
                }

                JSONObject res = new JSONObject();
                res.put("name", entry.getResource());
                res.put("ver", entry.getVersion());
                array.add(res);
            }

            for (String pool : poolResources.keySet()) {
                JSONObject item = new JSONObject();
                item.put("name", pool);
                item.put("resources", poolResources.get(pool));
                pools.add(item);
            }
            return pools.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

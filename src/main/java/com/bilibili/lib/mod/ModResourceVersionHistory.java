/*
 * Keeps the current version of a cached resource along with short lists of earlier versions and
 * matching sql values, and converts them to and from JSON. pushVersion moves the current version
 * into the history before replacing it. toJson and fromJson share the keys curVer, historyVerList
 * and historySqlList.
 */
package com.bilibili.lib.mod;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModResourceVersionHistory {
    private int currentVersion; // 当前资源版本
    private List<Integer> verHistory = new ArrayList<>();// 历史版本
    private List<Integer> sqlHistory = new ArrayList<>();// sql版本,默认值为5

    /**
     * Trims before appending, so each list tops out at seven entries. At seven, one entry is
     * dropped and one added; at six, one is simply added. The first push records 0, the default
     * current version.
     */
    public void pushVersion(int version){
        if (verHistory.size() > 6){
            verHistory.remove(0);
        }

        if (sqlHistory.size() > 6){
            sqlHistory.remove(0);
        }

        verHistory.add(currentVersion);
        // The sql list always gets 5, whatever version is pushed.
        sqlHistory.add(5);
        currentVersion = version;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public List<Integer> getVerHistory() {
        return verHistory;
    }

    public List<Integer> getSqlHistory() {
        return sqlHistory;
    }

    /**
     * A version of 0 or less, including the default, counts as no version.
     */
    public boolean hasVersion(){
        return currentVersion > 0;
    }

    /**
     * A null history gives an empty JSON object. On a JSON error the error is printed and the
     * partly filled object is returned.
     */
    public static String toJson(ModResourceVersionHistory history){
        JSONObject object = new JSONObject();
        if (history != null){
            try {
                object.put("curVer", history.currentVersion);
                JSONArray verArray = new JSONArray();
                for (Integer version : history.verHistory) {
                    verArray.put(version);
                }
                object.put("historyVerList", verArray);

                JSONArray sqlArray = new JSONArray();
                for (Integer sqlVersion : history.sqlHistory) {
                    sqlArray.put(sqlVersion);
                }

                object.put("historySqlList", sqlArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    /**
     * Null or empty input gives a history with version 0 and empty lists. Malformed JSON prints
     * the error and returns whatever was read up to that point. Array items are read as Integer
     * values.
     */
    public static ModResourceVersionHistory fromJson(String json){
        ModResourceVersionHistory versionHistory = new ModResourceVersionHistory();
        try {
            if (!TextUtils.isEmpty(json)){
                JSONObject jsonObject = new JSONObject(json);
                versionHistory.currentVersion = jsonObject.optInt("curVer");
                JSONArray hisVerArray = jsonObject.optJSONArray("historyVerList");
                if (hisVerArray != null && hisVerArray.length() > 0){
                    for (int i = 0; i < hisVerArray.length(); i++) {
                        versionHistory.verHistory.add((Integer)hisVerArray.get(i));
                    }
                }

                JSONArray hisSqlArray = jsonObject.optJSONArray("historySqlList");
                if (hisSqlArray != null && hisSqlArray.length() > 0){
                    for (int i = 0; i < hisSqlArray.length(); i++) {
                        versionHistory.sqlHistory.add((Integer)hisSqlArray.get(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return versionHistory;
    }
}

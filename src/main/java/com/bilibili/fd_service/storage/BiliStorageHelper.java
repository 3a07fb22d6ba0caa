/*
 * Stores and reads rule rows in the bpinfo table through the app's own content provider, so every
 * call goes through ContentResolver and FreeDataInfoProvider instead of opening the database
 * directly. insertRule writes an active row. disableAllRules and disableRule set the status column
 * to 0 for matching rule types. getRuleJson reads one row back as a fastjson string. Rows are
 * keyed by rule type: the _t column is UNIQUE ON CONFLICT REPLACE, so inserting a type that
 * already exists replaces the older row.
 */
package com.bilibili.fd_service.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FDException;
import com.bilibili.fd_service.FreeDataConfig;

public class BiliStorageHelper {

    private static Uri getBiliTableUri(Context context){
        // 64 selects the bpinfo path in FreeDataInfoProvider.getTableUri.
        return FreeDataInfoProvider.getTableUri(context,64);
    }

    /**
     * 插入流量免规则至DB
     */
    public static boolean insertRule(Context context,String encryptRegrex,String encryptBiliHost,int ruleType,String ruleVer){
        ContentResolver cr = context.getContentResolver();
        Uri orderUri = getBiliTableUri(context);
        ContentValues cv = new ContentValues();
        cv.put("_re", encryptRegrex);
        cv.put("_ht", encryptBiliHost);
        // New rules are stored active with _st = 1; the disable methods later write 0 into the
        // same column.
        cv.put("_st", Integer.valueOf(1));
        cv.put("_t",Integer.valueOf(ruleType));
        cv.put("_v",ruleVer);
        // The provider returns null when the SQLite insert gives a row id of 0 or less. A
        // duplicate _t does not fail here; it replaces the existing row.
        Uri rowUri = cr.insert(orderUri,cv);
        FreeDataConfig.getLogger()
                .info("FreeData-BiliStorageHelper","biliproxy insert rules :  encryptedRegrex = " + encryptRegrex
                    + " encryptedHost = " + encryptBiliHost + " type = " + ruleType + " return uri = " + rowUri);
        // Success is judged solely from whether a row URI came back.
        if(rowUri == null){
            return false;
        }
        return true;
    }


    public static boolean disableAllRules(Context context){
        ContentResolver cr = context.getContentResolver();
        Uri orderUri = getBiliTableUri(context);

        // The && chain short-circuits, so a false from one type stops the rest. For example, with
        // rows only for types 2 and 3, the type 1 update matches nothing and returns false, types
        // 2 and 3 are left active, and the result is false.
        boolean result = updateRuleStatus(cr,orderUri,1)
                && updateRuleStatus(cr,orderUri,2)
                && updateRuleStatus(cr,orderUri,3);
        return result;
    }

    /**
     * 修改流免规则的激活状态
     */
    public static boolean disableRule(Context context,int ruleType) throws FDException{
        ContentResolver cr = context.getContentResolver();
        Uri orderUri = getBiliTableUri(context);
        boolean result = false;

        // Only types 1, 2 and 3 are accepted; any other value throws FDException with code 3034
        // before the provider is called.
        switch (ruleType){
            case 1:
                result = updateRuleStatus(cr,orderUri,1);
                break;
            case 2:
                result = updateRuleStatus(cr,orderUri,2);
                break;
            case 3:
                result = updateRuleStatus(cr,orderUri,3);
                break;
            default:
                throw new FDException(3034,"rule type illegal type = " + ruleType);
        }
        return result;
    }

    private static boolean updateRuleStatus(ContentResolver cr,Uri uri,int ruleType){
        int rowNum = -1;
        ContentValues cv = new ContentValues();
        // All three branches write the same status 0. The callers here only pass 1, 2 or 3.
        switch (ruleType){
            case 1:
                cv.put("_st", Integer.valueOf(0));
                break;
            case 2:
                cv.put("_st", Integer.valueOf(0));
                break;
            case 3:
                cv.put("_st", Integer.valueOf(0));
                break;
        }
        // Updates every row whose _t equals the type, and the unique _t means there is at most
        // one. The method returns false when no row matched, for example for a type that was never
        // inserted.
        rowNum = cr.update(uri,cv,"_t=?",
                new String[]{String.valueOf(ruleType)});
        FreeDataConfig.getLogger()
                .info("FreeData-BiliStorageHelper"," update column _st type = " + ruleType + " row index = " + rowNum);
        if(rowNum <= 0){
            return false;
        }
        return true;
    }
    /**
     * 通过ruleType获取对应的流免规则Json Object
     */
    public static String getRuleJson(Context context,int ruleType){
        ContentResolver cr = context.getContentResolver();
        Uri orderUri = getBiliTableUri(context);
        JSONObject object = new JSONObject();
        Cursor cursor = null;
        try{
            cursor = cr.query(orderUri,null, "_t=?",
                    new String[]{String.valueOf(ruleType)}, null);
            // Only the first row is read. _st is read as a string, so the JSON carries status as
            // "1" or "0", not as a number. code 0 marks a found row.
            if(cursor != null && cursor.moveToNext()){
                String regrex = cursor.getString(cursor.getColumnIndex("_re"));
                String host = cursor.getString(cursor.getColumnIndex("_ht"));
                String status = cursor.getString(cursor.getColumnIndex("_st"));
                String ver = cursor.getString(cursor.getColumnIndex("_v"));
                int type = cursor.getInt(cursor.getColumnIndex("_t"));
                object.put("host", host);
                object.put("regrex", regrex);
                object.put("status", status);
                object.put("type", type);
                object.put("ver", ver);
                object.put("code", 0);
            }else{
                // This not-found path writes code as the string "-1", while the exception path
                // below writes the integer -1.
                object.put("code", String.valueOf(-1));
            }
            return object.toString();
        }catch (Exception e){
            FreeDataConfig.getLogger().error("FreeData-BiliStorageHelper",e.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // Reached only after an exception was caught and logged, because both try branches return.
        // Any fields already put before the failure stay in the output.
        object.put("code", -1);
        return object.toString();
    }
}

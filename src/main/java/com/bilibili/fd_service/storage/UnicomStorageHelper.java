/*
 * Static helpers for the single unicom row in unicominfo, all routed through the content provider.
 * insertInfo writes the whole row. updateColumn changes one validated column of the row whose _uid
 * is 10011. getInfoJson and getColumnValue read the first row back. Both write paths call
 * notifyChange on the table URI, which triggers UnicomInfoObserver. The provider stamps every
 * insert with the same _uid, so each insertInfo replaces whatever row was there.
 */
package com.bilibili.fd_service.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.common.FreeDataStorage;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FreeDataConfig;

public class UnicomStorageHelper {

    private static Uri getUnicomTableUri(Context context){
        return FreeDataInfoProvider.getTableUri(context,32);
    }

    /**
     * 插入联通免流所需要信息至DB
     * @param userId userId必须要加密后
     */
    public static boolean insertInfo(Context context,String userId,String phoneNum,String serviceStatus,String spid,String cardType){
        ContentResolver cr = context.getContentResolver();
        Uri orderUri = getUnicomTableUri(context);

        ContentValues cv = new ContentValues();
        cv.put("_unicom_userid", userId);
        cv.put("_phone_num", phoneNum);
        cv.put("_service_status", serviceStatus);
        cv.put("_unicom_spid", spid);
        cv.put("_card_type", cardType);
        // No _uid is put here. The provider adds 10011, so this insert replaces the existing row
        // instead of adding a second one.
        Uri rowUri = cr.insert(orderUri,cv);
        // The notification is sent even when the insert failed, so observers run after every call.
        cr.notifyChange(orderUri,null);
        FreeDataConfig.getLogger()
                .info("UnicomStorageHelper","unicom \n\n insert all datas : " +
                        " userid = " + userId + " phone num = " + phoneNum + " service status = " + serviceStatus
                         +" spid = " + spid + " cardtype = " + cardType + " return uri = " + rowUri);
        if(rowUri == null){
            return false;
        }
        return true;
    }

    /**
     * 修改联通免流所需要的列信息
     */
    public static boolean updateColumn(Context context,String insertKey,String insertValue){
        ContentResolver cr = context.getContentResolver();
        Uri orderUri = getUnicomTableUri(context);

        ContentValues cv = new ContentValues();
        int rowNum = -1;
        // Each accepted key has its own value check. Unknown keys, including _unicom_spid, throw
        // IllegalArgumentException before any database access.
        switch (insertKey){
            case "_phone_num":
                if(!TextUtils.isEmpty(insertValue)){
                    cv.put(insertKey, insertValue);
                }else{
                    throw new IllegalArgumentException("insert data value = " + insertValue + ", " +
                            "COLUMN_PHONE_NUM value type not support ! ");
                }
                break;
            case "_service_status":
                // The status must be exactly "on" or "off"; any other value, including null,
                // throws.
                if(TextUtils.equals(insertValue,"off") ||
                        TextUtils.equals(insertValue, "on")){
                    cv.put(insertKey, insertValue);
                }else{
                    throw new IllegalArgumentException("insert data value = " + insertValue + ", " +
                            "COLUMN_SERVICE_STATUS value type not support ! ");
                }
                break;
            case "_unicom_userid":
                if(!TextUtils.isEmpty(insertValue)){
                    cv.put(insertKey, insertValue);
                }else{
                    throw new IllegalArgumentException("insert data value = " + insertValue + ", " +
                            "COLUMN_USERID value type not support ! ");
                }
                break;
            case "_card_type":
                /**
                 * 中国联通的卡类型
                 */
                if(TextUtils.equals(insertValue,"2") ||
                        TextUtils.equals(insertValue,"3") ||
                        TextUtils.equals(insertValue, "1") ||
                        TextUtils.equals(insertValue, "4")){
                    cv.put(insertKey, insertValue);
                }else{
                    throw new IllegalArgumentException("insert data value = " + insertValue +
                            " , COLUMN_CARD_TYPE value type not support ! ");
                }

                break;
            default:
                throw new IllegalArgumentException("no such insertkey = " + insertKey);
        }
        // Targets the row whose _uid is 10011, which the provider sets on every unicom insert. If
        // insertInfo has never run, no row matches and the method returns false.
        rowNum = cr.update(orderUri,cv,"_uid=?",
                new String[]{String.valueOf(10011)});
        // The notification is sent whatever rowNum is.
        cr.notifyChange(orderUri,null);
        FreeDataConfig.getLogger()
                .info("UnicomStorageHelper"," update column " + insertKey + " value = " + insertValue + " updated row num = " + rowNum);
        if(rowNum > 0){
            return true;
        }
        return false;
    }

    /**
     * 以json object的形式来返回联通免流相关信息
     */
    public static String getInfoJson(Context context){
        ContentResolver cr = context.getContentResolver();
        Uri orderUri = getUnicomTableUri(context);
        JSONObject object = new JSONObject();
        Cursor cursor = null;
        try{
            // The query is unfiltered and only the first row is read, which fits the one-row rule
            // kept by the unique _uid.
            cursor = cr.query(orderUri,null,null,null,null);
            if(cursor != null && cursor.moveToNext()){
                String uid = cursor.getString(cursor.getColumnIndex("_unicom_userid"));
                String cardType = cursor.getString(cursor.getColumnIndex("_card_type"));
                String status = cursor.getString(cursor.getColumnIndex("_service_status"));
                // Without a stored user id the row counts as absent and only code "-1" is written.
                // A successful result has no code key.
                if(!TextUtils.isEmpty(uid)){
                    object.put("encryptId", uid);
                    // Both the stored value and its FreeDataStorage.decodeValue form are put into
                    // the result.
                    object.put("userid", FreeDataStorage.decodeValue(uid));
                    // status becomes a boolean, and it is true only for exactly "on".
                    if(TextUtils.equals(status, "on")){
                        object.put("status", true);
                    }else{
                        object.put("status", false);
                    }

                    // A stored card type outside "1" to "4", including null, maps to "-1".
                    if(TextUtils.equals(cardType, "1")){
                        object.put("type", "1");
                    }else if(TextUtils.equals(cardType, "2")){
                        object.put("type", "2");
                    }else if(TextUtils.equals(cardType, "3")){
                        object.put("type", "3");
                    }else if(TextUtils.equals(cardType, "4")){
                        object.put("type", "4");
                    }else{
                        object.put("type", String.valueOf(-1));
                    }
                }else {
                    object.put("code", String.valueOf(-1));
                }
                return object.toString();

            }
        }catch (Exception e){
            FreeDataConfig.getLogger().error("UnicomStorageHelper",e.getMessage());
        }finally {
            closeCursor(cursor);
        }
        // Reached when the cursor is null or empty, or after a logged exception. For example, an
        // empty table gives {"code":"-1"}.
        object.put("code", String.valueOf(-1));
        return object.toString();
    }

    /**
     * 根据需要的列明来返回对应列所在cell的值，
     * 不考虑重复列（即一个表中不可能存在同名列）的情况
     */
    public static String getColumnValue(Context context,String column) {
        ContentResolver cr = context.getContentResolver();
        Uri orderUri = getUnicomTableUri(context);
        String insertResult = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(orderUri,null,null,null,null);
            if(cursor != null && cursor.moveToNext()){
                String result = null;
                // An unknown column throws inside the try, so the exception is caught and logged
                // and the method returns "". With an empty table the switch is never reached, so
                // null comes back instead.
                switch (column){
                    case "_card_type":
                        result = cursor.getString(cursor.getColumnIndex("_card_type"));
                        // A stored value outside the allowed set is dropped, and the caller gets
                        // null as if the column were unset.
                        if(TextUtils.equals(result,"1") ||
                                TextUtils.equals(result,"2") ||
                                TextUtils.equals(result,"3") ||
                                TextUtils.equals(result,"4")){
                            insertResult = String.valueOf(result);
                        }
                        break;
                    case "_phone_num":
                        result = cursor.getString(cursor.getColumnIndex("_phone_num"));
                        insertResult = result;
                        break;
                    case "_service_status":
                        result = cursor.getString(cursor.getColumnIndex("_service_status"));
                        if(TextUtils.equals(result, "off") ||
                                TextUtils.equals(result, "on")){
                            insertResult = String.valueOf(result);
                        }
                        break;
                    case "_unicom_spid":
                        result = cursor.getString(cursor.getColumnIndex("_unicom_spid"));
                        insertResult = result;
                        break;
                    case "_unicom_userid":
                        result = cursor.getString(cursor.getColumnIndex("_unicom_userid"));
                        insertResult = result;
                        break;
                    default:
                        throw new IllegalArgumentException("no such query column : column = " + column);
                }
            }
            // null here means either there is no row or the stored value failed its check.
            return insertResult;
        } catch (Exception e) {
            FreeDataConfig.getLogger().error("UnicomStorageHelper",e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return "";
    }

    /**
     * Closes only a non-null cursor; both read methods call this from their finally blocks.
     */
    private static void closeCursor(Cursor cursor){
        if(cursor != null){
            cursor.close();
        }
    }
}

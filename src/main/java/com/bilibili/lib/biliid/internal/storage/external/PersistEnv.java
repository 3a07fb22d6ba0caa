/*
 * Plain data holder for the persisted identity env: public fields for ids, a timestamp and a
 * counter, plus a string map for extra values. EnvCache keeps instances of it and hands clones to
 * storage, and @Keep keeps the class and its names from being stripped or renamed by code
 * shrinking.
 */
package com.bilibili.lib.biliid.internal.storage.external;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class PersistEnv implements Cloneable {

    public static final String KEY_PUB_AAID = "msa_aaid";
    public static final String KEY_PUB_VAID = "msa_vaid";
    public static final String KEY_PUB_OAID = "msa_oaid";
    public static final String KEY_PUB_UDID = "msa_udid";
    public static final String KEY_PUB_APP_VERSION_CHECKED = "msa_app_versin_checked";
    public static final String KEY_PUB_MODEL = "model";
    public static final String KEY_PUB_BRAND = "brand";

    public String guid;

    public long fts;
    public String did;
    public String imei;       /* Imei */

    public String buvid;
    public String buvid2;
    public String buvidLocal;
    public String buvidServer;
    public String buvidBackup;

    public String androidid;   /* Android_id  */
    public int fiv;

    public Map<String, String> mapPersistEnv = new HashMap<String, String>();

    /**
     * Fixed-size list of all seven KEY_PUB_ keys; Arrays.asList rejects add and remove.
     */
    public static final List<String> mapKeys = Arrays.asList(KEY_PUB_MODEL, KEY_PUB_BRAND, KEY_PUB_OAID,
            KEY_PUB_UDID, KEY_PUB_VAID, KEY_PUB_AAID, KEY_PUB_APP_VERSION_CHECKED
    );

    /**
     * super.clone copies each field value, so the copy shares the same mapPersistEnv instance.
     */
    @Override
    public PersistEnv clone() {
        try {
            return (PersistEnv) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable; wrapping the checked exception
            // spares callers a try block.
            throw new RuntimeException(e);
        }
    }
}

/*
 * Checks which effect SDK licenses can be activated and reports the result as a bit mask. The
 * caller fills in any of the four public license fields, then calls auth with a Context. auth asks
 * each non-null license's isValid in turn and ORs in that license's bit. The ST and Versa checks
 * read the license from app assets when the path begins with "assets:/" and from the file system
 * otherwise. The Meishe check passes its path straight to NvsEffectSdkContext.init. Activation
 * side effects, such as a stored activation code, SDK initialisation or a prepared recognizer,
 * happen during auth itself.
 */
package com.bilibili.mediasdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bilibili.mediautils.FileUtils;
import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.sensetime.stmobile.STMobileAuthentificationNative;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.android.log.BLog;

import unnamed.VersaInputFilter;

import versa.recognize.api.License;

public class BBLicense {

    /**
     * Bits returned by auth, one per license, and they can be combined; for example, valid ST and
     * Meishe licenses give 0x2 | 0x4 = 0x6.
     */
    public static final int BAIDU_LICENSE_MASK  = 0x1;
    public static final int ST_LICENSE_MASK     = 0x2;
    public static final int MEISHE_LICENSE_MASK = 0x4;
    public static final int VERSAL_LICENSE_MASK = 0x8;

    /**
     * A license left null is skipped, because auth only checks non-null entries.
     */
    public BaiduLicense baiduLicense;
    public STLicense STLicense;
    public MeisheLicense meisheLicense;
    public VersaLicense versaLicense;

    /**
     * Package-private, and returns 0 when every field is null or no license validates. The checks
     * run in a fixed order and none stops early, so a failing license never keeps the later ones
     * from being tried.
     */
    int auth(Context context) {
        int mask = 0x0;
        if (baiduLicense != null && baiduLicense.isValid(context)) {
            mask |= BAIDU_LICENSE_MASK;
        }

        if (STLicense != null && STLicense.isValid(context)) {
            mask |= ST_LICENSE_MASK;

        }

        if (meisheLicense != null && meisheLicense.isValid(context)) {
            mask |= MEISHE_LICENSE_MASK;
        }

        if (versaLicense != null && versaLicense.isValid(context)) {
            mask |= VERSAL_LICENSE_MASK;
        }

        return mask;
    }


    public static class BaiduLicense {
        public String dumixLicensePath;

        public BaiduLicense(String dumixLicensePath) {
            this.dumixLicensePath = dumixLicensePath;
        }

        // Never reported as valid, whatever the path.
        boolean isValid(Context context) {
            if (TextUtils.isEmpty(dumixLicensePath)) {
                return false;
            }
            return false;
        }
    }

    public static class STLicense {
        public String STLicensePath;
        public boolean onlineLicense;

        public STLicense(String STLicensePath, boolean onlineLicense) {
            this.STLicensePath = STLicensePath;
            this.onlineLicense = onlineLicense;
        }

        boolean isValid(Context context) {
            if (TextUtils.isEmpty(STLicensePath)) {
                return false;
            }

            String license =
                    STLicensePath.startsWith("assets:/")
                            ? FileUtils.readStringFromAsset(STLicensePath,
                            context.getAssets())
                            : FileUtils.readStringFromFile(STLicensePath);

            if (TextUtils.isEmpty(license)) {
                BLog.e("STLicenseUtils", "read license data error");
                return false;
            }

            // The activation code is cached in app-private preferences under "activate_code".
            // Every STLicense in the app shares that cache, so after one successful generation
            // later calls first try the stored code.
            SharedPreferences trialPreferences =
                    context.getApplicationContext()
                            .getSharedPreferences("activate_code_file",
                                    Context.MODE_PRIVATE);

            String activeCode =
                    trialPreferences.getString("activate_code", null);
            if (activeCode != null) {
                // Checks the cached code against this license text. A result of 0 means it still
                // matches, and no new code is generated.
                int errorCode = STMobileAuthentificationNative
                        .checkActiveCodeFromBuffer(context, license,
                                license.length(), activeCode,
                                activeCode.length());
                if (errorCode == 0) {
                    BLog.e("STLicenseUtils", "activeCode: ok");
                    return true;
                }
            }

            // Logs true when no code was stored, and false when a stored code failed the check.
            BLog.e("STLicenseUtils", "activeCode: " + (activeCode == null));

            int errorCode = -1;
            // Falls back to generating a fresh code, online or offline depending on onlineLicense.
            // A null or empty result counts as failure.
            activeCode =
                    onlineLicense ? STMobileAuthentificationNative
                            .generateActiveCodeFromBufferOnline(context,
                                    license, license.length()) : STMobileAuthentificationNative
                            .generateActiveCodeFromBuffer(context,
                                    license,
                                    license.length());

            if (activeCode != null && activeCode.length() > 0) {
                SharedPreferences.Editor editor =
                        trialPreferences.edit();
                // commit writes synchronously, so the code is persisted before isValid returns
                // true.
                editor.putString("activate_code", activeCode);
                editor.commit();
            } else {
                BLog.e("STLicenseUtils", "generate license error: " + errorCode);
                return false;
            }
            return true;
        }
    }

    public static class MeisheLicense {
        public String meisheLicensePath;

        public MeisheLicense(String meisheLicensePath) {
            this.meisheLicensePath = meisheLicensePath;
        }

        boolean isValid(Context context) {
            if (TextUtils.isEmpty(meisheLicensePath)) {
                return false;
            }

            // Validity depends only on init returning a non-null context. The path is passed as
            // given, with no "assets:/" handling, and the returned context is not kept.
            NvsEffectSdkContext nvsEffectSdkContext = NvsEffectSdkContext
                    .init(context,
                            meisheLicensePath,
                            0);
            return nvsEffectSdkContext != null;
        }
    }

    public static class VersaLicense {
        public String versaLicensePath;

        public VersaLicense(String versaLicensePath) {
            this.versaLicensePath = versaLicensePath;
        }

        boolean isValid(Context context) {
            if (TextUtils.isEmpty(versaLicensePath)) {
                return false;
            }

            InputStream licenseInputStream = null;
            // An "assets:/" prefix selects the app assets, opened by the path with the prefix
            // removed, while any other path is opened as a file. Open failures are printed, and
            // the method then returns false below.
            if (versaLicensePath.startsWith("assets:/")) {
                versaLicensePath = versaLicensePath.replace("assets:/", "");
                try {
                    licenseInputStream = context.getAssets().open(versaLicensePath);
                } catch (IOException iex) {
                    iex.printStackTrace();
                }
            } else {
                try {
                    licenseInputStream = new FileInputStream(versaLicensePath);
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                }
            }

            if (licenseInputStream == null) {
                return false;
            }

            // The stream is passed to License.load and is not closed in this method.
            License.load(licenseInputStream);

            // Valid only if the license loads and the recognizer then prepares; the result of
            // prepareRecognizer is returned directly.
            return VersaInputFilter.prepareRecognizer(context);
        }
    }
}

/*
 * Static helpers for the free-data code. They validate phone numbers, map the unicom operator code
 * to an order type, and turn any Context into an application-level one.
 */
package com.bilibili.fd_service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

import app.common.StringUtils;
import com.bilibili.fd_service.unicom.UnicomFreeDataUtils;

public class FreeDataUtils {

    public static boolean isValidPhone(String num) {
        // Example: "12345678901" passes (11 digits, leading 1, all numeric); a 12-digit or
        // "+"-prefixed number fails.
        if (TextUtils.isEmpty(num) || num.length() != 11 || !num.startsWith("1") || !StringUtils.isNumeric(num)) {
            return false;
        }
        return true;
    }


    public static FreeDataCondition.OrderType getOrderType(Context context) {
        FreeDataCondition.OrderType orderType = null;
        // Without unicom the method returns null at once, without querying the operator.
        if (UnicomFreeDataUtils.isUnicomAvailable(context)) {

            String operator = UnicomFreeDataUtils.getOperatorInfo(context);
            int counter = 0;
            // After the first read, up to three retries, so getOperatorInfo runs at most four
            // times while it keeps returning empty.
            while (counter < 3 && TextUtils.isEmpty(operator)) {
                operator = UnicomFreeDataUtils.getOperatorInfo(context);
                counter++;
            }
            if (!TextUtils.isEmpty(operator)) {
                // Codes "1" to "4" map to order types. Any other code, or an operator still empty
                // after the retries, leaves orderType null. C_PKG and T_PKG are never returned
                // here.
                switch (operator) {
                    case "1":
                        orderType = FreeDataCondition.OrderType.U_CARD_66;
                        break;
                    case "2":
                        orderType = FreeDataCondition.OrderType.U_CARD_22;
                        break;
                    case "3":
                        orderType = FreeDataCondition.OrderType.U_CARD_33;
                        break;
                    case "4":
                        orderType = FreeDataCondition.OrderType.U_PKG;
                        break;
                    default:
                        break;
                }

            }
        }
        return orderType;
    }

    /**
     * 根据传入的对象得到合适的 context
     */
    public static Context getAppContext(Context context) {
        // Application and Service contexts are returned as given; any other context, such as an
        // Activity, is replaced by getApplicationContext(). A null context throws a
        // NullPointerException.
        if (context instanceof Application || context instanceof Service) {
            return context;
        }
        return context.getApplicationContext();
    }

}

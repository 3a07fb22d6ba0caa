/*
 * Mutable outcome of a URL transform. It holds the original and transformed URLs, the result type,
 * error code, user id, checked IP, tips and an accumulated message log. Setters return this for
 * chaining. toString prints a multi-line summary that skips optional parts that are empty.
 */
package com.bilibili.fd_service;

import android.text.TextUtils;

public class FreeDataResult {

    public enum ResultType {
        SUCCESS, FAILED, IP_INVALIDE
    }

    public String originUrl;
    public String transUrl;
    public int errorCode;
    public String userId;
    /**
     * Starts as "", so toString omits it until a non-empty IP is set.
     */
    public String checkedIp = "";

    public ResultType resultType;

    private StringBuilder messages;

    /**
     * Has no getter; it only appears in toString.
     */
    private String tips ="";
    public boolean isSuccess() {
        // A SUCCESS result with a null or empty transUrl still counts as a failure.
        if (this.resultType == ResultType.SUCCESS && !TextUtils.isEmpty(transUrl)) {
            return true;
        } else {
            return false;
        }
    }

    public FreeDataResult setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public FreeDataResult setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public FreeDataResult setCheckedIp(String checkedIp) {
        this.checkedIp = checkedIp;
        return this;
    }

    /**
     * The builder is created on first append. Example: appendMessage("a") then appendMessage("b",
     * false) gives "a; b".
     */
    public FreeDataResult appendMessage(String message, boolean appendSeparator) {
        if (this.messages == null) {
            this.messages = new StringBuilder();
        }
        this.messages.append(message);
        if (appendSeparator) {
            this.messages.append("; ");
        }
        return this;
    }

    public FreeDataResult appendMessage(String message) {
        return appendMessage(message, true);
    }

    public String getMessage() {
        // Returns an empty string, never null, when nothing was appended.
        return messages == null ? "" : this.messages.toString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // originUrl, transUrl and userId print as "null" when unset. message, checked ip, result
        // and tips are left out when absent or empty.
        builder.append("originUrl : ").append(originUrl).append("\n");
        builder.append(" transUrl : ").append(transUrl).append("\n");
        builder.append(" errorcode : ").append(errorCode).append("\n");
        builder.append(" userid : ").append(userId).append("\n");
        if (messages != null) {
            builder.append(" message : ").append(messages.toString()).append("\n");
        }
        if (!TextUtils.isEmpty(checkedIp)) {
            builder.append(" checked ip : ").append(checkedIp).append("\n");
        }
        if (resultType != null) {
            builder.append(" result : ").append(resultType.toString()).append("\n");
        }
        if (!TextUtils.isEmpty(tips)) {
            builder.append(" tips : ").append(tips).append("\n");
        }
        return builder.toString();
    }
    public FreeDataResult setTips(String tips){
        this.tips = tips;
        return this;
    }



}

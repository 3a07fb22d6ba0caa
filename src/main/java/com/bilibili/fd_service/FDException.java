/*
 * Checked exception carrying a numeric error code and its own message field. getMessage returns
 * that field rather than Throwable's, and toString joins both, e.g. code 5 and "timeout" give
 * "5-timeout".
 */
package com.bilibili.fd_service;

public class FDException extends Exception{
    private int mCode;
    private String mMessage;

    public FDException(int errorCode,String message)
    {
        mCode = errorCode;
        mMessage = message;
    }

    public int getCode()
    {
        return mCode;
    }

    @Override
    public String getMessage()
    {
        return mMessage;
    }

    @Override
    public String toString(){
        return mCode + "-" + mMessage;
    }
}

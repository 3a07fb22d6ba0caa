/* Stand-in for the Telecom one-tap SDK's log sink. */
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
    void info(String tag, String msg);
}

/* Stand-in for the Telecom one-tap SDK's request settings (timeouts); the stand-in keeps none. */
package cn.com.chinatelecom.account.api;

public class CtSetting {
}

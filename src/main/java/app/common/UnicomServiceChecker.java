package app.common;

import com.bilibili.base.AppHolder;
import com.bilibili.fd_service.FreeDataResult;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The checks before a url is transformed: the device must be on the mobile network (its address
 * is recorded as the checked ip), and the free-data service must be bound and on.
 */
final class UnicomServiceChecker {
    static boolean checkIp(FreeDataResult result) {
        if (!NetworkMonitor.getInstance().isMobile()) {
            result.setErrorCode(2002).appendMessage("not on the mobile network");
            return false;
        }
        String ip = localIpv4();
        result.setCheckedIp(ip);
        return !ip.isEmpty();
    }

    static boolean checkService(FreeDataResult result) {
        if (FreeDataStorage.isFreeDataActive(AppHolder.getApplication())) {
            return true;
        }
        result.resultType = FreeDataResult.ResultType.FAILED;
        result.setErrorCode(2006).appendMessage("free data service is off");
        return false;
    }

    private static String localIpv4() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface to read
        }
        return "";
    }
}

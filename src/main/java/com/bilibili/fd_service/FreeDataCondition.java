/*
 * Plain holder saying whether free data is available, through which service, and which order type
 * applies.
 */
package com.bilibili.fd_service;

public class FreeDataCondition {

    public boolean available;
    public FreeDataManager.ServiceType serviceType;

    public enum OrderType {
        U_CARD_22,
        U_CARD_33,
        U_CARD_66,
        U_PKG,
        C_PKG,
        T_PKG
    }

    public OrderType orderType;
}

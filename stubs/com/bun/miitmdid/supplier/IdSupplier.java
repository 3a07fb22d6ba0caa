/*
 * Stand-in for the MSA device-identifier SDK (OAID): what a supporting device hands over.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getUDID();

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}

/*
 * Declares a yes/no check, with a shared FALSE instance that always answers false.
 */
package com.bilibili.fd_service.unicom;

public interface BooleanCondition {
    BooleanCondition FALSE = new BooleanCondition() {
        @Override
        public boolean check() {
            return false;
        }
    };

    boolean check();
}

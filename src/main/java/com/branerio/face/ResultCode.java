package com.branerio.face;

/**
 * Outcomes LivingController reports to its ResultListener.
 */
public enum ResultCode {
    ACTION_COMPLETE,
    ACTION_OVERTIME
}

/*
 * Empty event type; SignDetailsActivity posts one on EventBus when it is destroyed.
 */
package com.branerio.app.sign;

public class RefreshSignList {
}

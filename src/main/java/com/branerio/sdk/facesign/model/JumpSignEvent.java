/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package com.branerio.sdk.facesign.model;

public class JumpSignEvent {
}

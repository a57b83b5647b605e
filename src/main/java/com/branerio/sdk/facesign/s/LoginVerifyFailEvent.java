package com.branerio.sdk.facesign.s;

/**
 * Posted when the server answers 750001 and the user confirms its message; MainActivity then
 * clears the stored login and opens the welcome screen. Holds no members.
 */
public class LoginVerifyFailEvent {
}

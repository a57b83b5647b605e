package com.branerio.sdk.facesign.writing;

/**
 * Posted when the signature work is done elsewhere (a photo signature was uploaded); the
 * handwriting screen closes on it with RESULT_OK.
 */
public class WritingConfig {
}

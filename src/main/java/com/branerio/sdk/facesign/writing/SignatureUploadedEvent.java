package com.branerio.sdk.facesign.writing;

/**
 * A photo signature was uploaded: the WritingConfig event under the name the photo screen posts.
 */
public class SignatureUploadedEvent extends WritingConfig {
}

// Stand-in for the vendor MuPDF build's annotation record (an obfuscated class of the vendor AAR, not served):
// two values, the key it is stored under, and its page.
package com.artifex.mupdfdemo;

public class AnnotationItem {

    public Object first;
    public Object second;
    public Object key;
    public int page;
}

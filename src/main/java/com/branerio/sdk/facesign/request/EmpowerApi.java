package com.branerio.sdk.facesign.request;

/**
 * 即 api.EmpowerApi
 */
public class EmpowerApi extends com.branerio.sdk.facesign.api.EmpowerApi {
}

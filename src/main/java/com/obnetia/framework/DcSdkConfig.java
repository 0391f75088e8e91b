package com.obnetia.framework;

public class DcSdkConfig {
    // set by the SDK's login
    public static String sUid;
    public static String sAccount;
    // the address of the SDK's server, which the game sets
    public static String sServerUrl;
}

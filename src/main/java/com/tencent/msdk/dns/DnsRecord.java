package com.tencent.msdk.dns;

// one lookup's record
final class DnsRecord {
    String ttl;
    String id;
    String key;
    String userId; // device id
    String dns; // final answer
    String netType;
    String ssid;
    String domain;
    String sdkVersion;
    String appId;
    String openId;
    String httpDnsIp;
    String localDnsIp;
    String clientIp;
    long httpDnsTime; // in ms
    long localDnsTime; // in ms
}

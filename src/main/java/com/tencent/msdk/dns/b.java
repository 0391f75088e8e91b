package com.tencent.msdk.dns;

// one lookup's record
final class b {
    String a; // ttl
    String b; // id
    String c; // key
    String d; // device id
    String e; // final answer
    String f; // network type
    String g; // ssid
    String h; // domain
    String i; // version
    String j; // app id
    String k; // open id
    String l; // HttpDNS answer
    String m; // local answer
    String n; // client IP
    long q; // HttpDNS lookup time in ms
    long r; // local lookup time in ms
}

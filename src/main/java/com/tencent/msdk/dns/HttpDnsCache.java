package com.tencent.msdk.dns;

// init constructs it and keeps nothing
final class HttpDnsCache {
}

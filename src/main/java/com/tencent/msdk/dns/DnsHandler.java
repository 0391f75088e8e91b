package com.tencent.msdk.dns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// the resolver's Handler; msg.obj is the lookup's record
final class DnsHandler extends Handler {
    private final MSDKDnsResolver resolver;

    DnsHandler(MSDKDnsResolver resolver, Looper looper) {
        super(looper);
        this.resolver = resolver;
    }

    @Override
    public void handleMessage(Message msg) {
        DnsRecord record = (DnsRecord) msg.obj;
        switch(msg.what) {
            case 1:
                MSDKDnsResolver.processHttpDnsResult(this.resolver, record);
                break;
            case 2:
                MSDKDnsResolver.processLocalDnsResult(this.resolver, record);
                break;
            case 3:
                MSDKDnsResolver.processTimeout(this.resolver, record);
                return;
            case 4:
                // clean cache: the next lookup of this domain asks the server again
                MSDKDnsResolver.dnsCache.remove(record.domain);
                return;
            default:
                return;
        }
        // the HttpDNS answer is in, or both lookups have finished: answer before the deadline, once
        if(!this.resolver.timedOut && this.resolver.httpFinished && (record.httpDnsIp != null || this.resolver.localFinished)) {
            removeMessages(3);
            MSDKDnsResolver.processTimeout(this.resolver, record);
        }
    }
}

package com.tencent.msdk.dns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// the resolver's Handler; msg.obj is the lookup's record
final class e extends Handler {
    private final MSDKDnsResolver a;

    e(MSDKDnsResolver resolver, Looper looper) {
        super(looper);
        this.a = resolver;
    }

    @Override
    public void handleMessage(Message msg) {
        b record = (b) msg.obj;
        switch(msg.what) {
            case 1:
                MSDKDnsResolver.processHttpDnsResult(this.a, record);
                break;
            case 2:
                MSDKDnsResolver.processLocalDnsResult(this.a, record);
                break;
            case 3:
                MSDKDnsResolver.processTimeout(this.a, record);
                return;
            case 4:
                // clean cache: the next lookup of this domain asks the server again
                MSDKDnsResolver.dnsCache.remove(record.h);
                return;
            default:
                return;
        }
        // the HttpDNS answer is in, or both lookups have finished: answer before the deadline, once
        if(!this.a.timedOut && this.a.httpFinished && (record.l != null || this.a.localFinished)) {
            removeMessages(3);
            MSDKDnsResolver.processTimeout(this.a, record);
        }
    }
}

package com.tencent.msdk.dns;

// the HttpDNS lookup that getAddrByName starts
final class f implements Runnable {
    private final MSDKDnsResolver a;
    private final b b;
    private volatile boolean c = true;

    f(MSDKDnsResolver resolver, b record) {
        this.a = resolver;
        this.b = record;
        MSDKDnsResolver.resetHttpFinished(resolver, false);
    }

    // cleared by resetTasks: a later answer is dropped
    final void a(boolean running) {
        this.c = running;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        String dns = this.a.queryDns(this.b);
        if(this.c) {
            this.b.l = dns;
            this.b.q = System.currentTimeMillis() - start;
            this.a.handler.obtainMessage(1, this.b).sendToTarget();
        }
    }
}

package com.tencent.msdk.dns;

// the local lookup that getAddrByName starts
final class g implements Runnable {
    private final MSDKDnsResolver a;
    private final b b;
    private volatile boolean c = true;

    g(MSDKDnsResolver resolver, b record) {
        this.a = resolver;
        this.b = record;
        MSDKDnsResolver.resetLocalFinished(resolver, false);
    }

    // cleared by resetTasks: a later answer is dropped
    final void a(boolean running) {
        this.c = running;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        String dns = MSDKDnsResolver.resolveHostAddress(this.b.h);
        if(this.c) {
            this.b.m = dns;
            this.b.r = System.currentTimeMillis() - start;
            this.a.handler.obtainMessage(2, this.b).sendToTarget();
        }
    }
}

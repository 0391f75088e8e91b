/*
 * Runs the server lookup through the resolver's queryDns and sends the address and elapsed time to
 * the resolver's handler as message 1. The constructor marks the HTTP lookup unfinished, so the
 * task must exist before the handler checks that flag.
 */
package com.tencent.msdk.dns;

// the HttpDNS lookup that getAddrByName starts
final class HttpDnsTask implements Runnable {
    private final MSDKDnsResolver resolver;
    private final DnsRecord record;
    private volatile boolean running = true;

    HttpDnsTask(MSDKDnsResolver resolver, DnsRecord record) {
        this.resolver = resolver;
        this.record = record;
        MSDKDnsResolver.resetHttpFinished(resolver, false);
    }

    // cleared by resetTasks: a later answer is dropped
    final void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        String dns = this.resolver.queryDns(this.record);
        // Once resetTasks has cleared running, nothing is written into the shared record and no
        // message is sent.
        if(this.running) {
            this.record.httpDnsIp = dns;
            this.record.httpDnsTime = System.currentTimeMillis() - start;
            this.resolver.handler.obtainMessage(1, this.record).sendToTarget();
        }
    }
}

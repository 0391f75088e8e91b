/*
 * Resolves the domain with the resolver's local lookup and sends the address and elapsed
 * milliseconds as message 2, which the handler passes to processLocalDnsResult. Creating the task
 * marks the local lookup unfinished.
 */
package com.tencent.msdk.dns;

// the local lookup that getAddrByName starts
final class LocalDnsTask implements Runnable {
    private final MSDKDnsResolver resolver;
    private final DnsRecord record;
    private volatile boolean running = true;

    LocalDnsTask(MSDKDnsResolver resolver, DnsRecord record) {
        this.resolver = resolver;
        this.record = record;
        MSDKDnsResolver.resetLocalFinished(resolver, false);
    }

    // cleared by resetTasks: a later answer is dropped
    final void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        String dns = MSDKDnsResolver.resolveHostAddress(this.record.domain);
        // Checked after the blocking lookup, so a cancelled task leaves the shared record
        // untouched and sends nothing.
        if(this.running) {
            this.record.localDnsIp = dns;
            this.record.localDnsTime = System.currentTimeMillis() - start;
            this.resolver.handler.obtainMessage(2, this.record).sendToTarget();
        }
    }
}

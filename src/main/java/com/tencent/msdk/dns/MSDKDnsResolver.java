/*
 * Resolves domain names for the app, serving a cached HTTP DNS answer when one exists. Otherwise
 * getAddrByName caches a fresh DnsRecord, starts an HttpDnsTask thread and a LocalDnsTask thread
 * on it, posts a delayed handler message, and blocks on lock. processTimeout picks the HTTP DNS
 * address over the local one, stops both tasks, wakes the waiting caller and reports the record
 * through reportDnsEvent. queryHttpDns builds an encrypted request to a configured server and
 * parses the decrypted reply into the record. processHttpDnsResult schedules a refresh message at
 * three quarters of the returned TTL. init must run first, since lookups return null until it
 * creates the static cache.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.tencent.beacon.event.UserAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton: the handler thread and lock are created once in the private constructor
 * and shared by every lookup.
 */
public class MSDKDnsResolver {
    /**
     * Milliseconds, set by init from TIME_OUT with a default of 1000. It is used for the URL
     * connect and read limits, as the delay of message 3, and as the recorded time of any side
     * with no address at processTimeout.
     */
    int timeOut;
    /**
     * Static and keyed by domain; it is null until init runs, and while it is null getAddrByName
     * returns null.
     */
    public static ConcurrentHashMap<String, DnsRecord> dnsCache;
    private String dnsKey;
    private String dnsId;
    private String openId;
    private String isCooperator;
    /**
     * Monitor the getAddrByName caller waits on; processTimeout notifies it.
     */
    Object lock;
    private boolean initialized = false;
    private Context context;
    private HandlerThread handlerThread = new HandlerThread("HandlerThread");
    /**
     * Runs DnsHandler on handlerThread's looper, so delayed messages are processed off the calling
     * thread. These are message 3, posted timeOut ms after a lookup starts, and message 4, posted
     * at three quarters of a TTL.
     */
    Handler handler;
    private Runnable localRunnable;
    Thread localThread;
    private Runnable httpRunnable;
    Thread httpThread;
    /**
     * Completion flags: set by processHttpDnsResult, processLocalDnsResult and processTimeout, and
     * cleared by the reset methods; timedOut is also cleared when a lookup begins.
     */
    boolean httpFinished = false;
    boolean localFinished = false;
    boolean timedOut = false;
    private static MSDKDnsResolver instance = null;

    private MSDKDnsResolver() {
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        this.handlerThread.start();
        this.lock = new Object();
        this.handler = new DnsHandler(this, this.handlerThread.getLooper());
    }

    /**
     * Blocking lookup through the platform resolver; returns the first address as text, or null
     * when the name cannot be resolved.
     */
    public static String resolveHostAddress(String hostname) {
        String address = null;
        try {
            address = InetAddress.getByName(hostname).getHostAddress();
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }

        return address;
    }

    /**
     * Drops the references to both worker threads and tells both task objects to stop through
     * setRunning(false); no interrupt is sent. The casts require httpRunnable and localRunnable to
     * hold an HttpDnsTask and a LocalDnsTask.
     */
    final void resetTasks() {
        if(this.httpThread != null) {
            this.httpThread = null;
        }

        if(this.localThread != null) {
            this.localThread = null;
        }

        if(this.httpRunnable != null) {
            ((HttpDnsTask) this.httpRunnable).setRunning(false);
        }

        if(this.localRunnable != null) {
            ((LocalDnsTask) this.localRunnable).setRunning(false);
        }
    }

    /**
     * Marks the HTTP side finished. When that side produced an address, it reschedules the refresh
     * from the record's TTL; a null or zero TTL leaves no refresh pending.
     */
    static void processHttpDnsResult(MSDKDnsResolver resolver, DnsRecord record) {
        DnsLog.d("processHttpDnsResult");
        resolver.httpFinished = true;
        if(record.httpDnsIp != null) {
            DnsLog.d("processHttpDnsResult lock notify");
            long ttl;
            if(record.ttl != null) {
                ttl = Long.parseLong(record.ttl);
            } else {
                ttl = 0L;
            }
            DnsLog.d("httpDNSRefreshDelay clean cache, ttl is " + ttl);
            // Any earlier refresh is cancelled first, so at most one message 4 stays queued.
            resolver.handler.removeMessages(4);
            if(ttl != 0L) {
                // schedule the cache refresh at three quarters of the ttl
                Message message = Message.obtain();
                message.what = 4;
                message.obj = record;
                // Example: ttl "120" gives 120 * 0.75 * 1000 = 90000 ms.
                resolver.handler.sendMessageDelayed(message, (long) (ttl * 0.75 * 1000.0));
            }
        }
        resolver.httpThread = null;
    }

    /**
     * Clears httpFinished whatever flag is passed.
     */
    static void resetHttpFinished(MSDKDnsResolver resolver, boolean flag) {
        resolver.httpFinished = false;
    }

    /**
     * Returns the device id, or an empty string when the telephony service throws, for example
     * without the phone-state permission.
     */
    private String getImei() {
        String deviceId;
        try {
            deviceId = ((TelephonyManager)this.context.getSystemService("phone")).getDeviceId();
        } catch (Exception ex) {
            DnsLog.e("get imei fail, msg:" + ex.getMessage());
            deviceId = "";
        }
        return deviceId;

    }

    /**
     * Returns the validated address list from the HTTP DNS server, or null. Along the way it
     * stores the network type, SSID, id, key, client IP and TTL into dnsRecord. Settings are
     * reread from DnsConfig on each call, so a change there applies to the next query.
     */
    private String queryHttpDns(DnsRecord dnsRecord) {
        String dns = null;
        this.isCooperator = DnsConfig.get(this.context, DnsConfig.FILE, "IS_COOPERATOR");
        this.dnsKey = DnsConfig.get(this.context, DnsConfig.FILE, "DNS_KEY");
        this.dnsId = DnsConfig.get(this.context, DnsConfig.FILE, "DNS_ID");
        // Without an IS_COOPERATOR setting nothing is queried and the record is left untouched.
        if(this.isCooperator != null && this.isCooperator.length() != 0) {
            String server;
            // Only the literal "true" selects the cooperator path. Any other non-empty value
            // replaces the configured id and key with fixed ones and uses a fixed server.
            if(this.isCooperator.equals("true")) {
                String isTest = DnsConfig.get(this.context, DnsConfig.FILE, "IS_COOPERATOR_TEST");
                if(isTest != null && isTest.equals("true")) {
                    server = "182.254.16.100";
                } else {
                    server = "119.29.29.29";
                }
            } else {
                this.dnsId = "1";
                this.dnsKey = "YOUR_KEY";
                server = "182.254.116.117";
            }

            // server is non-empty on every branch above, so this check only fails when DNS_KEY is
            // absent on the cooperator path.
            if(this.dnsKey != null && server.length() != 0) {
                String query = "&clientip=1&ttl=1&id=" + this.dnsId;
                NetworkInfo networkInfo = ((ConnectivityManager)this.context.getSystemService("connectivity")).getActiveNetworkInfo();
                String networkType;
                // Network type sent along: "" with no active network, "wifi" with the SSID saved,
                // a generation label for mobile subtypes, and "unknown" for anything else.
                if(networkInfo == null) {
                    networkType = "";
                } else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    String ssid = ((WifiManager)this.context.getSystemService("wifi")).getConnectionInfo().getSSID();
                    if(dnsRecord != null) {
                        dnsRecord.ssid = ssid;
                    }

                    networkType = "wifi";
                } else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Case order does not matter in a switch: NETWORK_TYPE_UNKNOWN maps to "" even
                    // though it follows default.
                    switch(networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN: {
                            networkType = "2G";
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP: {
                            networkType = "3G";
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_LTE: {
                            networkType = "4G";
                            break;
                        }
                        default: {
                            networkType = "unknown";
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                            networkType = "";
                            break;
                        }
                    }
                } else {
                    networkType = "unknown";
                }

                // Callers must pass a non-null record, as its fields are written here.
                dnsRecord.netType = networkType;
                dnsRecord.id = this.dnsId;
                dnsRecord.key = this.dnsKey;
                String clientIp = null;
                String ttl = null;
                BufferedReader reader = null;
                try {
                    String encodedDomain = DnsUtil.encrypt(dnsRecord.domain, this.dnsKey);
                    URL url = new URL("http://" + server + "/d?dn=" + encodedDomain + query);
                    DnsLog.d("HttpDns URL: " + url);
                    URLConnection connection = url.openConnection();
                    // A server slower than timeOut raises an IOException, which is printed and
                    // leaves dns null.
                    connection.setConnectTimeout(this.timeOut);
                    connection.setReadTimeout(this.timeOut);
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    // Every line is parsed, and a later valid line overwrites the address taken
                    // from an earlier one.
                    while((line = reader.readLine()) != null) {
                        String response = DnsUtil.decrypt(line, this.dnsKey);
                        DnsLog.d("HttpDnsServer response ips are " + response);
                        // A line without "|" makes substring throw
                        // StringIndexOutOfBoundsException, which the IOException handler does not
                        // catch. queryDns then returns null, and the record's clientIp and ttl are
                        // not written.
                        if(this.isCooperator.equals("true")) {
                            // cooperator format: "ips[,ttl]|clientip"
                            String ipsPart = response.substring(0, response.indexOf("|"));
                            String clientIpPart = response.substring(response.indexOf("|") + 1, response.length());
                            if(ipsPart != null && ipsPart.length() != 0) {
                                String ips;
                                if(ipsPart.contains(",")) {
                                    ips = ipsPart.substring(0, ipsPart.indexOf(","));
                                    ttl = ipsPart.substring(ipsPart.indexOf(",") + 1, ipsPart.length());
                                } else {
                                    ips = ipsPart;
                                }

                                boolean valid;
                                // A list is valid only if every ";"-separated part passes isIpv4;
                                // the loop stops at the first failure with valid false.
                                if(ips.contains(";")) {
                                    String[] parts = ips.split(";");
                                    valid = false;
                                    for(int index = 0; index < parts.length; index++) {
                                        valid = DnsUtil.isIpv4(parts[index]);
                                        if(!valid) {
                                            break;
                                        }
                                    }
                                } else {
                                    valid = DnsUtil.isIpv4(ips);
                                }

                                if(valid) {
                                    dns = ips;
                                }
                            }
                            // In this format the client IP is kept even when the addresses fail
                            // validation.
                            clientIp = clientIpPart;
                            continue;
                        }

                        // default format: "ips|clientip,ttl"
                        String ips = response.substring(0, response.indexOf("|"));
                        String rest = response.substring(response.indexOf("|") + 1, response.length());
                        if(ips != null && ips.length() != 0) {
                            boolean valid;
                            if(ips.contains(";")) {
                                String[] parts = ips.split(";");
                                valid = false;
                                for(int index = 0; index < parts.length; index++) {
                                    valid = DnsUtil.isIpv4(parts[index]);
                                    if(!valid) {
                                        break;
                                    }
                                }
                            } else {
                                valid = DnsUtil.isIpv4(ips);
                            }

                            if(valid) {
                                if(rest != null && rest.contains(",")) {
                                    clientIp = rest.substring(0, rest.indexOf(","));
                                    ttl = rest.substring(rest.indexOf(",") + 1, rest.length());
                                }
                                dns = ips;
                            }
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    // The reader is closed even after a failed read; a close failure is only
                    // printed.
                    if(reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // Written even when the query failed, so a failed query leaves both fields null.
                dnsRecord.clientIp = clientIp;
                dnsRecord.ttl = ttl;
                DnsLog.d("GetHttpDns network type is " + networkType + ",ttl:" + ttl + ",clientip:" + clientIp + ",dns:" + dns);
            }
        }

        return dns;
    }

    /**
     * Marks the local side finished and drops its thread reference; the record is not read.
     */
    static void processLocalDnsResult(MSDKDnsResolver resolver, DnsRecord record) {
        DnsLog.d("processLocalDnsResult");
        resolver.localFinished = true;
        resolver.localThread = null;
    }

    static void resetLocalFinished(MSDKDnsResolver resolver, boolean flag) {
        resolver.localFinished = false;
    }

    /**
     * Ends a lookup by cancelling pending messages 1 and 2 and storing timeOut as the time of any
     * side that produced no address. It then chooses the final address, stops both tasks, wakes
     * every thread waiting on lock and reports the record as a non-cached result.
     */
    static void processTimeout(MSDKDnsResolver resolver, DnsRecord record) {
        DnsLog.d("processTimeout mTimeOut is " + resolver.timeOut + " lock notify");
        resolver.handler.removeMessages(1);
        resolver.handler.removeMessages(2);
        resolver.timedOut = true;
        if(record.httpDnsIp == null) {
            record.httpDnsTime = resolver.timeOut;
        }
        if(record.localDnsIp == null) {
            record.localDnsTime = resolver.timeOut;
        }
        // prefer the HttpDns result, fall back to the local one
        if(record.httpDnsIp != null) {
            record.dns = record.httpDnsIp;
        } else {
            record.dns = record.localDnsIp;
        }
        resolver.resetTasks();
        // notifyAll requires owning the monitor, otherwise it throws IllegalMonitorStateException.
        synchronized (resolver.lock) {
            DnsLog.d("process timeout mLock notify");
            resolver.lock.notifyAll();
        }
        resolver.reportDnsEvent(record, false);
    }

    /**
     * Lazily creates the single instance with double-checked locking on the class.
     */
    public static MSDKDnsResolver getInstance() {
        if(MSDKDnsResolver.instance == null) {
            synchronized (MSDKDnsResolver.class) {
                if(MSDKDnsResolver.instance == null) {
                    MSDKDnsResolver.instance = new MSDKDnsResolver();
                }
            }
        }

        return MSDKDnsResolver.instance;
    }

    /**
     * Stores the open id sent with later reports; a null or empty id stores the text "NULL" and
     * returns false.
     */
    public boolean WGSetDnsOpenId(String openId) {
        boolean valid = openId != null && openId.length() != 0;
        if(valid) {
            this.openId = openId;
        } else {
            this.openId = "NULL";
        }

        return valid;
    }

    /**
     * Any exception from the HTTP query, including a parse failure on a malformed reply line,
     * becomes a null result.
     */
    public final String queryDns(DnsRecord dnsRecord) {
        String dns = null;
        try {
            dns = this.queryHttpDns(dnsRecord);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dns;
    }

    /**
     * Does nothing before init sets the context, or for a null record. Identity fields are
     * refreshed on every call, so the passed record itself is modified.
     */
    public final void reportDnsEvent(DnsRecord dnsRecord, Boolean isCache) {
        if(dnsRecord != null && this.context != null) {
            dnsRecord.userId = this.getImei();
            dnsRecord.sdkVersion = DnsConfig.get(this.context, DnsConfig.FILE, "VERSION");
            dnsRecord.appId = DnsConfig.get(this.context, DnsConfig.FILE, "COOPERATOR_APPID");
            dnsRecord.openId = this.openId;
            Map<String, String> params = new HashMap<>();
            params.put("id", dnsRecord.id);
            params.put("key", dnsRecord.key);
            params.put("appID", dnsRecord.appId);
            params.put("openID", dnsRecord.openId);
            // getAddrByName passes true when answering from dnsCache; processTimeout passes false.
            params.put("isCache", String.valueOf(isCache));
            params.put("dns", dnsRecord.dns);
            params.put("userID", dnsRecord.userId);
            params.put("sdk_Version", dnsRecord.sdkVersion);
            params.put("netType", dnsRecord.netType);
            params.put("ssid", dnsRecord.ssid);
            // String.valueOf turns a missing TTL into the text "null".
            params.put("ttl", String.valueOf(dnsRecord.ttl));
            params.put("domain", dnsRecord.domain);
            params.put("hdns_ip", dnsRecord.httpDnsIp);
            params.put("ldns_ip", dnsRecord.localDnsIp);
            params.put("clientIP", dnsRecord.clientIp);
            params.put("hdns_time", String.valueOf(dnsRecord.httpDnsTime));
            params.put("ldns_time", String.valueOf(dnsRecord.localDnsTime));
            for(String name : params.keySet()) {
                // the dns key is not written to the log
                String value = "key".equals(name) ? "***" : params.get(name);
                DnsLog.d(name + " : " + value);
            }

            DnsLog.d("WGGetHostByName reportDNSEvent to beacon begin");
            // Sends the parameter map to the beacon UserAction event named WGGetHostByName, along
            // with httpDnsTime.
            UserAction.onUserAction("WGGetHostByName", true, dnsRecord.httpDnsTime, -1L, params, false);
        }
    }

    /**
     * synchronized, so one lookup runs at a time per resolver and later callers block until it
     * ends. A cached record counts only if it has an HTTP DNS address; otherwise a new record
     * replaces it and both tasks run.
     */
    public synchronized String getAddrByName(String domain) {
        DnsLog.d("getAddrByName start domain is " + domain);
        // Stops tasks left over from an earlier lookup before new ones start.
        this.resetTasks();
        DnsRecord record = new DnsRecord();
        String result;
        // A null domain, or a cache not yet created by init, returns null without any query.
        if(domain != null && MSDKDnsResolver.dnsCache != null) {
            DnsRecord cached = MSDKDnsResolver.dnsCache.get(domain);
            if(cached != null && cached.httpDnsIp != null) {
                result = cached.httpDnsIp;
                DnsLog.i("Get dns from cache are " + result);
                this.reportDnsEvent(cached, true);
            } else {
                record.domain = domain;
                // Inserted before the tasks start, so the record they fill is the one read back
                // from the cache below.
                MSDKDnsResolver.dnsCache.put(domain, record);
                // The threads and the delayed message are started while holding lock.
                // processTimeout needs the same monitor to notify, so its notifyAll cannot run
                // before wait releases it.
                synchronized (this.lock) {
                    DnsLog.d("getAddrByName mLock");
                    this.timedOut = false;
                    this.httpRunnable = new HttpDnsTask(this, record);
                    this.httpThread = new Thread(this.httpRunnable);
                    this.httpThread.start();
                    this.localRunnable = new LocalDnsTask(this, record);
                    this.localThread = new Thread(this.localRunnable);
                    this.localThread.start();
                    // Drops a pending message 3 from an earlier lookup, so only this lookup's
                    // timer, timeOut ms from now, stays queued.
                    this.handler.removeMessages(3);
                    Message message = new Message();
                    message.what = 3;
                    message.obj = record;
                    this.handler.sendMessageDelayed(message, this.timeOut);
                    try {
                        // wait releases lock and blocks with no time limit until notified.
                        this.lock.wait();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if(MSDKDnsResolver.dnsCache != null && domain != null && MSDKDnsResolver.dnsCache.get(domain) != null) {
                    DnsLog.i("Get dns from network:" + MSDKDnsResolver.dnsCache.get(domain).dns + ",hdns:" + MSDKDnsResolver.dnsCache.get(domain).httpDnsIp + ",localDns:" + MSDKDnsResolver.dnsCache.get(domain).localDnsIp + ",domain:" + MSDKDnsResolver.dnsCache.get(domain).domain);
                    // The answer is the record's dns field, which processTimeout sets to the HTTP
                    // address or else the local one.
                    result = MSDKDnsResolver.dnsCache.get(domain).dns;
                } else {
                    result = null;
                }
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Keeps the application context rather than the passed one. Only the first call with a
     * non-null context creates the cache and reads settings; later calls just replace the context.
     */
    public void init(Context context) {
        if(context != null) {
            this.context = context.getApplicationContext();
            if(!this.initialized) {
                new HttpDnsCache();
                MSDKDnsResolver.dnsCache = new ConcurrentHashMap<>();
                String timeOutValue = DnsConfig.get(this.context, DnsConfig.FILE, "TIME_OUT");
                String isDebug = DnsConfig.get(this.context, DnsConfig.FILE, "IS_DEBUG");
                if(timeOutValue == null || timeOutValue.length() == 0) {
                    // Example: an empty or absent TIME_OUT gives 1000 ms and "3000" gives 3000. A
                    // non-numeric value makes parseInt throw, and initialized stays false.
                    this.timeOut = 1000;
                } else {
                    this.timeOut = Integer.parseInt(timeOutValue);
                }

                // Debug logging turns on only for "true" after trimming surrounding spaces.
                if(isDebug != null && "true".equals(isDebug.trim())) {
                    DnsLog.debug = true;
                } else {
                    DnsLog.debug = false;
                }

                this.initialized = true;
            }

            return;
        }

        // A null context only logs, and the resolver stays uninitialized.
        DnsLog.e("init error");
    }
}

/*
 * Manages one HTTP proxy setting, which is accepted only after a ping through it succeeds.
 * configure reads host and port from AppConfig and passes them to configureWithHost.
 * configureWithHost returns early when the same pair is already valid; otherwise it stores the
 * pair, pings through pingProxyServer and, on success, builds the java.net.Proxy and writes the
 * pair back to AppConfig. Validity and the on/off switch are separate flags, and isProxyInUse
 * needs both.
 */
package com.evsara.mdt.network.utils;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.logger.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Locale;

public class Proxy extends NetworkStats {

    final String MDTNetworkProxy_Protocol_http = "http";
    final String MDTNetworkProxy_Protocol_https = "https";

    public Proxy()
    {
        isValid = false;
        isOn = false;
    }

    /**
     * Clearing validity along with host and port means the next configureWithHost with any pair
     * passes shouldConfigure and pings again.
     */
    public void invalidateProxy()
    {
        isValid = false;
        address = null;
        port = -1;
    }

    public boolean isProxyConfigured()
    {
        return isValid;
    }

    /**
     * Set true only by a successful ping in configureWithHost; a failed ping or invalidateProxy
     * clears it.
     */
    private boolean isValid;

    public boolean isProxyOn() { return isOn; }
    public boolean isProxyOff() { return !isOn; }

    public void setProxyOn() { isOn = true; }
    public void setProxyOff() {isOn = false;}

    private boolean isOn;

    private int type;
    public int getType()
    {
        return type;
    }
    private int vendor;
    public int getVendor() { return  vendor;}
    private String protocol;
    public String getProtocol() { return protocol;}
    private String address;
    public String getAddress() { return address;}
    private int port;
    public int getPort() { return port;}

    private java.net.Proxy proxy;

    /**
     * Returns false with no network call when AppConfig has no host or a port of zero or less;
     * otherwise it returns what configureWithHost returns.
     */
    public boolean configure() throws IOException
    {

        Logger.log(1, "proxy from config file host:{} port:{}", AppConfig.getInstance().getProxyAddress(), AppConfig.getInstance().getProxyPort());
        if (AppConfig.getInstance().getProxyAddress() != null && AppConfig.getInstance().getProxyPort() > 0 )
        {
            Logger.log(2, "configuring proxy from config file host:{} port:{}", AppConfig.getInstance().getProxyAddress(), AppConfig.getInstance().getProxyPort());
            return configureWithHost(AppConfig.getInstance().getProxyAddress(),  AppConfig.getInstance().getProxyPort());
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns false only when the current setting is valid and both values match, e.g. valid at
     * port 8080 and called again with the same host and 8080. Because isValid is tested first, the
     * null address left by invalidateProxy is never dereferenced.
     */
    public boolean shouldConfigure(String host, int port)
    {
        boolean returnValue = true;
        if ( isValid && ( this.address.equals(host) && this.port == port)) {
            Logger.log(2, "recommending to not re-configure proxy - received identical values:{}:{} to the existing, properly configured, proxy object", host, port);
            returnValue = false;
        }
        return  returnValue;
    }

    public boolean configureWithHost(String host, int port) throws IOException {


        if ( shouldConfigure(host, port) ) {
            boolean rv = false;
            // Host and port are stored before the ping because pingProxyServer builds its URL from
            // these fields; after a failed ping they stay stored while isValid turns false.
            protocol = MDTNetworkProxy_Protocol_http;
            this.address = host;
            this.port = port;

            UrlResponse urlResponse = pingProxyServer();
            rv = urlResponse.isTransferOK();

            if (rv == true) {
                // Built with type HTTP after the ping succeeds.
                InetSocketAddress proxyInet = new InetSocketAddress(this.address, this.port);
                proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyInet);
            }
            if (rv) {
                Logger.log(2, "proxy configured ... remembering configuration {}:{} in config file", this.address, this.port);
                // Persisting the pair lets a later configure call read it back.
                AppConfig.getInstance().setProxyAddress(this.address);
                AppConfig.getInstance().setProxyPort(this.port);
                isValid = true;
            } else {
                Logger.log(4, "proxy configuration failed!");
                isValid = false;
            }
            return rv;
        }
        else
        {
            return isValid; // we're already configured properly but instructed to re-configure with already existing, properly configured proxy server data
        }
    }

    public String getProxyUrl()
    {
        String proxyUrlStr = String.format(Locale.US, "%s://%s:%d", protocol, this.address, this.port);
        return proxyUrlStr;
    }

    public boolean isProxyInUse()
    {
        Logger.log(1, "proxy configured:{} proxy on:{}", this.isProxyConfigured(), isProxyOn());
        return (this.isProxyConfigured() && this.isProxyOn());
    }

    public UrlResponse pingProxyServer() throws IOException {
        UrlConnection urlConnection = new UrlConnection();

        Logger.log(2, "pinging proxy server:{}", getProxyUrl());
        UrlResponse urlResponse = urlConnection.pingProxy(getProxyUrl());
        return urlResponse;
    }

    public java.net.Proxy getConfiguredProxy() {
        return proxy;
    }

    @Override
    public String toString() {
        return "Proxy{" +
                "isValid=" + isValid +
                ", isOn=" + isOn +
                ", address='" + address + '\'' +
                ", port=" + port +
                ", protocol='" + protocol + '\'' +
                ", proxy=" + proxy +
                '}';
    }
}

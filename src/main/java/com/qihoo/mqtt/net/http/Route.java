package com.qihoo.mqtt.net.http;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The concrete route used by a connection: the target address, the proxy
 * and the socket address to connect to.
 */
public final class Route {
    final Address address;
    final Proxy proxy;
    final InetSocketAddress socketAddress;

    /**
     * Constructs a route.
     *
     * @param address       the address we'll attempt to connect to. Must not be null.
     * @param proxy         the proxy to use. Must not be null.
     * @param socketAddress the socket address to connect to. Must not be null.
     */
    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        if (address == null) {
            throw new NullPointerException("address == null");
        }
        if (proxy == null) {
            throw new NullPointerException("proxy == null");
        }
        if (socketAddress == null) {
            throw new NullPointerException("inetSocketAddress == null");
        }
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Returns the {@link Proxy} of this route.
     */
    public Proxy getProxy() {
        return proxy;
    }

    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    /**
     * Returns true if the address has an SSL socket factory and this route
     * goes through an HTTP proxy.
     */
    public boolean usesHttpProxy() {
        return address.sslSocketFactory != null && proxy.type() == Proxy.Type.HTTP;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Route) {
            Route other = (Route) obj;
            return address.equals(other.address)
                    && proxy.equals(other.proxy)
                    && socketAddress.equals(other.socketAddress);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + address.hashCode();
        result = 31 * result + proxy.hashCode();
        result = 31 * result + socketAddress.hashCode();
        return result;
    }
}

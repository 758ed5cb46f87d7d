/*
 * Turns address strings tagged with an AddressType into ServiceAddress values once, at
 * construction, and keeps them with a ticket tag and the MPSConnectionConfig they came from. The
 * constructor runs each of the three string and type pairs through toServiceAddress, which picks
 * the ServiceAddress form from the type. The getters then return the stored results unchanged.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.xmlclient.types.AddressType;
import com.pelvaro.wing.types.IPv4Address;
import com.pelvaro.wing.types.ServiceAddress;

/**
 * Helper class. Encapsulates 
 * server, SSL relay and CGP addresses + ticket tag
 * and the connection they were obtained from.
 */
final class AddressInfo
{
    private ServiceAddress serverAddress;
    private ServiceAddress sslRelayAddress;
    private String ticketTag;
    private ServiceAddress cgpAddress;
    private MPSConnectionConfig connection;

    public
    AddressInfo(String serverAddressString, AddressType serverAddressType,
                String sslRelayAddressString, AddressType sslRelayAddressType,
                String ticketTag,
                String cgpAddressString, AddressType cgpAddressType, 
                MPSConnectionConfig connection)
    {
        // A null string or a null type gives a null field, so every address getter can return
        // null. The ticket tag is stored as passed, with no check.
        this.serverAddress = toServiceAddress(serverAddressString, serverAddressType);
        this.sslRelayAddress = toServiceAddress(sslRelayAddressString, sslRelayAddressType);
        this.ticketTag = ticketTag;
        this.cgpAddress = toServiceAddress(cgpAddressString, cgpAddressType);
        this.connection = connection;
    }

    public
    ServiceAddress getServerAddress()
    {
        return serverAddress;
    }

    public
    ServiceAddress getSSLRelayAddress()
    {
        return this.sslRelayAddress;
    }

    public
    String getTicketTag()
    {
        return ticketTag;
    }

    public
    ServiceAddress getCGPAddress()
    {
        return cgpAddress;
    }

    public
    MPSConnectionConfig getConnection()
    {
        return connection;
    }

    private static ServiceAddress toServiceAddress(String address, AddressType type)
    {
        if (address == null || type == null)
        {
            return null;
        }

        // Plain DNS names go to the one-argument constructor, while IPv4 strings are first wrapped
        // in IPv4Address.
        if (type == AddressType.DNS)
        {
            return new ServiceAddress(address);
        }
        else if (type == AddressType.IPv4)
        {
            return new ServiceAddress(new IPv4Address(address));
        }
        else if ((type == AddressType.DNS_PORT) || (type == AddressType.IPv4_PORT))
        {
            // Chop out the port and address
            int colonIndex = address.lastIndexOf(":");
            String host = address.substring(0, colonIndex);
            String portString = address.substring(colonIndex + 1);
            int port;
            try
            {
                // parseInt accepts any int value, such as -1 or 70000, and this method checks no
                // port range.
                port = Integer.parseInt(portString);
            }
            catch (NumberFormatException nfe)
            {
                throw new IllegalArgumentException(
                    new StringBuffer().
                    append("Tried and failed to parse the port number: ").
                    append(portString).
                    append("taken from server address: ").
                    append(address).
                    toString());
            }
            return new ServiceAddress(host, port);
        }
        else if (type == AddressType.PORT)
        {
            int port;
            try
            {
                port = Integer.parseInt(address);
            }
            catch (NumberFormatException nfe)
            {
                throw new IllegalArgumentException(
                    new StringBuffer().
                    append("Tried and failed to parse the port number: ").
                    append(address).
                    toString());
            }

            // A PORT-only value has no host part, so null is passed as the host.
            return new ServiceAddress(null, port);
        }

        // Any other AddressType falls back to treating the whole string as a DNS-style address.
        return new ServiceAddress(address);
    }
}

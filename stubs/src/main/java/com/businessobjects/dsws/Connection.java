/*
 * In-process stand-in for com.businessobjects.dsws.Connection of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws;

import java.net.URL;

import org.apache.axis2.AxisFault;

/** The address of one web service; the services check it names them (see InProcessServer.checkEndpoint). */
public class Connection {

    final URL url;
    int timeOut;

    public Connection(URL url) throws AxisFault {
        if (url == null) {
            throw new AxisFault("No service address given.");
        }
        this.url = url;
    }

    /** Kept as given; the in-process server answers at once, so nothing waits on it. */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}

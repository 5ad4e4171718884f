/*
 * In-process stand-in for the connection-state value of the BI 4 web-services SDK (what
 * Session.getConnectionState() returns and the BIPlatform and ReportEngine constructors take),
 * for this project's tests and runs. The callers never name this type.
 */
package com.businessobjects.dsws;

/** The logon token of one session on the in-process server. */
public final class ConnectionState {

    final String token;

    ConnectionState(String token) {
        this.token = token;
    }
}

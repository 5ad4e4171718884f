/*
 * In-process stand-in for com.businessobjects.dsws.session.Session of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.session;

import com.businessobjects.dsws.Connection;
import com.businessobjects.dsws.ConnectionState;
import com.businessobjects.dsws.InProcessServer;

import org.apache.axis2.AxisFault;

/** The logon service: checks the user on the in-process server and holds the session it gives. */
public class Session {

    private ConnectionState state;

    public Session(Connection connection) throws AxisFault {
        InProcessServer.checkEndpoint(connection, "Session");
    }

    /** Logs on; a wrong password or an unknown user fails with an AxisFault. */
    public void login(EnterpriseCredential credential) throws AxisFault {
        if (credential == null) {
            throw new AxisFault("No credential given.");
        }
        this.state = InProcessServer.logon(credential.login, credential.password, credential.domain,
                credential.authType);
    }

    /** Logs off; fails when the session is not logged on (never was, or already logged off). */
    public void logout() throws AxisFault {
        InProcessServer.logoff(this.state);
    }

    public ConnectionState getConnectionState() throws AxisFault {
        if (this.state == null) {
            throw new AxisFault("Not logged on.");
        }
        return this.state;
    }
}

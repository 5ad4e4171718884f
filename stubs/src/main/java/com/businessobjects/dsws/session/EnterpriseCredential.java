/*
 * In-process stand-in for com.businessobjects.dsws.session.EnterpriseCredential of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.session;

/** User, password, CMS and authentication type of a logon. */
public class EnterpriseCredential {

    String login;
    String password;
    String domain;
    String authType;

    private EnterpriseCredential() {
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public static final class Factory {
        private Factory() {
        }

        public static EnterpriseCredential newInstance() {
            return new EnterpriseCredential();
        }
    }
}

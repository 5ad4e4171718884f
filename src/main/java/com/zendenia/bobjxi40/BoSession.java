/*
 * Opens an authenticated connection to the Business Objects web services and hands out service
 * proxies bound to that login. openSession must run first: it stores the base URL and the
 * logged-in Session, which getReportEngine and getBIPlatform assert on and reuse. Each getter
 * passes the session's connection state so its calls run under the same login. Each proxy is built
 * on its first request and cached in a field, so later calls return the same instance. URL and
 * web-service failures surface as BobjXi40ServerException.
 */
package com.zendenia.bobjxi40;

import com.zendenia.bobjxi40.exceptions.BobjXi40ServerException;
import com.zendenia.util.Assert;
import com.businessobjects.dsws.Connection;
import com.businessobjects.dsws.biplatform.BIPlatform;
import com.businessobjects.dsws.reportengine.ReportEngine;
import com.businessobjects.dsws.session.EnterpriseCredential;
import com.businessobjects.dsws.session.Session;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.axis2.AxisFault;

/**
 * This class stores the session for bobj xi 40.
 */
public class BoSession {

    /**
     * Authentication type placed on every login credential.
     */
    private static final String AUTH = "secEnterprise";
    /**
     * Path suffixes appended to the base URL to reach each web service.
     */
    private static final String URL_SESSION="/dswsbobje/services/Session";
    private static final String URL_BIPLATFORM="/dswsbobje/services/BIPlatform";
    private static final String URL_REPENGINE="/dswsbobje/services/ReportEngine";
    /**
     * Null until openSession runs; both proxy getters assert it is set.
     */
    private Session boSession = null;
    private String baseURL = null;
    /**
     * Created lazily by their getters and kept for the life of this object.
     */
    private BIPlatform biPlatform = null;
    private ReportEngine reportEngine = null;

    /**
     * The cached proxies are not cleared here, so proxies created before a second call keep the
     * connection state they were built with.
     */
    public void openSession(String username, String password, String cmsName, String port, int timeout) throws BobjXi40ServerException {
        Assert.isNotNull(username);
        Assert.isNotNull(password);
        Assert.isNotNull(cmsName);
        Assert.isTrue(timeout>0);

        try {
            //get the complete URL for DSWS
            baseURL = new StringBuilder("http://").append(cmsName).append(":").append(port).toString();
            URL boConURL = new URL(new StringBuilder(baseURL).append(URL_SESSION).toString());

            //creating a connection to the server
            Connection connection = new Connection(boConURL);
            // The timeout applies to the session connection only; the proxy connections built by
            // the getters get no timeout set here.
            connection.setTimeOut(timeout);
            //create and start the session
            boSession = new Session(connection);

            // create the credential object and set the values
            EnterpriseCredential credential = EnterpriseCredential.Factory.newInstance();
            credential.setLogin(username);
            credential.setPassword(password);
            // The CMS host name is also used as the credential domain.
            credential.setDomain(cmsName);
            //setting the authentication type - secEnterprise
            credential.setAuthType(AUTH);

            // authenticating the user
            boSession.login(credential);
        } catch (MalformedURLException e) {
            // URL and web-service failures are wrapped with the same message.
            throw new BobjXi40ServerException("Error opening SAP Business Objects XI 40 session.",e);
        } catch (AxisFault e) {
            throw new BobjXi40ServerException("Error opening SAP Business Objects XI 40 session.",e);
        }
    }

    /**
     * Needs an opened session; baseURL and the cached proxies are left in place after logout.
     */
    public void logout() throws BobjXi40ServerException {
        Assert.isNotNull(boSession);
        try{
            boSession.logout();
        } catch (AxisFault e) {
            throw new BobjXi40ServerException("Error opening SAP Business Objects XI 40 session.",e);
        }
    }

    /**
     * Unlike openSession, failures here are wrapped without a message of their own.
     */
    public ReportEngine getReportEngine() throws BobjXi40ServerException{
        Assert.isNotNull(baseURL);
        Assert.isNotNull(boSession);
        try{
            // Built once; later calls skip this block and return the stored engine.
            if(this.reportEngine==null){
                URL repConURL = new URL(new StringBuilder(baseURL).append(URL_REPENGINE).toString());
                Connection repConnection = new Connection(repConURL);
                reportEngine = new ReportEngine(repConnection, boSession.getConnectionState());
            }
            return reportEngine;
        } catch (MalformedURLException e) {
            throw new BobjXi40ServerException(e);
        } catch (AxisFault e) {
            throw new BobjXi40ServerException(e);
        }
    }

    public BIPlatform getBIPlatform() throws BobjXi40ServerException{
        Assert.isNotNull(baseURL);
        Assert.isNotNull(boSession);
        try{
            // Same lazy pattern as the report engine, against the platform service path.
            if(this.biPlatform==null){
                URL boConURL = new URL(new StringBuilder(baseURL).append(URL_BIPLATFORM).toString());
                Connection boConnection = new Connection(boConURL);
                this.biPlatform = new BIPlatform(boConnection, boSession.getConnectionState());
            }
            return biPlatform;
        } catch (MalformedURLException e) {
            throw new BobjXi40ServerException(e);
        } catch (AxisFault e) {
            throw new BobjXi40ServerException(e);
        }
    }


}

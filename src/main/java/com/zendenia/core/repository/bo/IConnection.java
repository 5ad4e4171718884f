package com.zendenia.core.repository.bo;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.runtime.IAgileNode;

import java.util.List;

/**
 * Interface specifying characteristics of a connection to a repository database.
 */
public interface IConnection extends IAgileNode, Cloneable {

    /**
     * @return connection alias.
     */
    public String getName();

    /**
     * @return JDBC URL used to talk to the database.
     */
    public String getUrl();

    /**
     * @return JDBC driver used to talk to the database.
     */
    public Driver getDriver();    

    /**
     * 
     * @return user name used to connect
     */
    public String getUsername();
    
    /**
     * 
     * @return JDBC password used to connect
     */
    public String getPassword();
    
    /**
     * @return default user under which the jobs are executed
     */
    public String getDefaultUser();

    /**
     * @return the unique identifier of the object.
     */
    public String getUuid();

    /**
     * @return timeout in miliseconds allowed to open new connections for a JDBC URL 
     */
    public int getTimeout();    
    
    /**
     * @param user of the connection.
     */
    public void setUsername(String user);

    /**
     * @param password of the connection.
     */
    public void setPassword(String password);

    /**
     * @param defaultUser user under which the jobs are executed
     */
    public void setDefaultUser(String defaultUser);
    
    
    /**
     * @param name of the object to give.
     */
    public void setName(String name);

    /**
     * @param timeout in miliseconds to use to open JDBC connections 
     */
    public void setTimeout(int timeout);
    
    public void validate() throws AgileException;

    public Object clone() throws CloneNotSupportedException;

    public void addSandboxAgent(ObjAgent agent);
    
    public void removeSandboxAgent(ObjAgent agent);
    
    public List<ObjAgent> getSandboxAgents();
    
    public void merge(IConnection importedConnection);
    
    /**
     * Tries to log in with the given login information
     * @param username
     * @param password
     * @throws AgileException 
     */
    public void login(String username, String password) throws AgileException;
}

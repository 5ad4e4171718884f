/*
 * Holds the JDBC parameters of one repository database and is read and written as XML through JAXB
 * property access, where the driver is stored as an ID reference and the username, password and
 * default user pass through an encrypting adapter. validate checks the fields before use, merge
 * overwrites them from an imported connection, and clone copies the driver too. login first points
 * the JVM's JAAS configuration at a login.config file in the core plugin bundle, then
 * authenticates through a LoginContext and hands the resulting Subject to the application context.
 * Each connection also keeps a duplicate-free list of sandbox agents.
 */
package com.zendenia.core.repository.bo;

import com.zendenia.core.ApplicationContext;
import com.zendenia.core.CorePlugin;
import com.zendenia.core.IVisitor;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.aspects.auth.LoginCallbackHandler;
import com.zendenia.core.enumeration.EnmType;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.DataEncrypter;
import com.zendenia.util.ExposedProperty;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * Connection holding the parameters needed to reach a repository database.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Connection extends AgileEntity implements IConnection {

    private String url;
    private String name;
    private String username;
    private String password;
    /**
     * Written to XML as an attribute holding the driver's ID, because getDriver carries XmlIDREF,
     * so reading it back depends on a driver element with that ID in the same document.
     */
    private Driver driver;

    /**
     * Used on the username, password and default-user getters: DataEncrypter encrypts each value
     * when it is written to XML and decrypts it when it is read back, so the fields hold the
     * decrypted text in memory.
     */
    static class EncryptionAdapter extends XmlAdapter<String, String> { 
        @Override
        public String marshal(String v) throws Exception {
            return DataEncrypter.getInstance().encryptString(v);
        }
        @Override
        public String unmarshal(String v) throws Exception {
            return DataEncrypter.getInstance().decryptString(v);
        }
    }
    
    /**
     * Milliseconds, as IConnection describes; 20000 stays in effect until set or merged.
     */
    private int timeout = 20000;
    
    private String defaultUser;
    
    /**
     * Read by login to decide whether the JAAS configuration property still has to be set.
     */
    boolean authFileInitialized = false;
    
    /**
     * addSandboxAgent keeps this free of duplicates by equals; getSandboxAgents returns this same
     * list, so changes made through it change the connection.
     */
    private List<ObjAgent> sandboxAgents=new ArrayList<>();


    
    /**
     * default constructor.
     */
    public Connection() {
        super();
    }

    /**
     * Complete constructor.
     * @param name of connection
     * @param url of the database
     * @param user of the database
     * @param password of the database
     * @param driver to use
     */
    public Connection(String name, String url, String user, String password,
            Driver driver) {
        this();
        this.name = name;
        this.url = url;
        username = user;
        this.password = password;
        this.driver = driver;
    }

    /**
     * @{inheritDoc}.
     */
    @ExposedProperty(order = 1, shownField = "Name")
    public String getName() {
        return name;
    }

    /**
     * @{inheritDoc}.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @{inheritDoc}.
     */
    @ExposedProperty(order = 2, shownField = "URL")
    public String getUrl() {
        return url;
    }

    /**
     * @{inheritDoc}.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @{inheritDoc}.
     */
    @XmlAttribute
    @XmlIDREF
    @ExposedProperty(order = 3, shownField = "Driver")
    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    /**
     * @{inheritDoc}.
     */
    @XmlJavaTypeAdapter(value=EncryptionAdapter.class)
    @ExposedProperty(order = 4, shownField = "Username")
    public String getUsername() {
        return username;
    }

    /**
     * @{inheritDoc}.
     */
    public void setUsername(String user) {
        username = user;
    }

    /**
     * @{inheritDoc}.
     */
    @XmlJavaTypeAdapter(value=EncryptionAdapter.class)
    @ExposedProperty(order = 5, shownField = "Password", shownValue = "***********")
    public String getPassword() {
        return password;
    }

    /**
     * @{inheritDoc}.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    @XmlAttribute
    @ExposedProperty(order = 6, shownField = "Timeout")
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }    
    
    @XmlJavaTypeAdapter(value=EncryptionAdapter.class)
    @ExposedProperty(order = 7, shownField = "DefaultUser")
    public String getDefaultUser() {
        // Never returns null: an unset default user reads as an empty string, so merging from
        // another Connection copies an empty string rather than null.
        return defaultUser==null?"":defaultUser;
    }

    public void setDefaultUser(String defaultUser) {
        this.defaultUser = defaultUser;
    }

    /**
     * Checks run in a fixed order and the first failure is thrown. The name must be non-empty, the
     * driver non-null, and the url must begin with "jdbc:", so "jdbc:h2:mem:x" passes and
     * "h2:mem:x" fails. Username and password only have to be non-null, so empty strings pass.
     * Timeout and default user are not checked.
     */
    public void validate() throws AgileException {
        if ((name == null) || (name.length() == 0)) {
            throw new AgileException("Name provided is invalid");
        }

        if (driver == null) {
            throw new AgileException("Incorrect driver parameter");
        }

        if ((url == null) || (!url.startsWith("jdbc:"))) {
            throw new AgileException("Not a valid JDBC URL");
        }

        if (username == null) {
            throw new AgileException("Invalid username");
        }

        if (password == null) {
            throw new AgileException("Invalid password");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Also copies the driver, so the clone can change its driver without touching this
        // connection's; this needs a non-null driver, because getDriver().clone() is called on it.
        Connection clone = (Connection) super.clone();
        Driver clonedDriver = (Driver) getDriver().clone();
        clone.setDriver(clonedDriver);
        return clone;
    }

    
    public String toString() {
        // Name followed by the UUID; a missing name prints as "null".
        return name + ": " + getUuid();
    }

    @Override
    public boolean checkPersisted() {
        return true;
    }

    @Override
    public IConnection getRepository() {
        return this;
    }

    @Override
    public void accept(IVisitor visitor) throws AgileException {
        visitor.visitConnection(this);
    }

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        if (adapter == PropertyWrapper.class) {
            return DefaultEntityProperties.newPropertyWrapper(this);
        }

        return super.getAdapter(adapter);
    }

    @Override
    public EnmType getObjType() {
        return Enms.CONNECTION;
    }

    @Override
    public void addSandboxAgent(ObjAgent agent) {
        // An agent that is already present (by equals) is ignored.
        if (!sandboxAgents.contains(agent)) {
            sandboxAgents.add(agent);
        }
    }

    @Override
    public void removeSandboxAgent(ObjAgent agent) {
        // Removing an agent that is absent does nothing.
        if (sandboxAgents.contains(agent)) {
            sandboxAgents.remove(agent);
        }
    }
    
    @Override
    public List<ObjAgent> getSandboxAgents() {
        return sandboxAgents;
    }
    
    @Override
    public void merge(IConnection importedConnection) {
        // Overwrites every configurable field, including credentials and driver, with the imported
        // values, while the UUID (which Connections.update matches on) and the sandbox agents stay
        // as they are.
        url=importedConnection.getUrl();
        name=importedConnection.getName();
        username=importedConnection.getUsername();
        password=importedConnection.getPassword();
        driver=importedConnection.getDriver();
        timeout=importedConnection.getTimeout();
        defaultUser=importedConnection.getDefaultUser();
    }
    
    @Override
    public void login(String username, String password) throws AgileException {
        // JAAS is configured before the LoginContext is built, because LoginContext reads the
        // configuration file named by that system property.
        if (!authFileInitialized) {
            setAuthFileProperty();
        }
        
        // initialize the associated LoginContext using the parameter String passed in
        LoginContext lc=null;
        try {
            // Looks up the "login" entry in that configuration, and the callback handler gets this
            // connection and the supplied credentials to answer the login modules' callbacks. Both
            // kinds of construction failure are wrapped in AgileException.
            lc = new LoginContext("login", new LoginCallbackHandler(this,username,password));
        } catch (LoginException le) {
            throw new AgileException(le);
        } catch (SecurityException se) {
            throw new AgileException(se);
        }

        // attempt authentication
        try{
            // Throws LoginException if authentication fails, and in that case nothing is
            // registered with the application context. On success, the authenticated Subject is
            // recorded against this connection.
            lc.login();
            // since authentication succeeded, we can retrieve the Subject
            Subject subject = lc.getSubject();
            ApplicationContext.getInstance().login(this,subject);
            
        }catch(LoginException le) {
            throw new AgileException(le);
        }
    }
    
    private void setAuthFileProperty() throws AgileException {
        // Finds login.config at the root of the core plugin bundle and turns the bundle URL into a
        // file URL, which FileLocator may extract to disk, because the JAAS property needs a file
        // path.
        URL fileURL=FileLocator.find(CorePlugin.getDefault().getBundle(), new Path("login.config"), null);
        String path;
        try {
            path = FileLocator.toFileURL(fileURL).getFile();
        } catch (IOException e) {
            throw new AgileException(e);
        }
        // The property is JVM-wide, so it applies to every LoginContext created afterwards in this
        // process, not just this connection's.
        System.setProperty("java.security.auth.login.config",path);
    }
}

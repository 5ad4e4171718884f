/*
 * License key entity whose value is a single string: the first 128 characters are the payload that
 * LicenseInfo parses, and the rest is the signature. Nothing is cached, so getInfo parses the
 * payload again on every call, and the string constructor relies on it to take the entity UUID
 * from the payload. Equality and hashing compare only the decoded client name and validity dates.
 */
package com.zendenia.core.key.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileLicenseException;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.key.LicenseInfo;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;

import java.util.Date;

import org.eclipse.core.runtime.Assert;

public class Key extends AgileEntity {
	/**
	 * Defaults to the moment the object is built.
	 */
	private Date date = new Date();
	private String value;

	/**
	 * Empty constructor; the key value is not set.
	 */
	public Key() {
	}

	public Key(String value) throws AgileLicenseException {
		this();
		// Eclipse Assert fails on a null value before any stripping or parsing.
		Assert.isNotNull(value);
		/* store the key */
		this.value = value.replaceAll("\n|\r|\t", "");
		/* Set the UUID from the key */
		String id = getInfo().getKeyUuid();
		// The UUID comes from the payload's last 36 characters, because readInfo overwrites
		// whatever getUuid held; a value shorter than 128 characters fails here with the license
		// exception.
		setUuid(id);
	}

	public Key(String value, IConnection connection) throws AgileLicenseException {
		this(value);
		// Keeps the connection in the repository field inherited from AgileEntity.
		this.repository = connection;
	}

	/**
	 * @param value
	 *            the key value to set
	 */
	public void setValue(String value) {
		// Same stripping as the constructor, so a key pasted across several lines loses its
		// breaks; unlike the constructor, this leaves the UUID as it was.
		this.value = (value == null) ? null : value.replaceAll("\n|\r|\t", "");
	}

	/**
	 * @return the key value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Returns the payload section of the License Key 
	 * 
	 * @return
	 * @throws AgileLicenseException
	 */
	public String getPayload() throws AgileLicenseException {
		String returnValue = "";
		try {
			// A value under 128 characters makes substring throw, which is reported as a license
			// error.
			returnValue = getValue().substring(0, 128);
		} catch (StringIndexOutOfBoundsException e) {
			throw new AgileLicenseException("Error decoding License Key");
		}
		return returnValue;
	}

	/**
	 * Returns the signature section of the License Key
	 * @return
	 */
	public String getSignature() {
		// Everything after the payload; unlike getPayload, a value shorter than 128 characters
		// surfaces as StringIndexOutOfBoundsException.
		return getValue().substring(128);
	}

	/**
	 * Returns an instance of LicenseInfo class based on the payload data
	 * @return
	 * @throws AgileLicenseException
	 */
	public LicenseInfo getInfo() throws AgileLicenseException {
		// Each call parses into a fresh LicenseInfo, so changes to the returned object never reach
		// the key.
		LicenseInfo li = new LicenseInfo(getUuid());
		li.readInfo(getPayload());
		return li;
	}
	
	@Override
	public String toString() {
		return super.toString() + " key:" + getValue();
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		// Double dispatch: the visitor learns the concrete type through visitKey.
		visitor.visitKey(this);
	}               
	
	@Override
	  public boolean equals(Object other) {
	    // isAssignableFrom admits subclasses of Key as well.
	    if ( (other == null) || !Key.class.isAssignableFrom(other.getClass()) ){
	      return false;
	    }
	    if (this == other) {
	    	return true;
	    }
	    try {
	    	Key that = (Key)other;
	    	// A key with any of these decoded fields missing is equal only to itself.
	    	if(getInfo().getValidFrom() == null || 
	    	   getInfo().getValidTo() == null || 
	    	   getInfo().getClientName() == null) {
		        return false;
		    }
	    	if(that.getInfo().getValidFrom() == null ||
	    	   that.getInfo().getValidTo() == null || 
	    	   that.getInfo().getClientName() == null) {
	    		return false;
	    	}
    		// Keys match on client name and both dates alone, so keys with different UUIDs, thread
    		// limits or signatures still compare equal.
    		if(getInfo().getValidFrom().equals(that.getInfo().getValidFrom())  &&
    		   getInfo().getValidTo().equals(that.getInfo().getValidTo()) &&
    		   getInfo().getClientName().equals(that.getInfo().getClientName())) {
    			return true;
    		}
	    } catch(AgileLicenseException e) {
	    	// A payload that cannot be parsed escapes as a runtime exception instead of reading as
	    	// unequal.
	    	throw new AgileRuntimeException("Error decoding License Key", e);
	    }
        return false;
	  }

	  @Override
	  public int hashCode() {
		  try {
			    if(getInfo().getValidFrom() == null || 
			       getInfo().getValidTo() == null || 
			       getInfo().getClientName() == null) {
			      return 0;
			    }
			    // Sums the hashes of the same three fields that equals compares, so equal keys
			    // hash alike; a key missing any of them hashes to 0.
			    return 	getInfo().getValidFrom().hashCode() + 
			   	     		getInfo().getValidTo().hashCode() + 
			   	     		getInfo().getClientName().hashCode();
		  } catch(AgileLicenseException e) {
			  throw new AgileRuntimeException("Error decoding License Key", e);
		  }
	  }
}

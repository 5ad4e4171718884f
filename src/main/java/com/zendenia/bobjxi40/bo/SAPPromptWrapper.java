/*
 * Carries a SAPPrompt together with plain settable fields describing how it can be answered: null
 * values, list of values, multiple values, ranges, editing, header count and list-of-values
 * details. operation marks the prompt as OK, New or Deleted and starts at OK. Wrappers compare and
 * hash by prompt name.
 */
package com.zendenia.bobjxi40.bo;

import java.util.List;

/**
 * A class used to store information from a Bobj XI 4.0 Prompt.
 */
public class SAPPromptWrapper implements Comparable<SAPPromptWrapper> {

	public static final String OK = "OK";
	public static final String NEW = "New";
	public static final String DELETED = "Deleted";
		
	private String operation = OK;
	
	private SAPPrompt prompt = null;
    /**
     * This field is not initialised, so it reads false until it is set.
     */
    private boolean isNullValueEnabled;
    private boolean hasLOV = false;
    private boolean allowMultiValues = false;
    private boolean editingDisallowed = false;
    private boolean hasRange = false;
    private int headerCount = 0;
    private List<LOVInformation> lovInfo = null;

    public SAPPromptWrapper() {
    	super();
    }
    
    public SAPPrompt getPrompt() {
		return prompt;
	}

	public void setPrompt(SAPPrompt prompt) {
		this.prompt = prompt;
	}

	public List<LOVInformation> getLOVInformation() {
		return this.lovInfo;
	}

	public void setLOVInformation(List<LOVInformation> lovInfo) {
		this.lovInfo = lovInfo;
	}

	/**
	 * Returns an empty string when no prompt is set, unlike compareTo and hashCode, which both
	 * need a prompt.
	 */
	public String getName() {
    	String returnValue = "";
    	if(this.prompt != null) {
    		returnValue = this.prompt.getName();
    	}
    	return returnValue;
    }
    
    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isNullValueEnabled() {
        return this.isNullValueEnabled;
    }

    public void setNullValueEnabled(boolean isNullValueEnabled) {
        this.isNullValueEnabled = isNullValueEnabled;
    }

    public boolean getHasLOV() {
        return this.hasLOV;
    }

    public void setHasLOV(boolean hasLOV) {
        this.hasLOV = hasLOV;
    }
        
    public boolean getAllowMultiValues() {
        return this.allowMultiValues;
    }

    public void setAllowMultiValues(boolean allowMultiValues) {
        this.allowMultiValues = allowMultiValues;
    }
    
    public void setIsEditingDisallowed(boolean isEditingDisallowed) {
        this.editingDisallowed = isEditingDisallowed;
    }

    public boolean isEditingDisallowed() {
        return this.editingDisallowed;
    }
    
    public int getHeaderCount() {
        return this.headerCount;
    }

    public void setHeaderCount(int headerCount) {
    	this.headerCount = headerCount;
    }
    
    public void setHasRangeValue(boolean hasRange) {
    	this.hasRange = hasRange;
    }

    public boolean getHasRangeValue() {
        return this.hasRange;
    }   
    
	/**
	 * Both wrappers need a prompt set. A null argument, or one whose prompt name is null, gives
	 * -1. Otherwise a null own name gives 1. Otherwise the names compare as Strings, so "Alpha"
	 * against "Beta" gives a negative number.
	 */
	public int compareTo(SAPPromptWrapper o) {
		if(o == null || o.prompt.getName() == null) {
			return -1;
		}
		if(this.prompt.getName() == null) {
			return 1;
		}
		return this.prompt.getName().compareTo(o.prompt.getName());
	}

	/**
	 * Uses the hash of the prompt name, or 0 for an unnamed prompt; the prompt must be set.
	 */
	@Override
	public int hashCode() {
		if(this.prompt.getName() == null) {
			return 0;
		}
		return this.prompt.getName().hashCode();
	}
    
}

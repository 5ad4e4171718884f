package com.zendenia.core.variable;

/**
 * sifrelenmis variable
 */
public interface IVariableProtected extends IVariable {

	/**
	 * veri sifreli mi
	 * 
	 * @return
	 */
	public boolean isPasswordProtected();

	/**
	 * sifre
	 * 
	 * @return
	 */
	public String getPassword();

	/**
	 * sifre
	 * 
	 * @param password
	 */
	public void setPassword(String password);

	/**
	 * payload
	 * 
	 * @return
	 */
	public String getPayload();

	/**
	 * payload
	 * 
	 * @param payload
	 */
	public void setPayload(String payload);

}

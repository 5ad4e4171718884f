/*
 * Builds plain and password-protected variables and checks them for emptiness. A protected payload
 * is the value, optionally followed by the $$ delimiter and the encrypted password; the
 * two-argument factory builds that form and the one-argument factory splits it back, both through
 * DataEncrypter.
 */
package com.zendenia.core.variable;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.util.DataEncrypter;

/**
 * Supporting class for creation of XML utils. It expands the XML utils (corresponding to data in the DB) and it should be used for all the
 * variables manipulation, like setting / editing / protecting them with a password.
 *
 */
public class VariableUtil {

    private static VariableUtil INSTANCE = new VariableUtil();

    public static final String DELIMITER = "$$";



    private VariableUtil() {
    }


    public static VariableUtil getDefault() {
        return INSTANCE;
    }


    public static IVariable createVariable(String value) {
        return new Variable(value);
    }


    /**
     * Splits on the last delimiter, so "a$$b$$k" gives value "a$$b" and decrypts "k" as the
     * password. With the delimiter at position 0 the value stays null; with none the whole payload
     * is the value.
     */
    public static IVariableProtected createVariableProtected(String payload) throws AgileException {
        if (payload == null) {
            return new VariableProtected();
        }

        VariableProtected variable = new VariableProtected(payload);
        int delIdx = payload.lastIndexOf(DELIMITER);
        
        if(delIdx == -1){
        	variable.setValue(payload);
        } else {        
	        if (delIdx != 0) {
	            variable.setValue(payload.substring(0, delIdx));
	        }
	        variable.setPassword(DataEncrypter.getInstance().decryptString(payload.substring(delIdx + DELIMITER.length())));
        }

        return variable;
    }


    public static IVariableProtected createVariableProtected(String value, String password) throws AgileException {
        VariableProtected var = new VariableProtected();
        var.setPassword(password);

        // Only a non-empty password adds the delimiter; otherwise the payload is just the value.
        if ((password != null) && !password.equals("")) {
            StringBuilder payload = new StringBuilder();
            if (value != null) {
                payload.append(value);
            }
            payload.append(DELIMITER);
            payload.append(DataEncrypter.getInstance().encryptString(password));
            var.setPayload(payload.toString());
        } else {
            var.setPayload(value);
        }

        var.setValue(value);
        var.setPassword(password);

        return var;
    }


    public static boolean isEmptyOrNull(IVariable variable) {
        if (variable == null) {
            return true;
        }

        if (variable.getValue() == null) {
            return true;
        }

        // Whitespace-only values also count as empty.
        if (variable.getValue().trim().equalsIgnoreCase("")) {
            return true;
        }

        return false;

    }


    /**
     * The expanded form is preset to the raw text, so no expansion pass is needed.
     */
    public static IVariable createTestVariable(String value) {
        IVariable var = new Variable(value);
        var.setExpand(value);
        return var;
    }


    public static IVariableProtected createTestVariableProtected(String value) throws AgileException {
        IVariableProtected var = new VariableProtected(value);
        var.setExpand(value);
        return var;
    }
}

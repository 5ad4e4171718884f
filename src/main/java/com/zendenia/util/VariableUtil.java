/*
 * Builds IVariable and IVariableProtected objects, and for protected variables converts between
 * one payload string and a value plus password. The payload is the value text, then DELIMITER,
 * then the password encrypted by DataEncrypter. The two-argument createVariableProtected writes
 * this form, and the one-argument one parses it back.
 */
package com.zendenia.util;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.variable.IVariable;
import com.zendenia.core.variable.IVariableProtected;
import com.zendenia.core.variable.Variable;
import com.zendenia.core.variable.VariableProtected;

public class VariableUtil
{
    private static VariableUtil INSTANCE = new VariableUtil();

    private VariableUtil()
    {
    }

    public static VariableUtil getDefault()
    {
        return INSTANCE;
    }

    public static IVariable createVariable(String value)
    {
        return new Variable(value);
    }

    public static IVariableProtected createVariableProtected(String payload) throws AgileException
    {
        if (payload == null)
        {
            return new VariableProtected();
        }
        VariableProtected var = new VariableProtected(payload);
        // lastIndexOf splits at the last "$$", so the value part may itself contain the delimiter:
        // "a$$b$$XYZ" gives value "a$$b" and decrypts "XYZ" as the password. A payload that starts
        // with the delimiter sets only the password, and one without a delimiter is all value with
        // no password.
        int delIndex = payload.lastIndexOf(DELIMITER);
        if (delIndex == -1)
        {
            var.setValue(payload);
        }
        else
        {
            if (delIndex != 0)
            {
                var.setValue(payload.substring(0,delIndex));
            }
            var.setPassword(DataEncrypter.getInstance().decryptString(payload.substring(delIndex+DELIMITER.length())));
        }
        return var;
    }

    public static IVariableProtected createVariableProtected(String text, String password) throws AgileException
    {
        VariableProtected var = new VariableProtected();
        var.setPassword(password);

        // Without a password the payload is the text alone, so parsing it back yields the text as
        // value. With a null text and a password, the payload is the delimiter followed by the
        // encrypted password.
        if (password == null || password.equals(""))
        {
            var.setPayload(text);
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            if (text != null)
            {
                builder.append(text);
            }
            builder.append(DELIMITER);
            builder.append(DataEncrypter.getInstance().encryptString(password));
            var.setPayload(builder.toString());
        }
        var.setValue(text);
        var.setPassword(password);
        return var;
    }
    public static final String DELIMITER = "$$";

    /**
     * A whitespace-only value counts as empty, like a null variable or a null value.
     */
    public static boolean isEmptyOrNull(IVariable variable)
    {
        if (variable==null)
        {
            return true;
        }
        if (variable.getValue()==null)
        {
            return true;
        }
        if (variable.getValue().trim().equalsIgnoreCase(""))
        {
            return true;
        }
        return false;
    }

    /**
     * The expanded form is set to the raw value, so it matches the value as given.
     */
    public static IVariable createTestVariable(String value)
    {
        IVariable variable = new Variable(value);
        variable.setExpand(value);
        return variable;
    }
    public static IVariableProtected createTestVariableProtected(String value) throws AgileException
    {
        IVariableProtected variable = new VariableProtected(value);
        variable.setExpand(value);
        return variable;
    }
}

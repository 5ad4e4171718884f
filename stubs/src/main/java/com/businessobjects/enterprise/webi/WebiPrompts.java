/*
 * In-process stand-in for com.businessobjects.enterprise.webi.WebiPrompts of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.webi;

import java.util.ArrayList;
import java.util.List;

/** The prompt answers of a Webi run. */
public class WebiPrompts {

    final List<WebiPrompt> prompts = new ArrayList<>();

    WebiPrompts() {
    }

    public WebiPrompt addNewPrompt() {
        WebiPrompt prompt = new WebiPrompt();
        this.prompts.add(prompt);
        return prompt;
    }
}

package com.zendenia.core.repository.bo;

/**
 * Connection that skips validation.
 *
 */
public class DummyConnection extends Connection{

    @Override
    public void validate(){
        //nothing
    }
    
}

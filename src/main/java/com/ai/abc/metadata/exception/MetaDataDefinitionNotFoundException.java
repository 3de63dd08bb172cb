/*
 * Checked exception whose message is a fixed prefix followed by the name passed in.
 */
package com.ai.abc.metadata.exception;

public class MetaDataDefinitionNotFoundException extends Exception {

    public MetaDataDefinitionNotFoundException(String name) {
        super("Metadata definition not found: " + name);
    }
}

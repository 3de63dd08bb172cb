/*
 * Checked exception whose message appends the given definition name to a fixed prefix.
 */
package com.ai.abc.metadata.exception;

public class MetaDataDefinitionAlreadyExistException extends Exception {

    public MetaDataDefinitionAlreadyExistException(String name) {
        super("Metadata definition already exists: " + name);
    }
}

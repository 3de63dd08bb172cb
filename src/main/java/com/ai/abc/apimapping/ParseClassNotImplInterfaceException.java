/*
 * Checked exception with a fixed message and no arguments, so it carries no class name.
 */
package com.ai.abc.apimapping;

/**
 * 自定义解析类没有实现所需的接口
 */
public class ParseClassNotImplInterfaceException extends Exception {

    public ParseClassNotImplInterfaceException() {
        super("The custom parse class does not implement the required interface");
    }
}

/*
 * Declares a named, typed form field, plus the value types and subtypes available.
 */
package com.telnoria.common.web;

public interface Field {

    String name();

    Type type();

    static enum Type {
        STRING,INTEGER,FLOAT,DOUBLE,BOOLEAN,TIMESTAMP,CURSOR,FILE
    }

    static enum SubType {
        EMAIL
    }
}

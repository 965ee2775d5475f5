/*
 * Contract for a string key paired with a value of any type.
 */
package com.ralvovia.sgframelibrary.model;

public interface ISgKeyValue {
    String key();
    Object value();
}

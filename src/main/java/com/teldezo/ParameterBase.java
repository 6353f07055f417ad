/*
 * Holds a type code, an int value and a string key, set once by the constructor.
 */
package com.teldezo;

public class ParameterBase {
    int type;
    int value;
    String key;

    ParameterBase(int type, int value, String key)
    {
        this.type = type;
        this.value = value;
        this.key = key;
    }
}

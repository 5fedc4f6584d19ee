/*
 * Read-only holder of an int and two Strings. With no setters, they stay 0 or null unless
 * reflection fills them.
 */
package com.bellebex.aide.domain;

public class RegisterResult {

    private int a;
    private String b;
    private String c;

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}

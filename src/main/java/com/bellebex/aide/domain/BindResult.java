/*
 * An int field a and a string field b, read through getters only.
 */
package com.bellebex.aide.domain;

public class BindResult {

    private int a;
    private String b;

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}

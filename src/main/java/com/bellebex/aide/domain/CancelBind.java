/*
 * Two string fields, a and b, read through getters only.
 */
package com.bellebex.aide.domain;

public class CancelBind {

    private String a;
    private String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}

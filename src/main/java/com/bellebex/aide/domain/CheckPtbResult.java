/*
 * A single string field c, read through its getter only.
 */
package com.bellebex.aide.domain;

public class CheckPtbResult {

    private String c;

    public String getC() {
        return c;
    }
}

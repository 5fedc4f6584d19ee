/*
 * Holds one field c, a list of strings, read through its getter.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class DealOffResult {

    private List<String> c;

    public List<String> getC() {
        return c;
    }
}

/*
 * One field c, a list of strings, exposed through a getter only.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class DealProtectResult {

    private List<String> c;

    public List<String> getC() {
        return c;
    }
}

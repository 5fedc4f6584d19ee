/*
 * A list under c of servers, each with an id and a server name, both strings, read through getters
 * only.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class DealServerResult {

    private List<CBean> c;

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {

        private String id;
        private String servername;

        public String getId() {
            return id;
        }

        public String getServername() {
            return servername;
        }
    }
}

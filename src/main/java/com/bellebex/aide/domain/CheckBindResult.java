/*
 * Wraps a single nested CBean under c, which carries two int fields, check and state, and a phone
 * number string, all read-only.
 */
package com.bellebex.aide.domain;

public class CheckBindResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private int check;
        private int state;
        private String phoneNumber;

        public int getCheck() {
            return check;
        }

        public int getState() {
            return state;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}

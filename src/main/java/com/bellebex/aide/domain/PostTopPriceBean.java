/*
 * A list of entries, each an int day, a String amount and a selected flag. Only selected can be
 * changed after parsing.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class PostTopPriceBean {

    /**
     * getC returns this same list, so setSelected on an entry it holds changes the entry stored
     * here.
     */
    private List<CBean> c;

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {

        private int day;
        private String amount;
        /**
         * Not in the reply: marks the price the user picked.
         */
        private boolean selected;

        public int getDay() {
            return day;
        }

        public String getAmount() {
            return amount;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}

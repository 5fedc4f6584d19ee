/*
 * Carries a read state together with a quantity kept as a string.
 */
package com.bellebex.aide.domain;

public class MessageReadResult {

    private boolean isRead;
    private String quantity;

    /**
     * Defaults quantity to "0", so a result built with only a read state still has a count to
     * show.
     */
    public MessageReadResult(boolean isRead) {
        this.isRead = isRead;
        this.quantity = "0";
    }

    public MessageReadResult(boolean isRead, String quantity) {
        this.isRead = isRead;
        this.quantity = quantity;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}

/*
 * A flat bean of five Strings: servername, title, content, start_time and start_time2. Both start
 * times are text, so any date handling parses them first; unwritten fields stay null.
 */
package com.bellebex.aide.domain;

public class NewServerResult {

    private String servername;
    private String title;
    private String content;
    private String start_time;
    private String start_time2;

    public String getServername() {
        return servername;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStart_time2() {
        return start_time2;
    }
}

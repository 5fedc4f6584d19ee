/*
 * A list of entries, each with id, title, reward and status. All are Strings, so reward is not a
 * number and status is not an enum until a caller parses them.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class TaskResult {

    private List<CBean> c;

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {

        private String id;
        private String title;
        private String reward;
        private String status;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getReward() {
            return reward;
        }

        public String getStatus() {
            return status;
        }
    }
}

/*
 * Wraps a list of door-station call-history entries in one object.
 */
package com.solvevik.zalroza.ritto.bean;

import java.util.List;

public class HistoryList {
    public List<HistoryBean> lists;
}

package com.solvevik.zalroza.ritto.bean;

import java.io.Serializable;

/** One call of the door station's history; passed to the detail screen as a Serializable extra. */
public class HistoryBean implements Serializable {
    public int id;
    public String from;
    public String time;
    public boolean bMissed;
}

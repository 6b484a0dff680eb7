package com.solvevik.zalroza.ritto.bean;

/** One function of the door station; an ArrayAdapter shows its name. */
public class IxtaVioBean {
    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}

package com.solvevik.zalroza.ritto.bean;

/** The door station's answer to a request: id and type of the item, success and its content. */
public class MessageResult {
    public int id;
    public String type;
    public boolean mIsSuccess;
    public String mResult;
}

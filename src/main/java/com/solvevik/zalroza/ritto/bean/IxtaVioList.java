/*
 * Wraps a list of door-station functions, each shown by its name.
 */
package com.solvevik.zalroza.ritto.bean;

import java.util.List;

public class IxtaVioList {
    public List<IxtaVioBean> lists;
}

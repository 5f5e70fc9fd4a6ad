package com.galnovex.chaoke.base.esn.model;

/**
 * A tab with a name and a type, the type serving as its id.
 */
public class TabDataImpl implements ItabData {

    private final String name;
    private final int type;

    public TabDataImpl(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return type;
    }
}

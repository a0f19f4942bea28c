package com.example.thinktec.mutipleactivities;

/**
 * Names the parameter a page field stands for, by its index in the parameter table.
 */
class ParaChecking {
    private static final String[] PARA_NAMES = {"", "", "oilboxheight"};

    private int index;

    void setIndex(int index) {
        this.index = index;
    }

    String getParaName() {
        return PARA_NAMES[index];
    }
}

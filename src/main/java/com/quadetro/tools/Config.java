package com.quadetro.tools;

public class Config {

    /** The data sources that Setting's picker lists; the first is the default. */
    public static String[] WebData = {"官方源", "镜像源"};

}

package com.gartarex.outlander.entity;

/**
 * Sort values of the entity categories.
 */

public class SortDefine {
    /**
     * Lower values come first, because CommonEntity.compareTo orders entities by ascending sort.
     */
    public static final short SORT_FIREND = 0;          //Friends
    public static final short SORT_GROUP = 1;           //Groups
    public static final short SORT_ADD_CONTACTS = 2;    //Added contacts
    public static final short SORT_PEIPEI = 3;          //Matchmaker
    public static final short SORT_BOTTLE = 4;          //Throw a bottle
    public static final short SORT_FRIEND_WANTED = 5;   //Friend wanted
    public static final short SORT_HOT_GROUP = 6;       //Hot groups
}

package com.mivanix.AppSetting.DB;

/**
 * A row of the states table: an id and a display name. Also used for server city lists.
 */
public class State {
    private final String id;
    private final String name;

    public State(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String Get_Id() {
        return id;
    }

    public String Get_Name() {
        return name;
    }
}

package com.zenvazo.mountain_collector.model;

/**
 * A secondary mesh (about 10 km square) that a track can walk through. id has no setter.
 */
public class Mesh {
    private int id;
    private int code;
    private String name;

    public Mesh(int id) {
        this.id = id;
    }

    public int getId(){ return id; }
    public int getCode(){ return code; }
    public String getName(){ return name; }

    public void setCode(int code){ this.code = code; }
    public void setName(String name){ this.name = name; }
}

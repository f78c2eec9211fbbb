/*
 * Holds one entry: an id, a name, a relationship label, a parent id and photo bytes, with setters
 * for everything except the id. The photo array is stored and returned as the same reference, not
 * copied.
 */
package com.melnerex.everlastingmemory;

class Relation {


    private long id;
    private String name;
    private String relationship;
    private byte[] photo;
    private long parent;

    /**
     * These fields are static but not final, so any class in the package can reassign them.
     */
    static int CODE_FIRST = 11111;
    static int CODE_SECOND = 22222;
    static int CODE_THIRD = 33333;

    Relation(long id, String name, String relationship, long parent, byte[] photo) {
        this.id = id;
        this.name = name;
        this.relationship = relationship;
        this.parent = parent;
        this.photo = photo;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    String getRelationship() {
        return relationship;
    }

    byte[] getPhoto() {
        return photo;
    }

    long getParent() {
        return parent;
    }

    void setName(String name) {
        this.name = name;
    }

    void setParent(long parent) {
        this.parent = parent;
    }

    void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    void setPhoto(byte[] photo) {
        this.photo = photo;
    }

}

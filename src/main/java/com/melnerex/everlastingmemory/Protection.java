/*
 * Plain value of one protected place as read from storage, set once in the constructor and exposed
 * through getters only.
 */
package com.melnerex.everlastingmemory;

/**
 * One protected place: a stored row of ProtectionDatabase with its centre and radius in meters.
 */
class Protection {
    /**
     * The fields are never reassigned after the constructor, though they are not declared final.
     */
    private long id;
    private double latitude;
    private double longitude;
    private double radius;

    Protection(long id, double latitude, double longitude, double radius) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }
}

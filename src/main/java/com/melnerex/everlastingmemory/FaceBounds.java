/*
 * Mutable pixel box that computeFaceBox fills and onDraw scales in place.
 */
package com.melnerex.everlastingmemory;

class FaceBounds {
    int left, top, right, bottom;
}

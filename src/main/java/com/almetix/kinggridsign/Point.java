package com.almetix.kinggridsign;

/**
 * One sampled point of a handwritten stroke: position, pen radius, colour and state (0 or 5 starts
 * a stroke, -1 ends it, anything else continues it).
 */
public class Point {
    private final float x;
    private final float y;
    private final float radius;
    private final int color;
    private final int state;

    public Point(float x, float y, float radius, int color, int state) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.color = color;
        this.state = state;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRadius() {
        return radius;
    }

    public int getColor() {
        return color;
    }

    public int getState() {
        return state;
    }
}

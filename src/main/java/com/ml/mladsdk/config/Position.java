/*
 * Immutable rectangle whose values are fixed by the constructor and only read afterwards.
 */
package com.ml.mladsdk.config;

/**
 * 广告位置, in pixels: x and y of the top-left corner, width and height.
 */
public class Position {
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Arguments are not checked, so a negative width or height is stored as given.
     */
    public Position(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

package com.lanrevel.fevgdi.image.blends;

/**
 * An abstract class for implementing a blend between a pixel of
 * the source image and a pixel of the destination image.
 */

public abstract class ImageBlend {

    /**
     * Blend color from source over destination.
     *
     * @param srcColor the src color
     * @param dstColor the dst color
     * @return the int
     */
    public abstract int blend(int srcColor, int dstColor);



    /**
     * Gets the alpha component for a color.
     *
     * @param pixel the pixel
     * @return the alpha value of the color
     */
    protected int getAlpha(int pixel) {
        // Pixels are packed ARGB ints, 8 bits per channel. The mask is needed because >>
        // sign-extends, so an alpha of 128 or more would otherwise come out negative.
        return ((pixel >> 24) & 0xFF);
    }


    /**
     * Gets the red component for a color.
     *
     * @param pixel the pixel
     * @return the red value of the color
     */
    protected int getRed(int pixel) {
        return ((pixel >> 16) & 0xFF);
    }


    /**
     * Gets the green component for a color.
     *
     * @param pixel the pixel
     * @return the green value of the color
     */
    protected int getGreen(int pixel) {
        return ((pixel >> 8) & 0xFF);
    }


    /**
     * Gets the blue component for a color.
     *
     * @param pixel the pixel
     * @return the blue value of the color
     */
    protected int getBlue(int pixel) {
        return (pixel & 0xFF);
    }

    /** Assembles the 4 component colors of a color into a single int.
     *
     * @param a       the alpha component
     * @param r       the red component
     * @param g       the green component
     * @param b       the blue component
     * @return        the assembled color
     */

    public int assemble(int a, int r, int g, int b) {
        // Each component must be 0 to 255, since nothing is masked and larger values spill into
        // the next channel. For example, (255, 16, 32, 48) gives 0xFF102030.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

}

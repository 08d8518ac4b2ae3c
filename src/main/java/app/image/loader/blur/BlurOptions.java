/*
 * Blur settings; width and height default to 0.
 */
package app.image.loader.blur;

public class BlurOptions {

    public int width;
    public int height;
    public int radius = 25;
    public int sampling = 1;
    public int mode = 0;
}

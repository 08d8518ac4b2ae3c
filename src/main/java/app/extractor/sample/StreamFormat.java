package app.extractor.sample;

/**
 * Plain holder; codecName starts null, width and height start at 0.
 */
public class StreamFormat {
    public String codecName;
    public int width;
    public int height;
}

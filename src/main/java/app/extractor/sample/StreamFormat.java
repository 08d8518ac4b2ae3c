package app.extractor.sample;

/**
 * Plain holder; type starts null, listSize and headerSize start at 0.
 */
public class StreamFormat {
    public String type;
    public int listSize;
    public int headerSize;
}

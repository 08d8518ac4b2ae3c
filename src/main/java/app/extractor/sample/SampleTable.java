package app.extractor.sample;

/**
 * Plain holder of per-sample arrays; isValid starts as true.
 */
public class SampleTable {
    public int[] flags;
    public long[] timestamps;
    public int[] sizes;
    public long[] offsets;
    public boolean isValid = true;
}

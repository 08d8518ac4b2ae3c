/*
 * Base for parsed header objects, keeping a display name, full byte size and nesting depth;
 * subclasses read their body in parse.
 */
package app.media.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;

public abstract class AsfObject {

  public String name;
  public long size;
  public int depth;

  public AsfObject(String name, long size, int depth) {
      this.name = name;
      this.size = size;
      this.depth = depth;
  }

  public abstract boolean parse(ExtractorInput data) throws java.io.IOException;
}

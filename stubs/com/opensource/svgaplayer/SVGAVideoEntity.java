// Stand-in for SVGAPlayer's SVGAVideoEntity (com.opensource.svgaplayer, not served here): the parsed
// animation, reduced to the bytes of its asset; this stand-in renders no SVGA frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    public final byte[] data;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}

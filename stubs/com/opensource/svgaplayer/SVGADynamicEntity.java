// Stand-in for SVGAPlayer's SVGADynamicEntity (not served here): the dynamic texts and images of an
// animation; the app sets none.
package com.opensource.svgaplayer;

public class SVGADynamicEntity {
}

// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer; not served by any registry it can reach): a decoded
// animation. The stand-in SVGAParser decodes nothing, so no entity is ever made.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private SVGAVideoEntity() {
    }
}

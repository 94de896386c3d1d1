/*
 * Nine anchor positions: three horizontal by three vertical alignments.
 */
package com.renvivex.utils.formatter;

public enum Anchor {
	LeftTop, CenterTop, RightTop, LeftCenter, Center, RightCenter, LeftBottom, CenterBottom, RightBottom,
}

package garvalor.mobile.platform.charts.graphics;

/**
 * Direction of a two-colour gradient.
 */
public enum GradientMode {
	TopToBottom, BottomToTop, LeftToRight, RightToLeft, TopLeftToBottomRight, BottomRightToTopLeft, TopRightToBottomLeft, BottomLeftToTopRight, FromCenterHorizontal, ToCenterHorizontal, FromCenterVertical, ToCenterVertical
}

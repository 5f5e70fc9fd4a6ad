/*
 * Adapts a docked title for text drawing. It serves the title's font, antialiasing and resolved
 * text color as text properties, with no background, border or fill. It builds a rotated text
 * painter sized to the measured title text, then yields that painter's draw command and bounds.
 * createTextPainter must run before createDrawCommand or getBounds; without a painter those return
 * null and an empty rectangle.
 */
package garvalor.mobile.platform.charts;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.internal.RotatedTextPainterNearLine;
import garvalor.mobile.platform.charts.internal.TextPainterBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class TitleLabelItem implements ITextPropertiesProvider {
    
    private DockableTitle title;
    private TextPainterBase painter;

    public TitleLabelItem(DockableTitle title) {
        this.title = title;
    }

    @Override
    public boolean isAntialiasing() {
        return title.isAntialiasing();
    }

    @Override
    public DrawFont getFont() {
        return title.getFont();
    }

    @Override
    public DrawColor getBackColor() {
        return DrawColor.EMPTY;
    }

    @Override
    public DrawColor getTextColor(DrawColor colorizer) {
        // The colorizer argument is ignored, and the title's resolved color is always used.
        return title.getActualTextColor();
    }

    @Override
    public DrawColor getBorderColor(DrawColor colorizer) {
        return DrawColor.EMPTY;
    }

    @Override
    public FillStyle getFillStyle() {
        return null;
    }

    @Override
    public BorderStyle getBorderStyle() {
        return null;
    }

    public void createTextPainter() {
        painter = createTextPainterInner();
    }

    protected TextPainterBase createTextPainterInner() {
        String text = title.getText();
        TextPainterBase result;
        // No painter is built for a hidden title or empty text, so later draw commands are null
        // and the bounds are empty.
        if(title.isVisible() && !CommonUtils.stringIsEmpty(text)) {
            DockStyle dockStyle = title.getDockStyle();
            Dimension size = TextMeasurer.measureString(text, getFont());
            NearTextPosition txtPosition = getNearTextPosition();
            float angle = 0;
            // Left-docked titles are turned 270 degrees and right-docked ones 90; any other dock
            // keeps angle 0.
            if(dockStyle == DockStyle.Left)
                angle = 360f - 90f;
            else 
                if(dockStyle == DockStyle.Right)
                    angle = 90f;

            // The unrotated measured size is passed, and the painter gets the angle separately.
            result = new RotatedTextPainterNearLine(text, size, this, new PointF(), txtPosition, angle);

        }
        else {
            result = null;
        }
        return result;
    }

    public DrawCommand createDrawCommand() {
        return painter == null ? null : painter.createDrawCommand(title.getActualTextColor());
    }

    /**
     * Text is placed on the side opposite the dock side: a top title gets Bottom, left gets Right
     * and right gets Left, while bottom or any other dock gets Top.
     */
    private NearTextPosition getNearTextPosition() {
        NearTextPosition result;
        switch(title.getDockStyle()) {
            case Top:
                result = NearTextPosition.Bottom;
                break;
            case Left:
                result = NearTextPosition.Right;
                break;
            case Right:
                result = NearTextPosition.Left;
                break;
            case Bottom:
                result = NearTextPosition.Top;
                break;
            default:
                result = NearTextPosition.Top;
                break;
        }
        return result;
    }

    public RectF getBounds() {
        return painter == null ? new RectF() : painter.getBounds();
    }

    public TextPainterBase getPainter() {
        return painter;
    }

}

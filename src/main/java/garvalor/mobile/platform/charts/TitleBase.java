/*
 * Base state for chart title elements: visibility, font, text color, antialiasing and rotation
 * angle. The visibility, antialiasing, font and text color setters act only when the new value
 * differs, and they wrap the write in changing() and changed() so the owner can react. Subclasses
 * supply the default visibility and font, and the appearance section that gives a fallback text
 * color.
 */
package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.appearance.TitleBaseAppearance;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public abstract class TitleBase extends ChartElement {
    protected DrawFont font;
    /**
     * EMPTY means no explicit color, and getActualTextColor then falls back to the appearance.
     */
    protected DrawColor textColor = DrawColor.EMPTY;
    protected boolean visible;
    protected boolean antialiasing;
    protected float angle;

    protected TitleBase() {
    }

    /**
     * Defaults come from overridable methods called during construction, so subclass overrides run
     * before the subclass's own field initialisers.
     */
    protected TitleBase(ChartElement owner) {
        super(owner);
        this.visible = getDefaultVisible();
        this.font = getDefaultFont();
        this.antialiasing = getDefaultAntialiasing();
    }
    
    public boolean isVisible(){
        return visible;
    }
    public void setVisible(boolean val){
        if(this.visible != val){
            changing();
            this.visible = val;
            changed();
        }
    }
    
    public float getAngle(){
        return this.angle;
    }
    
    public void setAngle(float val){
        this.angle = val;
    }
    
    public boolean isAntialiasing(){
        return antialiasing;
    }
    
    public void setAntialiasing(boolean val){
        if(this.antialiasing != val){
            changing();
            this.antialiasing = val;
            changed();
        }
    }
    
    public DrawFont getFont(){
        return font;
    }
    
    public void setFont(DrawFont val){
        // Compared by reference, so an equal but distinct font object still counts as a change.
        if(this.font != val){
            changing();
            this.font = val;
            changed();
        }
    }
    
    public DrawColor getTextColor(){
        return textColor;
    }
    
    public void setTextColor(DrawColor val){
        if(this.textColor != val){
            changing();
            this.textColor = val;
            changed();
        }
    }

    protected abstract boolean getDefaultVisible();

    protected abstract DrawFont getDefaultFont();

    protected boolean getDefaultAntialiasing() {
        return true;
    }

    protected abstract TitleBaseAppearance getAppearance(MainAppearance appearance);

    /**
     * Copies every title field straight from another TitleBase without going through the setters;
     * a source that is not a title only gets the base class copy.
     */
    public void assign(ChartElement obj) {
        super.assign(obj);
        TitleBase titleBase = (TitleBase)((obj instanceof TitleBase) ? obj : null);
        if(titleBase != null) {
            this.visible = titleBase.visible;
            this.font = titleBase.font;
            this.textColor = titleBase.textColor;
            this.antialiasing = titleBase.antialiasing;
            this.angle = titleBase.angle;
        }
    }
    
    /**
     * An explicit color wins. Otherwise the text color of this title's appearance section is used,
     * and EMPTY is returned when no appearance or section is found.
     */
    public DrawColor getActualTextColor() {
        DrawColor result;
        if(!DrawColor.isEmpty(this.textColor)) {
            result = this.textColor;
        } 
        else {
            MainAppearance appearance = CommonUtils.getActualAppearance(this);
            TitleBaseAppearance tba;
            if(appearance != null && (tba = this.getAppearance(appearance)) != null) {
                return tba.getTextColor();
            }
            result = DrawColor.EMPTY;
        }
        return result;
    }

}

/*
 * Describes a navigation bar setup: colours and a status bar style as strings, three lists of
 * NewNavMenuItem for the left, centre and right slots, and two int switches for hiding the bar and
 * its shadow image. Values are only stored and returned; nothing here parses colours or checks the
 * switches.
 */
package com.selrivo.youpu.vo.h5;

import java.util.List;

public class NewNavMenu {
    /**
     * Colours are kept as raw strings and are not validated or converted here.
     */
    private String backgroundColor;
    private String tintColor;
    private String progressBarColor;
    private String statusBarStyle;
    /**
     * Lists stay null until set, and getters return the stored list itself, so changes made
     * through a returned list alter this menu.
     */
    private List<NewNavMenuItem> centerItems;
    private List<NewNavMenuItem> rightItems;
    private List<NewNavMenuItem> leftItems;
    /**
     * Ints rather than booleans, so callers decide which values mean hidden.
     */
    private int hide;
    private int hideShadowImage;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTintColor() {
        return tintColor;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }

    public String getProgressBarColor() {
        return progressBarColor;
    }

    public void setProgressBarColor(String progressBarColor) {
        this.progressBarColor = progressBarColor;
    }

    public String getStatusBarStyle() {
        return statusBarStyle;
    }

    public void setStatusBarStyle(String statusBarStyle) {
        this.statusBarStyle = statusBarStyle;
    }

    public List<NewNavMenuItem> getCenterItems() {
        return centerItems;
    }

    public void setCenterItems(List<NewNavMenuItem> centerItems) {
        this.centerItems = centerItems;
    }

    public List<NewNavMenuItem> getRightItems() {
        return rightItems;
    }

    public void setRightItems(List<NewNavMenuItem> rightItems) {
        this.rightItems = rightItems;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public List<NewNavMenuItem> getLeftItems() {
        return leftItems;
    }

    public void setLeftItems(List<NewNavMenuItem> leftItems) {
        this.leftItems = leftItems;
    }

    public int getHideShadowImage() {
        return hideShadowImage;
    }

    public void setHideShadowImage(int hideShadowImage) {
        this.hideShadowImage = hideShadowImage;
    }
}

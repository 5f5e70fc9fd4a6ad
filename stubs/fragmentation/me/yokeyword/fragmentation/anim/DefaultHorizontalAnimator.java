// Stand-in for fragmentation: the horizontal animator, given a type ("none" for no animation), subtype and duration.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {

    private String type = "";
    private String subType = "";
    private String duration = "";

    public void setAnimation(String type, String subType, String duration) {
        this.type = type == null ? "" : type;
        this.subType = subType == null ? "" : subType;
        this.duration = duration == null ? "" : duration;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public boolean isAnimated() {
        return !"none".equals(type) && !"0".equals(duration);
    }
}

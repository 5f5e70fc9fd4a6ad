/*
 * Directory entry that is either filled by Gson from JSON, using the snake_case names in the
 * annotations, or built by the four-argument constructor in code. It extends BaseFileModel with
 * plain getters and setters, plus a secret flag read through getIsSecret.
 */
package com.selrivo.youpu.library.model;

import com.google.gson.annotations.SerializedName;
import com.galnovex.chaoke.base.esn.data.BaseFileModel;

public class DirModel extends BaseFileModel {

    @SerializedName("dir_belongs") private int dirBelongs = 0;

    @SerializedName("dir_icon") private String dirIcon;

    @SerializedName("dir_id") private int dirId;

    /**
     * This field has no annotation, so Gson maps it by its own field name, as it does dirBg; the
     * four-argument constructor sets both directly.
     */
    private Integer dirPic;

    @SerializedName("dir_name") private String dirName;

    private Integer dirBg;

    /**
     * Defaults to "1", so getIsSecret is false until setSecret stores "0".
     */
    private String secret = "1";

    public DirModel() {
    }

    public DirModel(int dirId, String dirName, Integer dirPic, Integer dirBg) {
        super();
        this.dirId = dirId;
        this.dirName = dirName;
        this.dirPic = dirPic;
        this.dirBg = dirBg;
    }

    public int getDirBelongs() {
        return dirBelongs;
    }

    public void setDirBelongs(int dirBelongs) {
        this.dirBelongs = dirBelongs;
    }

    public String getDirIcon() {
        return dirIcon;
    }

    public void setDirIcon(String dirIcon) {
        this.dirIcon = dirIcon;
    }

    public int getDirId() {
        return dirId;
    }

    public void setDirId(int dirId) {
        this.dirId = dirId;
    }

    public Integer getDirPic() {
        return dirPic;
    }

    public void setDirPic(Integer dirPic) {
        this.dirPic = dirPic;
    }

    public Integer getDirBg() {
        return dirBg;
    }

    public void setDirBg(Integer dirBg) {
        this.dirBg = dirBg;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public boolean getIsSecret(){
        // Only the exact string "0" counts as secret; null, "1" or any other value gives false.
        return "0".equals(secret);
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}

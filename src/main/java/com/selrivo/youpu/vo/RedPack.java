/*
 * Gson-mapped pair of an int id and a YYfax object read from the JSON key YYfax, whose letter case
 * must match.
 */
package com.selrivo.youpu.vo;

import com.google.gson.annotations.SerializedName;

public class RedPack
{
    private int id;

    @SerializedName("YYfax")
    private YYfax yyfax;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public YYfax getYyfax()
    {
        return yyfax;
    }

    public void setYyfax(YYfax yyfax)
    {
        this.yyfax = yyfax;
    }
}

package com.galnovex.chaoke.base.esn.db;

import com.galnovex.chaoke.base.esn.vo.Items;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list (of Items, or of other rows read through BaseDb.queryObjcet) read from the database or the server: the rows, the page number (from 1)
 * and size, the id below which the next rows are read (the last one shown; no bound before the first page),
 * and the "more" id below which older rows are stored.
 */
public class PageHolder {

    public int pageSize = 10;
    private int pageNumber = 1;
    private int max_id = Integer.MAX_VALUE;
    private int itemid;
    private int morid = -1;
    private List<Items> dataList = new ArrayList<Items>();

    public int getPageSize() {
        return pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getMax_id() {
        return max_id;
    }

    public void setMax_id(int max_id) {
        this.max_id = max_id;
    }

    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public int getMorid() {
        return morid;
    }

    public void setMorid(int morid) {
        this.morid = morid;
    }

    public List<Items> getDataList() {
        return dataList;
    }

    public void setDataList(List<Items> dataList) {
        this.dataList = dataList;
    }
}

package com.galnovex.chaoke.base.esn.manager;

import java.util.UUID;

/**
 * A screen's registration with ContactSelectManager: its id, the filter that picks the results
 * meant for it, and the processor that receives them.
 */
public class SelectWatcher {

    private String id;
    private ISelectFilter filter;
    private ISelectProcesser processer;

    private SelectWatcher(String id) {
        this.id = id;
    }

    /**
     * A watcher with a fresh unique id.
     */
    public static SelectWatcher newInstance() {
        return new SelectWatcher(UUID.randomUUID().toString());
    }

    public static SelectWatcher newInstance(String id) {
        return new SelectWatcher(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ISelectFilter getFilter() {
        return filter;
    }

    public void setFilter(ISelectFilter filter) {
        this.filter = filter;
    }

    public ISelectProcesser getProcesser() {
        return processer;
    }

    public void setProcesser(ISelectProcesser processer) {
        this.processer = processer;
    }
}

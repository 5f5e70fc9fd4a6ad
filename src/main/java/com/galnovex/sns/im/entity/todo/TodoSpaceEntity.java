package com.galnovex.sns.im.entity.todo;

public class TodoSpaceEntity extends TodoOptEntity {

    private String applyId;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }
}

package com.ralnebex.redpacketsdk.contract;

public interface LogContract {
    interface Presenter {
        void uploadLog(String log);
    }
}

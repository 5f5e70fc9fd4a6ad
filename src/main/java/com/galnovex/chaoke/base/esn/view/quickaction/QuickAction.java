package com.galnovex.chaoke.base.esn.view.quickaction;

public class QuickAction {
}

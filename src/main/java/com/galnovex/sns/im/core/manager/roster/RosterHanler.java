package com.galnovex.sns.im.core.manager.roster;

public class RosterHanler {
}

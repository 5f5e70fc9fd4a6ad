package com.galnovex.chaoke.base.esn.db;

public class DbInfo {
}

package com.galnovex.chaoke.base.esn.manager;

public class DatabaseManager {
}

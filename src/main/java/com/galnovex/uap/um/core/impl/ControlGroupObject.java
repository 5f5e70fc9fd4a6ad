package com.galnovex.uap.um.core.impl;

public class ControlGroupObject {
}

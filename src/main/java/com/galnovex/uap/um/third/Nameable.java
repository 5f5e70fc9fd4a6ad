package com.galnovex.uap.um.third;

public interface Nameable {
}

package com.galnovex.uap.um.core.agent;

public interface PageAgent {
}

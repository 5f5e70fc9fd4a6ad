package com.galnovex.uap.apm.data.xhttp;

public class ApmUniversalDataAccessor {
}

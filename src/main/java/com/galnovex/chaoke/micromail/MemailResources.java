package com.galnovex.chaoke.micromail;

/**
 * The name under which the mail folder screens read MicromailResources.
 */
public class MemailResources extends MicromailResources {
}

/*
 * Declares a single argument-free method that returns a raw Class object.
 */
package com.galnovex.sns.im.provider;

/**
 * 群动态 Fragment
 */
public interface IGroupFeedProvider {

    Class getGroupFeedFragment();
}

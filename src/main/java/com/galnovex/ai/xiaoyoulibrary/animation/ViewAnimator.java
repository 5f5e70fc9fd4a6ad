/*
 * Declares a source-retained marker annotation nested inside an otherwise empty class.
 */
package com.galnovex.ai.xiaoyoulibrary.animation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ViewAnimator {
    @Retention (RetentionPolicy.SOURCE)
    public @interface RepeatMode {
    }
}

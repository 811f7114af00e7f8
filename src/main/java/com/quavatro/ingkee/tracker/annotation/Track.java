/*
 * Annotation kept at runtime so the sender can read it from an object's class; only md_eid has no
 * default and must be given.
 */
package com.quavatro.ingkee.tracker.annotation;

import com.quavatro.ingkee.tracker.model.LogType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose objects Trackers.sendTrackData(Object) sends as events.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Track {
    String md_eid();

    LogType md_etype() default LogType.ACTION;

    /**
     * Defaults to true when a tracked class does not set it.
     */
    boolean isRealTime() default true;
}

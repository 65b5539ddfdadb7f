package com.project.xenotictracker.guide.config;

/**
 * Which touch area dismisses the guide; each constant's area is noted beside it.
 */
public enum DismissType {
    //target以外的区域
    outside,
    //整个decorview任意位置
    anywhere,
    //只有整块target区域
    targetView,
    //只有指定id的view
    selfView,
    //只有整个message区域和目标view区域
    outsideTargetAndMessage
}

package com.project.xenotictracker.guide.config;

/**
 * Pointer drawn toward the target: ringed circle, arrow, or none.
 */
public enum PointerType {
    //外圆内圈
    circle,
    //箭头
    arrow,
    //不显示
    none
}

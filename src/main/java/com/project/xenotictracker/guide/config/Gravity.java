/*
 * Guide placement choices: adaptive positioning by default, or centered.
 */
package com.project.xenotictracker.guide.config;

public enum Gravity {
    //默认自适应
    auto,
    //居中
    center
}

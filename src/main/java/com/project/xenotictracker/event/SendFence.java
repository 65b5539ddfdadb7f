package com.project.xenotictracker.event;

import com.project.xenotictracker.model.Fence;

/**
 * Carries a Fence with an optional isActive value; the one-argument constructor leaves isActive
 * null.
 */
public class SendFence {
    public Fence fence;
    public Integer isActive;

    public SendFence(Fence fence, Integer isActive) {
        this.fence = fence;
        this.isActive = isActive;
    }

    public SendFence(Fence fence) {
        this.fence = fence;
    }
}

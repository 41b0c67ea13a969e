/*
 * Wraps the base video controller for playable reward ads with an interruption flag: while it is
 * set, resume does nothing, and restart clears it before restarting. Auto-play is turned off at
 * construction, so playback starts only when asked.
 */
package com.lorradex.reward;

import android.content.Context;
import android.view.ViewGroup;

import com.lorradex.annotation.ComponentId;
import com.lorradex.model.MaterialMeta;
import com.lorradex.video.BaseVideoController;

@ComponentId(id = {0, 1, 850, 18})
public class RewardPlayableView extends BaseVideoController {
    public boolean interrupted;

    public RewardPlayableView(Context context, ViewGroup parent, MaterialMeta material) {
        super(context, parent, material, null);
        setAutoPlay(false);
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
        super.setFullscreen(isFullscreen);
    }

    public boolean isPlayable() {
        // True only while a player exists and reports that it is playing.
        return getPlayer() != null && getPlayer().isPlaying();
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    @Override
    public void resume() {
        // 只有在未中断的情况下才继续
        if (interrupted) return;
        super.resume();
    }

    @Override
    public void restart() {
        // 重置中断标记
        interrupted = false;
        super.restart();
    }

    @Override
    public int getAdType() {
        return 4;
    }
}

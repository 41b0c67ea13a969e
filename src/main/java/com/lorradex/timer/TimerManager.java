/*
 * Runs per-key timers on the main looper for actions of type "timer". dispatch creates or reuses a
 * TimerState keyed by target and index, reads its config, and either starts it or leaves it
 * pending until setVisibilityState or onReady says so. Loop mode calls the callback every duration
 * ms for a number of loops; tween mode, chosen when from or to is given without duration, steps a
 * value toward to and sends "tick" events. Each state's TimerHandler delivers MSG_TIMER and
 * MSG_TWEEN back into onLoopTick and onTweenTick, while suspend and resume save and replay the
 * remaining delay whenever pause flags change. cancel stores unfinished loop counts in savedLoops
 * so a later dispatch of the same key carries on from there.
 */
package com.lorradex.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.lorradex.action.ActionHandler;
import com.lorradex.action.Cancellable;
import com.lorradex.action.EventSender;
import com.lorradex.action.KeyBuilder;
import com.lorradex.annotation.ComponentId;
import com.lorradex.callback.ActionCallback;
import com.lorradex.util.NumberParser;
import com.lorradex.monitor.EventMonitor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ComponentId(id = {0, 1, 0xc3, 42})
public class TimerManager implements ActionHandler, Cancellable  {
    private static final String TYPE_TIMER = "timer";

    // Values of the "condition" config: 0 starts at dispatch, 1 waits until the view is VISIBLE, 2
    // waits for onReady; any other number behaves like 0.
    private static final int CONDITION_NONE = 0;
    private static final int CONDITION_VISIBLE = 1;
    private static final int CONDITION_AFTER_ALL_CHILDREN_READY = 2;

    // Bit flags. pauseMode selects which automatic reasons (background, invisible) apply, and
    // pauseFlags holds the reasons active right now; MANUAL is set only by pauseTimer and does not
    // depend on pauseMode. A started timer runs only while pauseFlags is 0.
    private static final int PAUSE_FLAG_BACKGROUND = 1;
    private static final int PAUSE_FLAG_INVISIBLE = 2;
    private static final int PAUSE_FLAG_MANUAL = 4;

    // Message.what codes posted to each state's TimerHandler and routed back by handleMessage.
    private static final int MSG_TIMER = 2001;
    private static final int MSG_TWEEN = 2002;

    // Keyed by KeyBuilder.build(target, index); every public method rebuilds the same key to find
    // its state.
    public final Map<String, TimerState> timers = new HashMap<>();
    // Remaining loop counts of cancelled timers, restored when the same timer starts again
    public final Map<String, Integer> savedLoops = new HashMap<>();

    // Used only by setPaused to move work onto the main thread.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final EventSender eventBridge;

    public TimerManager(EventSender eventBridge) {
        this.eventBridge = eventBridge;
    }

    @Override
    public boolean supports(String type) {
        return TYPE_TIMER.equals(type);
    }

    @Override
    public boolean dispatch(String target, String type, int index,
                            Map<String, Object> config, Map<String, Object> params,
                            ActionCallback next) {
        // The key is built the same way in cancel and the set/pause methods, so they all address
        // the timer created here.
        String timerKey = KeyBuilder.build(target, index);
        TimerState state = timers.get(timerKey);
        boolean existed = state != null;
        if (state == null) {
            state = new TimerState();
            state.handler = new TimerHandler(this, timerKey);
            timers.put(timerKey, state);
        }

        // Callback, target, view and monitor are refreshed on every dispatch, even for a running
        // timer, so later ticks use the newest callback; view and monitor are replaced only when
        // new ones are supplied.
        state.callback = next;
        state.target = target;
        View view = getView(params);
        if (view != null) {
            state.viewRef = new WeakReference<>(view);
        }
        EventMonitor eventMonitor = getEventMonitor(params);
        if (eventMonitor != null) {
            state.monitorRef = new WeakReference<>(eventMonitor);
        }

        // A repeat dispatch of a running, unfinished timer changes nothing else: config is not
        // reread and the schedule is kept.
        if (existed && state.started && !state.finished) {
            return true;
        }

        // Must come before restoreRemaining, because readConfig resets remainingLoops from loop
        // and the restore then overwrites it with the saved count.
        readConfig(state, config);

        // A restored count starts the timer at once and skips the condition check below.
        if (restoreRemaining(timerKey, state)) {
            return true;
        }

        // Condition 1 goes pending when the view is missing or not VISIBLE; condition 2 always
        // goes pending until onReady.
        switch (state.condition) {
            case CONDITION_VISIBLE:
                if (view == null || view.getVisibility() != View.VISIBLE) {
                    state.pendingStart = true;
                    return true;
                }
                break;
            case CONDITION_AFTER_ALL_CHILDREN_READY:
                state.pendingStart = true;
                return true;
            case CONDITION_NONE:
            default:
                break;
        }

        begin(timerKey, state);
        return true;
    }

    // Takes the saved count out of savedLoops so it is applied only once and returns true when it
    // handled the start. Example: loop 5 cancelled after 2 ticks saved 3; readConfig sets 5, this
    // sets 3, and begin runs 3 more ticks before completing. A saved 0 marks the timer finished
    // without firing anything.
    private boolean restoreRemaining(String timerKey, TimerState state) {
        Integer remaining = savedLoops.remove(timerKey);
        if (remaining == null) {
            return false;
        }
        state.remainingLoops = remaining;
        if (remaining == 0) {
            state.started = true;
            state.finished = true;
            return true;
        }
        begin(timerKey, state);
        return true;
    }

    // Only started loop timers are saved; tweens and pending timers save nothing, so they start
    // fresh. A finished timer saves 0, so the next dispatch lands it finished instead of running
    // it again.
    private void saveRemaining(String timerKey, TimerState state) {
        if (state == null || !state.started || state.tween) {
            return;
        }
        int saved = state.finished ? 0 : state.remainingLoops;
        savedLoops.put(timerKey, saved);
    }

    // A null config resets every field to its default. Otherwise each value is parsed from its
    // String form, and an unparsable value takes the same default as a missing one.
    private static void readConfig(TimerState state, Map<String, Object> config) {
        if (config == null) {
            state.name = "";
            state.condition = CONDITION_NONE;
            state.pauseMode = 0;
            state.loop = 1;
            state.remainingLoops = 1;
            state.duration = 0;
            state.interval = 100;
            state.tween = false;
            state.sendFrom = false;
            state.disableRepeatStart = false;
            state.from = 0;
            state.to = 0;
            return;
        }

        Object nameValue = config.get("name");
        state.name = nameValue == null ? "" : String.valueOf(nameValue);

        Object conditionValue = config.get("condition");
        state.condition = conditionValue == null ? CONDITION_NONE : NumberParser.parse(String.valueOf(conditionValue), CONDITION_NONE);

        Object pauseModeValue = config.get("pauseMode");
        state.pauseMode = pauseModeValue == null ? 0 : NumberParser.parse(String.valueOf(pauseModeValue), 0);

        Object loopValue = config.get("loop");
        state.loop = loopValue == null ? 1 : NumberParser.parse(String.valueOf(loopValue), 1);
        // loop of 0 or less means unlimited: -1 only counts down further and never satisfies the
        // loop > 0 check in onLoopTick.
        state.remainingLoops = state.loop <= 0 ? -1 : state.loop;

        Object durationValue = config.get("duration");
        boolean hasDuration = durationValue != null;
        // A duration key, even "0", forces loop mode; duration 0 fires once and then finishes.
        state.duration = hasDuration ? NumberParser.parse(String.valueOf(durationValue), 0) : 0;

        Object intervalValue = config.get("interval");
        int interval = intervalValue == null ? 100 : NumberParser.parse(String.valueOf(intervalValue), 100);
        // interval is both the tween step size and the tween delay in ms. Example: from 0 to 250
        // with interval 100 sends 100, 200 and then 250, clamped, 100 ms apart.
        state.interval = interval > 0 ? interval : 100;

        Object fromValue = config.get("from");
        Object toValue = config.get("to");
        state.tween = !hasDuration && (fromValue != null || toValue != null);
        state.from = fromValue == null ? 0 : NumberParser.parse(String.valueOf(fromValue), 0);
        state.to = toValue == null ? 0 : NumberParser.parse(String.valueOf(toValue), 0);

        Object sendFromValue = config.get("sendFrom");
        // These flags are on only when the parsed value is exactly 1.
        state.sendFrom = sendFromValue != null && NumberParser.parse(String.valueOf(sendFromValue), 0) == 1;

        Object repeatValue = config.get("disableRepeatStart");
        state.disableRepeatStart = repeatValue != null && NumberParser.parse(String.valueOf(repeatValue), 0) == 1;
    }

    // Does nothing once started, so only a cleared started flag (restart, or a new state) lets a
    // timer run again. It resets pause bookkeeping, sends "start" before any tick, schedules the
    // first step, and then checks pause conditions silently: a timer that starts hidden is
    // suspended without a "pause" event, and since pausedByState stays false, no "resume" follows.
    private void begin(String timerKey, TimerState state) {
        if (state.started) {
            return;
        }
        state.started = true;
        state.pendingStart = false;
        state.suspended = false;
        state.pausedByState = false;
        state.pauseFlags = 0;
        state.savedDelay = 0;
        state.savedTweenDelay = 0;
        state.finished = false;
        notifyStartOrComplete(state, true);

        if (state.tween) {
            state.tweenValue = state.from;
            if (state.sendFrom) {
                notifyTick(state, state.tweenValue);
            }
            // Equal ends finish at once, calling the callback once and sending "complete".
            if (state.from == state.to) {
                complete(timerKey, state);
            } else {
                scheduleTween(timerKey, state, state.interval);
            }
        } else {
            // The first loop callback comes after a full duration, not immediately.
            scheduleLoop(timerKey, state, state.duration);
        }
        updatePause(timerKey, state, true);
    }

    // Removing any queued MSG_TIMER keeps at most one pending loop tick. loopDueTime is an uptime
    // timestamp so suspend can work out how much of the wait is left; negative delays become 0.
    private static void scheduleLoop(String timerKey, TimerState state, int delay) {
        state.handler.removeMessages(MSG_TIMER);
        int safeDelay = Math.max(0, delay);
        state.loopDueTime = SystemClock.uptimeMillis() + safeDelay;
        Message message = state.handler.obtainMessage(MSG_TIMER, timerKey);
        state.handler.sendMessageDelayed(message, safeDelay);
    }

    // Does nothing for loop-mode states, which is why resume can call it without checking the
    // mode.
    private static void scheduleTween(String timerKey, TimerState state, int delay) {
        if (!state.tween) {
            return;
        }
        state.handler.removeMessages(MSG_TWEEN);
        int safeDelay = Math.max(0, delay);
        state.tweenDueTime = SystemClock.uptimeMillis() + safeDelay;
        Message message = state.handler.obtainMessage(MSG_TWEEN, timerKey);
        state.handler.sendMessageDelayed(message, safeDelay);
    }

    // Returns true only on the switch from running to suspended, which callers use to send "pause"
    // once. Example: loopDueTime is now + 700, so savedDelay is 700. A tweenDueTime of 0, as in
    // loop mode, saves 0.
    private static boolean suspend(TimerState state) {
        if (state.suspended) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        state.savedDelay = (int) Math.max(0, state.loopDueTime - now);
        state.savedTweenDelay = state.tweenDueTime == 0 ? 0 : (int) Math.max(0, state.tweenDueTime - now);
        state.handler.removeMessages(MSG_TIMER);
        state.handler.removeMessages(MSG_TWEEN);
        state.suspended = true;
        return true;
    }

    // Reschedules with the saved remainder instead of a full period: a 1000 ms loop paused 300 ms
    // in fires 700 ms after resume. Loop mode reschedules MSG_TIMER; tween mode gets only
    // MSG_TWEEN through scheduleTween.
    private static boolean resume(String timerKey, TimerState state) {
        if (!state.suspended) {
            return false;
        }
        state.suspended = false;
        if (!state.tween) {
            int delay = state.savedDelay;
            state.savedDelay = 0;
            scheduleLoop(timerKey, state, delay);
        }
        int tweenDelay = state.savedTweenDelay;
        state.savedTweenDelay = 0;
        scheduleTween(timerKey, state, tweenDelay);
        return true;
    }

    // suppressPauseNotify: suspend silently, used right after the timer starts
    private void updatePause(String timerKey, TimerState state, boolean suppressPauseNotify) {
        if (!state.started || state.finished) {
            return;
        }

        View view = state.viewRef == null ? null : state.viewRef.get();
        if ((state.pauseMode & PAUSE_FLAG_INVISIBLE) != 0 && view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                state.pauseFlags |= PAUSE_FLAG_INVISIBLE;
            }
        }
        if ((state.pauseMode & PAUSE_FLAG_BACKGROUND) != 0 && view != null) {
            if (!view.hasWindowFocus()) {
                state.pauseFlags |= PAUSE_FLAG_BACKGROUND;
            }
        }

        if (state.pauseFlags != 0) {
            if (suspend(state) && !suppressPauseNotify) {
                state.pausedByState = true;
                notifyState(state, "pause");
            }
        } else {
            // "resume" is sent only when the suspension had been announced with "pause".
            if (resume(timerKey, state) && state.pausedByState) {
                state.pausedByState = false;
                notifyState(state, "resume");
            }
        }
    }


    // Start handling comes first: a pending condition-1 timer begins, and a finished one restarts
    // unless disableRepeatStart is set. After that, visibility updates the invisible pause flag
    // for started timers whose pauseMode includes it.
    public void setVisibilityState(String target, int index, int visibility) {
        String timerKey = KeyBuilder.build(target, index);
        TimerState state = timers.get(timerKey);

        if (state == null) return;

        if (state.condition == CONDITION_VISIBLE && visibility == View.VISIBLE) {
            if (state.pendingStart) {
                begin(timerKey, state);
            } else if (state.finished && !state.disableRepeatStart) {
                restart(timerKey, state);
            }
        }

        if (state.started && (state.pauseMode & PAUSE_FLAG_INVISIBLE) != 0) {
            if (visibility == View.VISIBLE) {
                state.pauseFlags &= ~PAUSE_FLAG_INVISIBLE;
            } else {
                state.pauseFlags |= PAUSE_FLAG_INVISIBLE;
            }
            updatePause(timerKey, state, false);
        }
    }

    // Clears or sets the background flag from focus, and only for started timers whose pauseMode
    // includes it.
    public void setWindowFocus(String target, int index, boolean hasFocus) {
        String timerKey = KeyBuilder.build(target, index);
        TimerState state = timers.get(timerKey);

        if (state == null) return;

        if (state.started && (state.pauseMode & PAUSE_FLAG_BACKGROUND) != 0) {
            if (hasFocus) {
                state.pauseFlags &= ~PAUSE_FLAG_BACKGROUND;
            } else {
                state.pauseFlags |= PAUSE_FLAG_BACKGROUND;
            }
            updatePause(timerKey, state, false);
        }
    }

    // Runs applyPaused on the main thread, posting to it when called from elsewhere, so the timers
    // map is touched on the same thread as the main-looper TimerHandler messages.
    public void setPaused(final boolean paused) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyPaused(paused);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyPaused(paused);
                }
            });
        }
    }

    // Affects only running timers with the background bit in pauseMode. Unpausing clears just the
    // background flag and resumes only when no other flag, such as manual, is still set; pausing
    // sends "pause" only if no pause has been announced yet.
    private void applyPaused(boolean paused) {
        for (Map.Entry<String, TimerState> entry : timers.entrySet()) {
            String timerKey = entry.getKey();
            TimerState state = entry.getValue();
            if (state == null || !state.started || state.finished) {
                continue;
            }
            if ((state.pauseMode & PAUSE_FLAG_BACKGROUND) == 0) {
                continue;
            }
            if (!paused) {
                state.pauseFlags &= ~PAUSE_FLAG_BACKGROUND;
                if (state.pauseFlags == 0 && resume(timerKey, state) && state.pausedByState) {
                    state.pausedByState = false;
                    notifyState(state, "resume");
                }
            } else {
                state.pauseFlags |= PAUSE_FLAG_BACKGROUND;
                if (suspend(state) && !state.pausedByState) {
                    state.pausedByState = true;
                    notifyState(state, "pause");
                }
            }
        }
    }

    // Starts a pending condition-2 timer, or restarts a finished one unless disableRepeatStart is
    // set; other conditions ignore this call.
    public void onReady(String target, int index) {
        String timerKey = KeyBuilder.build(target, index);
        TimerState state = timers.get(timerKey);

        if (state == null) return;

        if (state.condition == CONDITION_AFTER_ALL_CHILDREN_READY && state.pendingStart) {
            begin(timerKey, state);
        } else if (state.condition == CONDITION_AFTER_ALL_CHILDREN_READY && state.finished && !state.disableRepeatStart) {
            restart(timerKey, state);
        }
    }

    // Clears queued messages and due times and resets remainingLoops from the stored loop, without
    // rereading config; clearing started is what lets begin run again.
    private void restart(String timerKey, TimerState state) {
        state.handler.removeMessages(MSG_TIMER);
        state.handler.removeMessages(MSG_TWEEN);
        state.loopDueTime = 0;
        state.tweenDueTime = 0;
        state.remainingLoops = state.loop <= 0 ? -1 : state.loop;
        state.started = false;
        state.finished = false;
        begin(timerKey, state);
    }

    // Works whatever pauseMode is. resumeTimer clears only the manual flag, so a timer that is
    // also hidden or unfocused stays suspended.
    public void pauseTimer(String target, int index) {
        String timerKey = KeyBuilder.build(target, index);
        TimerState state = timers.get(timerKey);

        if (state == null || !state.started || state.finished) return;

        state.pauseFlags |= PAUSE_FLAG_MANUAL;
        if (suspend(state) && !state.pausedByState) {
            state.pausedByState = true;
            notifyState(state, "pause");
        }
    }

    // Resumes only when the manual flag was the last active reason, and sends "resume" only after
    // a "pause" was announced.
    public void resumeTimer(String target, int index) {
        String timerKey = KeyBuilder.build(target, index);
        TimerState state = timers.get(timerKey);

        if (state == null || !state.started || state.finished) return;

        state.pauseFlags &= ~PAUSE_FLAG_MANUAL;
        if (state.pauseFlags == 0 && resume(timerKey, state) && state.pausedByState) {
            state.pausedByState = false;
            notifyState(state, "resume");
        }
    }

    // Stops the timer without calling the callback or sending "complete". The state stays in
    // timers, so setVisibilityState or onReady can restart it later.
    public void finishTimer(String target, int index) {
        String timerKey = KeyBuilder.build(target, index);
        TimerState state = timers.get(timerKey);
        if (state == null || state.finished) {
            return;
        }

        state.handler.removeMessages(MSG_TIMER);
        state.handler.removeMessages(MSG_TWEEN);
        state.loopDueTime = 0;
        state.tweenDueTime = 0;
        state.pendingStart = false;
        state.suspended = false;
        state.finished = true;
    }

    // An unknown key gives "".
    public String getName(String target, int index) {
        TimerState state = timers.get(KeyBuilder.build(target, index));
        return state == null ? "" : state.name;
    }

    // The callback runs before the count drops. Example: loop 3, duration 500 calls back at 500,
    // 1000 and 1500 ms, with remainingLoops going 2, 1, 0, and then sends "complete".
    private void onLoopTick(String timerKey) {
        TimerState state = timers.get(timerKey);

        if (state == null) return;

        // A finished state drops any leftover messages and fires nothing.
        if (state.finished) {
            state.handler.removeMessages(MSG_TIMER);
            state.handler.removeMessages(MSG_TWEEN);
            return;
        }

        if (state.callback != null) {
            state.callback.call();
        }

        state.remainingLoops--;
        // Finishes when a bounded count runs out or when duration is 0, so a 0 duration fires once
        // even when loop is unlimited.
        if ((state.loop > 0 && state.remainingLoops <= 0) || state.duration == 0) {
            state.handler.removeMessages(MSG_TIMER);
            state.handler.removeMessages(MSG_TWEEN);
            state.loopDueTime = 0;
            state.tweenDueTime = 0;
            if (!state.finished) {
                state.finished = true;
                notifyStartOrComplete(state, false);
            }
            return;
        }

        scheduleLoop(timerKey, state, state.duration);
    }

    // Ticks that arrive while not started, suspended, finished or in loop mode are ignored.
    private void onTweenTick(String timerKey) {
        TimerState state = timers.get(timerKey);

        if (state == null) return;

        if (!state.started || state.suspended || state.finished || !state.tween) return;

        stepTween(timerKey, state);
    }

    // The direction comes from comparing from with to, and the last step is clamped to to, so it
    // may be shorter. Example: from 500 to 120, interval 200 sends 300 and then 120, then
    // completes.
    private void stepTween(String timerKey, TimerState state) {
        int step = state.interval;
        int next = state.from <= state.to
                ? Math.min(state.to, state.tweenValue + step)
                : Math.max(state.to, state.tweenValue - step);
        state.tweenValue = next;
        notifyTick(state, next);
        if (next == state.to) {
            complete(timerKey, state);
        } else {
            scheduleTween(timerKey, state, state.interval);
        }
    }

    // In tween mode the callback runs only here, once at the end; loop mode calls it on every tick
    // in onLoopTick. The finished guard keeps both the callback and "complete" from repeating.
    private void complete(String timerKey, TimerState state) {
        state.handler.removeMessages(MSG_TIMER);
        state.handler.removeMessages(MSG_TWEEN);
        state.loopDueTime = 0;
        state.tweenDueTime = 0;

        if (!state.finished) {
            if (state.callback != null) {
                state.callback.call();
            }
            state.finished = true;
            notifyStartOrComplete(state, false);
        }
    }

    // Sends a "tick" event carrying the timer name and the current value to the target. Any
    // failure in the bridge is caught and dropped, so ticking goes on.
    private void notifyTick(TimerState state, int value) {
        if (state == null || eventBridge == null) return;

        Map<String, Object> eventData = new HashMap<>();
        eventData.put("name", state.name);
        eventData.put("value", value);

        try {
            eventBridge.send(state.target, "tick", eventData);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    // Anything under "view" that is not a View counts as no view.
    private static View getView(Map<String, Object> params) {
        if (params == null) return null;
        Object value = params.get("view");
        return value instanceof View ? (View) value : null;
    }

    private static EventMonitor getEventMonitor(Map<String, Object> params) {
        if (params == null) return null;
        Object value = params.get("eventMonitor");
        return value instanceof EventMonitor ? (EventMonitor) value : null;
    }

    // Sends a "timerState" event with "start" or "complete", then tells the event monitor, if it
    // is still reachable, through onStart or onComplete with the timer name.
    private void notifyStartOrComplete(TimerState state, boolean started) {
        notifyState(state, started ? "start" : "complete");

        if (state == null || state.monitorRef == null) {
            return;
        }

        EventMonitor monitor = state.monitorRef.get();
        if (monitor == null) {
            return;
        }

        try {
            if (started) {
                monitor.onStart(state.name);
            } else {
                monitor.onComplete(state.name);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    // The event payload is the timer name plus one of start, pause, resume or complete under
    // "state".
    private void notifyState(TimerState state, String eventState) {
        if (state == null || eventBridge == null) return;

        Map<String, Object> eventData = new HashMap<>();
        eventData.put("name", state.name);
        eventData.put("state", eventState);

        try {
            eventBridge.send(state.target, "timerState", eventData);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    // Removes the state, stores its remaining loops for the next dispatch of the same key, and
    // drops its queued messages and references.
    @Override
    public void cancel(String target, int index) {
        String timerKey = KeyBuilder.build(target, index);
        TimerState state = timers.remove(timerKey);
        saveRemaining(timerKey, state);
        release(state);
    }

    @Override
    public void cancelByPrefix(String prefix) {
        String normalizedPrefix = KeyBuilder.build(prefix);
        Iterator<Map.Entry<String, TimerState>> iterator = timers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TimerState> entry = iterator.next();
            if (entry.getKey() != null && entry.getKey().startsWith(normalizedPrefix)) {
                release(entry.getValue());
                iterator.remove();
            }
        }

        Iterator<Map.Entry<String, Integer>> savedIterator = savedLoops.entrySet().iterator();
        while (savedIterator.hasNext()) {
            Map.Entry<String, Integer> entry = savedIterator.next();
            if (entry.getKey() != null && entry.getKey().startsWith(normalizedPrefix)) {
                savedIterator.remove();
            }
        }
    }

    // Takes the state out of service by dropping all its queued messages and references; removing
    // it from timers is up to the caller.
    private static void release(TimerState state) {
        if (state == null) return;

        if (state.handler != null) {
            state.handler.removeCallbacksAndMessages(null);
        }
        state.callback = null;
        state.viewRef = null;
        state.monitorRef = null;
    }

    // One handler per state, bound to the main looper. Holding the manager weakly means messages
    // arriving after it is gone are ignored; the key comes from msg.obj, with the handler's own
    // key as fallback.
    @ComponentId(id = {0, 1, 0xc3, 619})
    private static final class TimerHandler extends Handler {
        public final WeakReference<TimerManager> managerRef;
        public final String timerKey;

        public TimerHandler(TimerManager manager, String timerKey) {
            super(Looper.getMainLooper());
            this.managerRef = new WeakReference<>(manager);
            this.timerKey = timerKey;
        }

        @Override
        public void handleMessage(Message msg) {
            TimerManager manager = managerRef.get();
            if (manager == null) return;

            String key = msg.obj instanceof String ? (String) msg.obj : timerKey;
            switch (msg.what) {
                case MSG_TIMER:
                    manager.onLoopTick(key);
                    break;
                case MSG_TWEEN:
                    manager.onTweenTick(key);
                    break;
                default:
                    break;
            }
        }
    }

    // Mutable per-key timer data. started, finished and pendingStart track the lifecycle, and the
    // due times are uptime ms, with 0 meaning nothing is scheduled.
    @ComponentId(id = {0, 1, 0xc3, 196})
    private static class TimerState {
        public String name = "";
        public int duration = 0;
        public int loop = 1;
        public int condition = CONDITION_NONE;
        public int pauseMode = 0;

        public boolean pendingStart;
        public boolean tween;
        public boolean sendFrom;
        public boolean started;
        public boolean finished;
        public boolean suspended;
        public boolean pausedByState;
        public boolean disableRepeatStart;

        public String target;
        public TimerHandler handler;
        public ActionCallback callback;
        public WeakReference<View> viewRef;
        public WeakReference<EventMonitor> monitorRef;

        public int pauseFlags = 0;
        public int interval = 100;
        public int from = 0;
        public int to = 0;
        // -1 marks an unlimited loop count.
        public int remainingLoops = 0;
        public int tweenValue;
        public long loopDueTime;
        public long tweenDueTime;
        public int savedDelay;
        public int savedTweenDelay;
    }
}

/*
 * Drives one reward video ad inside a video activity: the constructor builds the click,
 * creative-click and interaction handlers, bindView wires them to the express view and download
 * adapter, and the playback listener relays video events back to the activity. The constructor
 * must run before bindView, since bindView uses the listeners and interaction manager it creates.
 * Callbacks from createLoadCallback hide the icon container while progress arrives and show it
 * again when the video ends or fails. Show and metadata reports go out at most once per instance,
 * and destroy releases the download adapter and express view.
 */
package com.lorradex.reward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorradex.activity.TTBaseVideoActivity;
import com.lorradex.annotation.ComponentId;
import com.lorradex.click.ClickFilter;
import com.lorradex.core.CoreHelper;
import com.lorradex.download.AppDownloadListener;
import com.lorradex.download.ITTInnerDownloadAdapter;
import com.lorradex.downloadstatus.DownloadStatusNotifier;
import com.lorradex.event.EventParams;
import com.lorradex.express.ExpressClickListener;
import com.lorradex.express.ExpressCreativeListener;
import com.lorradex.express.ExpressInteractionListener;
import com.lorradex.express.ExpressParamsHelper;
import com.lorradex.express.NativeExpressView;
import com.lorradex.extension.ActivityExtension;
import com.lorradex.extension.ExtrasExtension;
import com.lorradex.helper.AdSlotFactory;
import com.lorradex.helper.SlotHelper;
import com.lorradex.image.ImageLoader;
import com.lorradex.interaction.InteractionManager;
import com.lorradex.model.ClickInfo;
import com.lorradex.model.MaterialMeta;
import com.lorradex.model.MaterialUtils;
import com.lorradex.model.RewardUtils;
import com.lorradex.monitor.ShowMonitor;
import com.lorradex.playback.VideoController;
import com.lorradex.plugin.DownloadExtension;
import com.lorradex.report.EventReporter;
import com.lorradex.slot.AdSlot;
import com.lorradex.tracker.ShowTracker;
import com.lorradex.transport.NetCall;
import com.lorradex.transport.NetResponse;
import com.lorradex.ui.ViewUtils;
import com.lorradex.upload.EventUploader;
import com.lorradex.view.FullRewardExpressView;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@ComponentId(id = {0, 1, 850, 46})
public class RewardAdController {
    public final TTBaseVideoActivity activity;
    public final MaterialMeta material;
    public final String codeId;
    public final boolean autoShow;
    public final AtomicBoolean reportSent = new AtomicBoolean(false); // 防止重复上报
    public ExpressClickListener clickListener; // 点击监听器
    public ExpressCreativeListener creativeListener; // 创意点击监听器
    public InteractionManager interactionView; // 互动视图管理器
    public ITTInnerDownloadAdapter downloadAdapter = null; // 下载适配器
    public FullRewardExpressView rewardView; // 激励视频视图
    public boolean clicked = false; // 点击标记
    public long showTime; // 展示时间戳
    public boolean visible; // 可见状态
    public ViewGroup container; // 容器视图
    public int lastCount; // 上次奖励计数
    public boolean useDelta; // 是否使用增量计算
    public boolean reported; // 元数据上报标记

    /**
     * 构造实例，初始化监听器
     */
    public RewardAdController(TTBaseVideoActivity activity, MaterialMeta material, String codeId, boolean autoShow, boolean reported) {
        this.activity = activity;
        this.material = material;
        this.codeId = codeId;
        this.autoShow = autoShow;
        this.reported = reported;

        // 初始化点击监听器
        (clickListener = new ExpressClickListener(activity, material, codeId, SlotHelper.getSourceType(codeId)) {
            @Override
            public void onClick(View view, ClickInfo cause) {
                super.onClick(view, cause);
                activity.handleClick(2);
            }
        }).getExtension(ExtrasExtension.class).setExtras(activity.getEventExtras(material));

        // 初始化创意点击监听器
        (creativeListener = new ExpressCreativeListener(activity, material, codeId, SlotHelper.getSourceType(codeId)) {
            @Override
            public void onClick(View view, ClickInfo cause) {
                super.onClick(view, cause);
                // The base handling always runs, but the activity hears of a creative click only
                // when a ClickFilter service exists and accepts the view.
                ClickFilter filter = CoreHelper.getService(ClickFilter.class);
                if (filter == null || !filter.shouldHandle(view)) {
                    return;
                }
                activity.handleClick(2);
            }
        }).getExtension(ExtrasExtension.class).setExtras(activity.getEventExtras(material));

        // 初始化互动视图
        interactionView = new InteractionManager(activity, material, codeId, 7);
        activity.attachExtension(interactionView.getExtension(ActivityExtension.class));
        interactionView.getExtension(ExtrasExtension.class).setExtras(activity.getEventExtras(material));

        // 初始化下载适配器
        if (material.getInteractionType() == 4) {
            downloadAdapter = CoreHelper.createDownloadAdapter(activity, material, codeId);
            // The ad key is read once here, so every status notification from this adapter uses
            // the key the material had at construction.
            final String bindKey = getMaterial().getAdKey();
            downloadAdapter.addAppDownloadListener(new AppDownloadListener() {
                @Override
                public void onIdle() {
                    DownloadStatusNotifier.notifyIdle(bindKey);
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    DownloadStatusNotifier.notifyActive(bindKey, totalBytes, currBytes);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    DownloadStatusNotifier.notifyPaused(bindKey, totalBytes, currBytes);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    DownloadStatusNotifier.notifyFailed(bindKey, totalBytes, currBytes);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    DownloadStatusNotifier.notifyFinished(bindKey);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    DownloadStatusNotifier.notifyInstalled(bindKey);
                }
            });
        }
    }

    public MaterialMeta getMaterial() {
        return material;
    }

    public String getCodeId() {
        return codeId;
    }

    public InteractionManager getInteractionView() {
        return interactionView;
    }

    /** 计算奖励增量 */
    public int getRewardDelta() {
        // Without reward counting, every call grants 1.
        int delta = 1;
        if (RewardUtils.isRewardCountEnabled(material)) {
            if (useDelta) {
                // After playback starts, the delta is the jump since the last call: a reward count
                // of 3 with lastCount 1 returns 2 and sets lastCount to 3.
                delta = RewardUtils.getRewardCount(material) - lastCount;
                lastCount = RewardUtils.getRewardCount(material);
            } else {
                // Before playback starts, each call steps lastCount by one and returns 1 until it
                // reaches the reward count; with count 2 the calls return 1, 1, then 0.
                if (lastCount < RewardUtils.getRewardCount(material)) {
                    lastCount++;
                } else {
                    delta = 0;
                }
            }
        }
        return delta;
    }

    /** 绑定原生视图与下载适配器 */
    public void bindView(ViewGroup root, ViewGroup container, FullRewardExpressView view) {
        // Stored before the null checks so hideAndFinish and the progress callback can still
        // toggle it when binding is skipped.
        this.container = container;
        if (root == null || view == null || getMaterial() == null) {
            return;
        }
        if (downloadAdapter != null) {
            downloadAdapter.onResume();
            // The adapter is given the hosting activity only when the view's context is an
            // Activity.
            if (view.getContext() != null && view.getContext() instanceof Activity) {
                downloadAdapter.setActivity((Activity) view.getContext(), false);
            }
        }
        // 绑定点击监听
        clickListener.bindView(view);
        clickListener.getExtension(DownloadExtension.class).setDownloadAdapter(downloadAdapter);
        view.setClickListener(clickListener);
        // 绑定创意点击监听
        creativeListener.bindView(view);
        creativeListener.getExtension(DownloadExtension.class).setDownloadAdapter(downloadAdapter);
        view.setClickCreativeListener(creativeListener);
        // 绑定互动视图
        interactionView.bindView(root);
        interactionView.getExtension(DownloadExtension.class).setDownloadAdapter(downloadAdapter);

        ImageView icon = new ImageView(activity);
        // Only the first image is shown, as a new icon added to the container on each call; a
        // material without images (a video-only ad) leaves the icon empty.
        if (!material.getImageList().isEmpty()) ImageLoader.load(material.getImageList().get(0)).into(icon);
        this.container.addView(icon);
    }

    /** 创建视频播放回调 */
    public VideoController.PlayListener createLoadCallback() {
        return new VideoController.PlayListener() {
            @Override
            public void onVideoStart() {
                // Switches getRewardDelta from stepwise to delta counting for the rest of this
                // instance's life.
                RewardAdController.this.useDelta = true;
            }

            @Override
            public void onVideoError(int code, String message) {
                hideAndFinish();
            }

            @Override
            public void onVideoComplete() {
                hideAndFinish();
            }

            @Override
            public void onVideoProgress(long time, long duration) {
                // Runs on every progress tick, keeping the container hidden and recording the
                // latest playback time that getShowTime returns.
                ViewUtils.setVisibility(RewardAdController.this.container, View.GONE);
                RewardAdController.this.showTime = time;
            }

            @Override
            public void onVideoPause() {
                // no-op
            }
        };
    }

    /** 设置可见性 */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** 查询可见性 */
    public boolean isVisible() {
        return visible;
    }

    /** 显示容器并通知活动播放结束 */
    public void hideAndFinish() {
        // Both video end and video error land here: the container reappears, then the activity is
        // told that playback ended.
        ViewUtils.setVisibility(container, View.VISIBLE);
        activity.onPlaybackEnd();
    }

    /** 释放资源 */
    public void destroy() {
        if (downloadAdapter != null) {
            downloadAdapter.onDestroy();
        }
        if (rewardView != null) {
            rewardView.release();
        }
        // A null material reports show id 0.
        ShowTracker.onDestroy(material != null ? material.getShowId() : 0);
    }

    /** 上报展示事件，保证一次 */
    public void recordShow(NativeExpressView expressView) {
        // getAndSet lets only the first caller through even when calls race; later calls do
        // nothing.
        if (!reportSent.getAndSet(true)) {
            Map<String, Object> idMap = activity.getEventExtras(material);
            ExpressParamsHelper.fillShowParams(idMap, material, expressView);
            EventReporter.reportShow(material, codeId, idMap, activity.getReportSource());
            ShowMonitor.getInstance().onAdShow();
            ShowTracker.onShow(material != null ? material.getShowId() : 0);
        }
    }

    /** 如需自动展示互动视图则触发 */
    public void showInteraction() {
        if (autoShow) {
            activity.showInteraction(material, interactionView);
        }
    }

    /** 构建通用参数 */
    public EventParams buildExtras() {
        // The percent is fixed at 100, and the extra value stored last, the material's own, is the
        // one kept.
        EventParams extras = MaterialUtils.createEventParams(1, material);
        extras.setAdKey(material.getAdKey());
        extras.setPercent(100);
        extras.setExtraValue(100);
        extras.setExtraValue(material.getExtraValue());
        extras.setVisible(visible);
        return extras;
    }

    /** 获取展示时间戳 */
    public long getShowTime() {
        return showTime;
    }

    public void setSoundEnabled(boolean enabled) {
        material.setSoundEnabled(enabled);
    }

    /** 上报物料元数据，仅一次 */
    public void reportMaterialMeta() {
        // A controller built with reported true never uploads; otherwise only the first call can,
        // and the flag is set even when there is no meta info and nothing is sent.
        if (reported) return;
        reported = true;
        // Slot type 0 is sent when the factory returns no slot.
        AdSlot slot = AdSlotFactory.create(7, material == null ? null : material.getSlotKey());
        if (MaterialUtils.getMetaInfo(material) != null) {
            EventParams extras = MaterialUtils.createEventParams(1, material);
            extras.put("material_meta", material);
            extras.put("ad_slot", slot != null ? slot.getSlotType() : 0);
            EventUploader.upload(extras, new NetCall.Callback() {
                @Override
                public void onResponse(NetResponse response, int code) {
                    // The response is released and closed on both success and error; progress
                    // callbacks are ignored.
                    response.release();
                    response.close();
                }

                @Override
                public void onError(NetResponse response, int code, String message) {
                    response.release();
                    response.close();
                }

                @Override
                public void onProgress(NetResponse response, int code) {
                }
            });
        }
    }

    /** 创建激励视频表达视图 */
    public void createExpressView(float width, float height) {
        // Each call builds and renders a new view and replaces rewardView; getExpressView reuses
        // an existing one instead.
        AdSlot slot = AdSlotFactory.create(7, String.valueOf(SlotHelper.getSlotId(getMaterial())), width, height, getMaterial());
        rewardView = new FullRewardExpressView(activity, getMaterial(), slot, getCodeId(), false, null);
        rewardView.getAdShowTime().setStarted(true);
        rewardView.setExpressInteractionListener(new ExpressInteractionListener() {
            @Override
            public void onInteraction(View view, float dx, float dy) {
                // Any interaction on the rendered view sets clicked, and nothing in this class
                // resets it.
                clicked = true;
            }
        });
        rewardView.render();
    }

    /** 获取表达视图，未创建时自动创建 */
    public FullRewardExpressView getExpressView(float width, float height) {
        // Width and height matter only on the first call; later calls return the stored view
        // whatever size is asked for.
        if (rewardView == null) {
            createExpressView(width, height);
        }
        return rewardView;
    }
}

/*
 * Forwards every reward-manager call to one invoker function, in the same way as the full-screen
 * proxy. Each method stores a per-method code, 270001 through 270007, in a SparseArray under key
 * -99999987 and hands the array to the invoker. It then adapts the answer: lists are null-guarded
 * and each element is wrapped via MediationInfoFactory.create, while single answers are wrapped
 * directly.
 */
package com.lorradex.mediation;

import android.util.SparseArray;

import com.lorradex.annotation.ComponentId;
import com.lorradex.info.MediationInfoFactory;
import com.lorradex.function.DefaultFunctions;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdLoadInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * 代理 {@link MediationRewardManager}
 * @see MediationRewardManager
 */
@ComponentId(id = {0,1,1396,44})
public class RewardManagerProxy implements MediationRewardManager {

    // Fixed at construction and never null, since a null argument is replaced by
    // DefaultFunctions.defaultFunction.
    private final Function<SparseArray<Object>,Object> invoker;

    public RewardManagerProxy(Function<SparseArray<Object>, Object> invoker) {
        this.invoker = invoker == null ? DefaultFunctions.defaultFunction : invoker;
    }

    @Override
    public boolean isReady() {
        var args = new SparseArray<>(1);
        args.put(-99999987,270001);
        // This method sends the primitive boolean.class rather than the Boolean wrapper class.
        args.put(-99999985,boolean.class);
        return (boolean)invoker.apply(args);
    }

    @Override
    public List<MediationAdLoadInfo> getAdLoadInfo() {
        var args = new SparseArray<>(1);
        args.put(-99999987,270002);
        args.put(-99999985,List.class);
        List<Object> result = (List<Object>)invoker.apply(args);
        // A null answer yields an empty list, so callers never receive null from this method.
        result = result == null ? new ArrayList<>(0) : result;
        List<MediationAdLoadInfo> toResult = new ArrayList<>();
        for(var obj : result){
            toResult.add(new AdLoadInfoImpl(MediationInfoFactory.create(obj)));
        }
        return toResult;

    }

    @Override
    public List<MediationAdEcpmInfo> getMultiBiddingEcpm() {
        var args = new SparseArray<>(1);
        args.put(-99999987,270003);
        args.put(-99999985,List.class);
        List<Object> result = (List<Object>)invoker.apply(args);
        result = result == null ? new ArrayList<>(0) : result;
        List<MediationAdEcpmInfo> toResult = new ArrayList<>();
        for(var obj : result){
            toResult.add(new AdEcpmInfoImpl(MediationInfoFactory.create(obj)));
        }
        return toResult;
    }

    @Override
    public MediationAdEcpmInfo getBestEcpm() {
        var args = new SparseArray<>(1);
        // SparseArray orders entries by key, so putting the Class before the code leaves the
        // array's contents the same as in the other methods.
        args.put(-99999985,Object.class);
        args.put(-99999987,270004);
        Object result = invoker.apply(args);
        return new AdEcpmInfoImpl(MediationInfoFactory.create(result));
    }

    @Override
    public List<MediationAdEcpmInfo> getCacheList() {
        var args = new SparseArray<>(1);
        args.put(-99999987,270005);
        List<Object> result = (List<Object>)invoker.apply(args);
        args.put(-99999985,List.class);

        result = result == null ? new ArrayList<>(0) : result;
        List<MediationAdEcpmInfo> toResult = new ArrayList<>();
        for(var obj : result){
            toResult.add(new AdEcpmInfoImpl(MediationInfoFactory.create(obj)));
        }
        return toResult;
    }

    @Override
    public MediationAdEcpmInfo getShowEcpm() {
        var args = new SparseArray<>(1);
        args.put(-99999987,270006);
        args.put(-99999985,Object.class);
        Object result = invoker.apply(args);
        // Each call builds a new AdEcpmInfoImpl; nothing is cached between calls.
        return new AdEcpmInfoImpl(MediationInfoFactory.create(result));
    }

    @Override
    public void destroy() {
        var args = new SparseArray<>(1);
        args.put(-99999987,270007);
        args.put(-99999985,Void.class);
        // The proxy holds nothing of its own to release, so destroy only forwards code 270007.
        invoker.apply(args);
    }
}

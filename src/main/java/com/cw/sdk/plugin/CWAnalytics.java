/*
 * Forwards game analytics events (levels, tasks, top-ups, item purchases and use, rewards, login,
 * sharing, tutorial, cart and others) from one process-wide instance to an IAnalytics plugin.
 * getInstance creates that instance lazily. init is the only place that sets the plugin, so init
 * must run before any event is delivered. Until then, and if init never runs, every event method
 * returns without doing anything and isSupport reports false. Each method hands its arguments
 * through unchanged, with no checking or conversion of its own.
 */
package com.cw.sdk.plugin;

import com.cw.sdk.AppsFlyerAnalytics;
import com.cw.sdk.IAnalytics;

import java.util.HashMap;

/**
 * 统计接口
 */
public class CWAnalytics {

    /**
     * Created on the first getInstance call and kept from then on; the private constructor leaves
     * getInstance as the only way to obtain it.
     */
    private static CWAnalytics instance;
    /**
     * Stays null until init runs, and every method below checks it first, so events sent before
     * init are dropped rather than queued.
     */
    private IAnalytics analyticsPlugin;

    private CWAnalytics() {
    }

    public static CWAnalytics getInstance() {
        if (instance == null) {
            instance = new CWAnalytics();
        }
        return instance;
    }

    public void init() {
        // Each call builds a fresh plugin and replaces any earlier one, so calling init twice
        // discards the first plugin object.
        analyticsPlugin = new AppsFlyerAnalytics();
    }

    /**
     * Lets callers ask whether the current plugin handles a named method; before init the answer
     * is false instead of an exception.
     */
    public boolean isSupport(String methodName) {
        if (analyticsPlugin == null) {
            return false;
        }
        return analyticsPlugin.isSupportMethod(methodName);
    }

    /**
     * 关卡开始
     * @param level
     */
    public void startLevel(String level) {
        // The same guard opens every event method here: without a plugin the call is a silent
        // no-op.
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.startLevel(level);
    }

    /**
     * 关卡失败
     * @param level
     */
    public void failLevel(String level) {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.failLevel(level);
    }

    /**
     * 关卡完成
     * @param level
     */
    public void finishLevel(String level) {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.finishLevel(level);
    }

    /**
     * 任务开始
     * @param task
     * @param type
     */
    public void startTask(String task, String type) {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.startTask(task, type);
    }

    /**
     * 任务失败
     * @param task
     */
    public void failTask(String task) {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.failTask(task);
    }

    /**
     * 任务完成
     * @param task
     */
    public void finishTask(String task) {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.finishTask(task);
    }

    /**
     * 充值结算
     * @param money
     * @param diamond
     */
    public void pay(double money, int diamond) {
        // money and diamond are forwarded as given; no rounding or range check happens here, so a
        // zero or negative amount reaches the plugin unchanged.
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.pay(money, diamond);
    }

    /**
     * 购买统计
     * @param item
     * @param itemCount
     * @param cost
     */
    public void buy(String item, int itemCount, double cost) {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.buy(item, itemCount, cost);
    }

    /**
     * 使用统计
     * @param item
     * @param itemcount
     * @param use_gold
     */
    public void use(String item, int itemcount, double use_gold) {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.use(item, itemcount, use_gold);
    }

    /**
     * 奖励统计
     * @param item
     * @param itemcount
     * @param ex_gold
     * @param ex_method
     */
    public void bonus(String item, int itemcount, double ex_gold, int ex_method) {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.bonus(item, itemcount, ex_gold, ex_method);
    }

    /**
     * 登录统计
     * @param account
     * @param serverCode
     */
    public void login(String account, String serverCode) {
        if (analyticsPlugin == null) {
            return;
        }
        // account and serverCode reach the plugin even when null or empty; this class does not
        // validate them.
        analyticsPlugin.login(account, serverCode);
    }

    /**
     * 登出统计
     */
    public void logout() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.logout();
    }

    /**
     * 等级统计
     * @param level
     */
    public void levelup(int level) {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.levelup(level);
    }

    /**
     * 新手引导完成
     */
    public void completeTutorial() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.completeTutorial();
    }

    /**
     * 分享统计
     */
    public void share() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.share();
    }

    /**
     * 通用统计
     * @param map
     */
    public void common(HashMap<String, String> map) {
        if (analyticsPlugin == null) {
            return;
        }
        // The map reference itself is passed, not a copy made here, so later changes the caller
        // makes to it are visible to the plugin if the plugin keeps the reference; a null map is
        // passed on as well.
        analyticsPlugin.common(map);
    }

    /**
     * 产品曝光
     */
    public void showProduct() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.showProduct();
    }

    /**
     * 启动游戏
     */
    public void startApp() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.startApp();
    }

    /**
     * 注册
     */
    public void register() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.register();
    }

    /**
     * 成绩统计
     */
    public void archivement() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.archivement();
    }

    /**
     * 消费钻石
     */
    public void costDiamond() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.costDiamond();
    }

    /**
     * 展示评级
     */
    public void gameEvaluate() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.gameEvaluate();
    }

    /**
     * 支付方式
     */
    public void addPaymentInfo() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.addPaymentInfo();
    }

    /**
     * 加入购物车
     */
    public void addToCart() {
        if (analyticsPlugin == null) {
            return;
        }
        analyticsPlugin.addToCart();
    }
}

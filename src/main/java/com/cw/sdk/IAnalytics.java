/*
 * Analytics plugin contract with one method per game event, from app start, login and registration
 * through payments, item use, tasks, levels and the tutorial; common carries arbitrary key-value
 * pairs.
 */
package com.cw.sdk;

import java.util.HashMap;

public interface IAnalytics extends IPlugin {
	/**
	 * Type code 5 sets this plugin kind apart from others, such as IUser's 1.
	 */
	int PLUGIN_TYPE = 5;

	// SDK 启动
	void startApp();

	// 用户登陆
	void login(String userId, String logintype);

	// 用户登出
	void logout();

	// 用户注册
	void register();

	// 等级改变
	void levelup(int newLevel);

	void pay(double priceInDollar, int pid);

	void use(String item, int pid, double amount);

	void bonus(String item, int pid, double amount, int bonusType);

	// 充值成功的额外回调
	void buy(String itemId, int itemNum, double priceInDollar);

	void costDiamond();

	// 分享
	void share();

	void gameEvaluate();

	void showProduct();
	// 添加到购物车
	void addToCart();

	void addPaymentInfo();

	void startTask(String task, String characterId);

	void finishTask(String task);

	void failTask(String task);

	void archivement();

	void startLevel(String levelId);

	void finishLevel(String levelId);

	void failLevel(String levelId);

	void completeTutorial();

	// 自定义
	void common(HashMap<String, String> data);

}

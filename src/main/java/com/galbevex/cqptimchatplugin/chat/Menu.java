/*
 * Stores the owning activity, the view the popup is anchored to and the menu kind, all fixed in
 * final fields at construction.
 */
package com.galbevex.cqptimchatplugin.chat;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏右侧的弹出菜单，挂在 attach 视图上；menuType 为菜单种类（会话列表为 2）。
 * 会话列表隐藏了标题栏右侧，菜单不会弹出。
 */
public class Menu {
    private final Activity activity;
    private final View attach;
    private final int menuType;

    public Menu(Activity activity, View attach, int menuType) {
        this.activity = activity;
        this.attach = attach;
        this.menuType = menuType;
    }
}

package com.galbevex.cqptimchatplugin.chat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 插件各聊天界面的基类（会话列表、聊天、留言）：AppCompat 界面，聊天界面用它的 FragmentManager。
 */
public class BaseActivity extends AppCompatActivity {
}

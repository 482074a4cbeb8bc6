/*
 * Stand-in for the chat UI kit's BaseFragment (the kit is not served). The kit's fragment base.
 */
package com.tencent.qcloud.tim.uikit.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}

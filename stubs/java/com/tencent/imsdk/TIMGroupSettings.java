/*
 * Stand-in for the IM SDK's older TIMGroupSettings (not served): which custom group fields the
 * app's group-info requests ask for.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupSettings {
    private Options groupInfoOptions = new Options();

    public static class Options {
        private List<String> customTags = new ArrayList<>();

        public void setCustomTags(List<String> customTags) {
            this.customTags = customTags;
        }

        public List<String> getCustomTags() {
            return customTags;
        }
    }

    public void setGroupInfoOptions(Options options) {
        this.groupInfoOptions = options;
    }

    public Options getGroupInfoOptions() {
        return groupInfoOptions;
    }
}

/*
 * Stand-in for Pangle's DislikeInfo (com.bytedance.sdk.openadsdk), which no registry reachable here
 * serves: the reasons an ad offers for disliking it. The stand-in's ads are not personalised, so there is
 * no personalization prompt (null).
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public final class DislikeInfo {
    private final List<FilterWord> filterWords;

    public DislikeInfo(List<FilterWord> filterWords) {
        this.filterWords = filterWords;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public PersonalizationPrompt getPersonalizationPrompt() {
        return null;
    }
}

/*
 * Stand-in for Pangle's PersonalizationPrompt (com.bytedance.sdk.openadsdk), which no registry reachable
 * here serves. The stand-in's ads are not personalised, so none is ever made; the type is what
 * DislikeDialog keeps.
 */
package com.bytedance.sdk.openadsdk;

public final class PersonalizationPrompt {
    private PersonalizationPrompt() {
    }
}

/*
 * Decides whether the auto responder has at least one reply channel switched on by checking the
 * config's reply settings, one channel at a time.
 */
package com.zalneren.callsautoresponder.screen

import app.data.model.AutoResponderConfig

object FeatureFlags {
    fun isAnyFeatureEnabled(config: AutoResponderConfig): Boolean {
        return hasAnyFeatureEnabled(config)
    }

    // A flag counts as enabled when its value is 1.
    private fun hasAnyFeatureEnabled(config: AutoResponderConfig): Boolean {
        // The sixteen checks are joined with ||, so evaluation stops at the first channel set to
        // 1. For example, SMS 0 and call 1 returns true without reading the rest. A value such as
        // 2 counts as off, so only when no channel is exactly 1 does it return false.
        return config.getReplySettings().getSmsReply() == 1 || config.getReplySettings().getCallReply() == 1 || config.getReplySettings().getWhatsappReply() == 1 ||
                config.getReplySettings().getWhatsappBusinessReply() == 1 || config.getReplySettings().getTelegramReply() == 1 || config.getReplySettings().getMessengerReply() == 1 ||
                config.getReplySettings().getInstagramReply() == 1 || config.getReplySettings().getViberReply() == 1 || config.getReplySettings().getSignalReply() == 1 ||
                config.getReplySettings().getSkypeReply() == 1 || config.getReplySettings().getSlackReply() == 1 || config.getReplySettings().getDiscordReply() == 1 ||
                config.getReplySettings().getLineReply() == 1 || config.getReplySettings().getWechatReply() == 1 || config.getReplySettings().getTeamsReply() == 1 ||
                config.getReplySettings().getEmailReply() == 1
    }
}

/*
 * Gathers calls that exist only from API 26: notification channel setup, the channel on a
 * notification builder, Typeface.Builder font loading with weight, variation and italic, and
 * Configuration.colorMode. Each method forwards one call or constructor, so the class loads no API
 * 26 type until a caller that checked the SDK level invokes it. Channel importance is fixed in the
 * constructor here: default and chat channels are high, createChannel channels are default. The
 * channel name and description texts are fixed strings, except createChannel's name.
 */
package app.preview.render;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.res.Configuration;
import android.graphics.Typeface;

/**
 * Wrappers over API 26 features (NotificationChannel, Typeface.Builder, Configuration.colorMode).
 * Callers must check the SDK level first.
 */
public abstract class Api26Compat {
    /**
     * Applies only before the channel is registered, like the other channel setters.
     */
    public static void enableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(true);
    }

    /**
     * Applies only before the channel is registered.
     */
    public static void setLockscreenVisibility(NotificationChannel notificationChannel) {
        // 1 is VISIBILITY_PUBLIC, so full content shows on the lock screen.
        notificationChannel.setLockscreenVisibility(1);
    }

    /**
     * The id and the user-visible name are both fixed strings.
     */
    public static NotificationChannel createDefaultChannel() {
        // Importance 4 is IMPORTANCE_HIGH, while createChannel uses 3, IMPORTANCE_DEFAULT. Once a
        // channel is registered, the app can no longer change its importance.
        return new NotificationChannel("default_notification_channel_id", "Channel human readable title", 4);
    }

    /**
     * The caller picks the id; the user-visible name is fixed.
     */
    public static NotificationChannel createCometChatChannel(String channelId) {
        return new NotificationChannel(channelId, "COMETCHAT_CHANNEL", 4);
    }

    /**
     * Both the id and the user-visible name come from the caller.
     */
    public static NotificationChannel createChannel(String channelId, String name) {
        return new NotificationChannel(channelId, name, 3);
    }

    /**
     * The builder reads the font from this file path when it is built.
     */
    public static Typeface.Builder createTypefaceBuilder(String path) {
        return new Typeface.Builder(path);
    }

    /**
     * Does nothing and returns.
     */
    public static void noop() {
    }

    /**
     * On API 26 and later, a notification whose channel id has no registered channel is not shown.
     */
    public static void setChannelIdOn(Notification.Builder builder, String channelId) {
        builder.setChannelId(channelId);
    }

    /**
     * Sets a fixed description that users see in the channel's settings.
     */
    public static void setChannelDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("COMETCHAT_CHANNEL_DESCRIPTION");
    }

    /**
     * colorMode is a public field, so the value is stored as given, with no range check.
     */
    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    /**
     * The weight is on the 1 to 1000 scale, e.g. 700 for bold.
     */
    public static void setFontWeight(Typeface.Builder builder, int weight) {
        builder.setWeight(weight);
    }

    /**
     * Takes CSS-style settings text, e.g. "'wght' 700", for variable fonts.
     */
    public static void setFontVariation(Typeface.Builder builder, String settings) {
        builder.setFontVariationSettings(settings);
    }

    /**
     * Picks the italic style when the font file holds more than one.
     */
    public static void setItalicStyle(Typeface.Builder builder, boolean italic) {
        builder.setItalic(italic);
    }
}

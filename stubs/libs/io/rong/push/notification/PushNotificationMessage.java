// Stand-in for RongCloud push's notification payload (io.rong.push.notification.PushNotificationMessage); the app reads nothing from it.
package io.rong.push.notification;

public class PushNotificationMessage {
}

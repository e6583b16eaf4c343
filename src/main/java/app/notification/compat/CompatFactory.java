/*
 * Keeps one DefaultBuildStrategy, created at class load, as the shared build strategy.
 */
package app.notification.compat;

class CompatFactory {
    static final NotificationBuildStrategy impl = new DefaultBuildStrategy();
}

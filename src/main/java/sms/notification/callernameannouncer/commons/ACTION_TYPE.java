/*
 * Enumerates five action kinds as plain constants with no fields or behaviour.
 */
package sms.notification.callernameannouncer.commons;

public enum ACTION_TYPE {
    CALL,
    SMS,
    NOTIFICATION,
    TEST,
    SPEED_TEST
}

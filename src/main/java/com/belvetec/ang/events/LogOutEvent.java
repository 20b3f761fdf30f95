/*
 * Empty event object that OffLineReceiver posts on the default EventBus.
 */
package com.belvetec.ang.events;

public class LogOutEvent {
}

/*
 * Declares an event type with no members, so its instances carry no data.
 */
package com.p.motion.ui.event

class BaseEvent {

}

/*
 * Class with no fields; an instance carries meaning only through its type.
 */
package com.p.motion.http.model

class KickedOutEvent {
}
